/*
 * Holds one user's numeric ids, display name, account, role text and two login strings, and
 * flattens them into an Android Parcel so the object can be passed through Intents or Binder
 * calls. writeToParcel writes four ints and then five strings, the Parcel constructor reads them
 * back in that same order, and CREATOR is the hook the framework calls to rebuild instances.
 */
package com.evdelix.plugin_common_classes;

import android.os.Parcel;
import android.os.Parcelable;

public class GameUserBean implements Parcelable {
private int plat_user_id;
    private int game_origin_id;
    /**
     * Declared near the top but written and read last in the parcel, after userAccount; parcel
     * order is set by writeToParcel, not by field order.
     */
    private String roles;
    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }
    private int game_user_id;

    private int id;


    private String authorize_code;
    private String user_show_name;
    private String auto_login_token;
    private String userAccount;
    /**
     * Leaves every int at 0 and every string null until the setters fill them.
     */
    public GameUserBean() {}

    /**
     * The reads must mirror writeToParcel exactly. Swapping two ints here, for example
     * game_user_id and id, would silently exchange their values because the parcel stores no field
     * names.
     */
    protected GameUserBean(Parcel in) {
        plat_user_id = in.readInt();
        game_origin_id = in.readInt();
        game_user_id = in.readInt();
        id = in.readInt();
        authorize_code = in.readString();
        user_show_name = in.readString();
        auto_login_token = in.readString();
        userAccount = in.readString();
        roles = in.readString();
    }

    /**
     * Parcelable requires this public static field; the framework uses createFromParcel to rebuild
     * one bean and newArray to size arrays of them.
     */
    public static final Creator<GameUserBean> CREATOR = new Creator<GameUserBean>() {
        @Override
        public GameUserBean createFromParcel(Parcel in) {
            return new GameUserBean(in);
        }

        @Override
        public GameUserBean[] newArray(int size) {
            return new GameUserBean[size];
        }
    };

    public int getPlat_user_id() {
        return plat_user_id;
    }

    public void setPlat_user_id(int plat_user_id) {
        this.plat_user_id = plat_user_id;
    }

    public int getGame_origin_id() {
        return game_origin_id;
    }

    public void setGame_origin_id(int game_origin_id) {
        this.game_origin_id = game_origin_id;
    }

    public int getGame_user_id() {
        return game_user_id;
    }

    public void setGame_user_id(int game_user_id) {
        this.game_user_id = game_user_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getAuthorize_code() {
        return authorize_code;
    }

    public void setAuthorize_code(String authorize_code) {
        this.authorize_code = authorize_code;
    }

    public String getUser_show_name() {
        return user_show_name;
    }

    public void setUser_show_name(String user_show_name) {
        this.user_show_name = user_show_name;
    }

    public String getAuto_login_token() {
        return auto_login_token;
    }

    public void setAuto_login_token(String auto_login_token) {
        this.auto_login_token = auto_login_token;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is plat_user_id, game_origin_id, game_user_id, id, then authorize_code,
     * user_show_name, auto_login_token, userAccount, roles. Null strings are written as null and
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(plat_user_id);
        parcel.writeInt(game_origin_id);
        parcel.writeInt(game_user_id);
        parcel.writeInt(id);
        parcel.writeString(authorize_code);
        parcel.writeString(user_show_name);
        parcel.writeString(auto_login_token);
        parcel.writeString(userAccount);
        parcel.writeString(roles);
    }
}
