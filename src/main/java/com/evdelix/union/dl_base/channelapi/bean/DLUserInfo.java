/*
 * Mutable holder for the current channel user. loadFromRsp fills uid, session and the login flag
 * from the game's login reply. Setters let other code record the zeus id and the role, server,
 * zone, balance and VIP values, and getters read them back. The public fields uid, name, sessionID
 * and zeusUserId can also be written directly. Role fields stay null and the two ints stay 0 until
 * they are set.
 */
package com.evdelix.union.dl_base.channelapi.bean;

import com.evdelix.union.dl_common.utils.LogUtil;

import org.json.JSONObject;

/**
 * The signed-in user (uid, session, zeus id) and, for reports, the game's role data.
 */
public class DLUserInfo {
    /**
     * Set by loadFromRsp or setUid; getUid returns this same field.
     */
    public String uid;
    /**
     * Has no accessor; it is read only through the field and toString.
     */
    public String name;
    /**
     * Holds the token from the login reply; there is no getter, so it is read as the field.
     */
    public String sessionID;
    public String zeusUserId;
    /**
     * False until loadFromRsp succeeds or setIsLogined is called. A failed parse leaves it as it
     * was.
     */
    private boolean isLogined;

    private String roleName;
    private String roleLevel;
    private String roleId;
    private String serverID;
    private String serverName;
    private String roleType;
    private String roleGender;
    private String rolePower;
    private String roleCampId;
    private String roleCampName;
    private String roleAssociationId;
    private String roleAssociationName;
    private String roleAssociationRank;
    private String roleAssociationPosition;
    private String zoneId;
    private String zoneName;
    private int balance;
    private int vipLevel;

    /**
     * Reads the game's login response {"loginInfo":{"token":…,"uid":…}}: uid, the token as the
     * session, and the logged-in flag. Returns false, changing nothing, when the response is bad.
     */
    public boolean loadFromRsp(String rsp) {
        try {
            JSONObject loginInfo = new JSONObject(rsp).getJSONObject("loginInfo");
            // The uid is read into a local first, so a missing uid or token throws before any
            // field is written. For example, {"loginInfo":{"token":"t"}} returns false with
            // nothing changed. org.json's getString also turns a number into text, so "uid":123
            // gives "123".
            String newUid = loginInfo.getString("uid");
            sessionID = loginInfo.getString("token");
            uid = newUid;
            // The flag is set to true only here, after both values were read.
            isLogined = true;
            return true;
        } catch (Exception e) {
            // Only the exception message is logged, not the reply.
            LogUtil.e("DLUserInfo loadFromRsp error: " + e.getMessage());
            return false;
        }
    }

    public boolean isLogined() {
        return isLogined;
    }

    public void setIsLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getZeusUserId() {
        return zeusUserId;
    }

    public void setZeusUserId(String zeusUserId) {
        this.zeusUserId = zeusUserId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public void setRoleGender(String roleGender) {
        this.roleGender = roleGender;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getRoleCampId() {
        return roleCampId;
    }

    public void setRoleCampId(String roleCampId) {
        this.roleCampId = roleCampId;
    }

    public String getRoleCampName() {
        return roleCampName;
    }

    public void setRoleCampName(String roleCampName) {
        this.roleCampName = roleCampName;
    }

    public String getRoleAssociationId() {
        return roleAssociationId;
    }

    public void setRoleAssociationId(String roleAssociationId) {
        this.roleAssociationId = roleAssociationId;
    }

    public String getRoleAssociationName() {
        return roleAssociationName;
    }

    public void setRoleAssociationName(String roleAssociationName) {
        this.roleAssociationName = roleAssociationName;
    }

    public String getRoleAssociationRank() {
        return roleAssociationRank;
    }

    public void setRoleAssociationRank(String roleAssociationRank) {
        this.roleAssociationRank = roleAssociationRank;
    }

    public String getRoleAssociationPosition() {
        return roleAssociationPosition;
    }

    public void setRoleAssociationPosition(String roleAssociationPosition) {
        this.roleAssociationPosition = roleAssociationPosition;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public String toString() {
        // Prints identity fields and the flag only; session and role data stay out.
        return "DLUserInfo{uid=" + uid + ", name=" + name + ", zeusUserId=" + zeusUserId
                + ", isLogined=" + isLogined + "}";
    }
}
