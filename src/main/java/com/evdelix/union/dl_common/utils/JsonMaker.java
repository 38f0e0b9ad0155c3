/*
 * Builds the JSON objects reported for a login, storing the guest flag as 1 or 0. On a
 * JSONException the methods return null instead of throwing. makeLoginGuestResponse adds guest to
 * an existing object, while the makeLoginResponse overloads build a new object from the session
 * fields.
 */
package com.evdelix.union.dl_common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {
    /**
     * Changes push in place and returns the same object. A null push throws NullPointerException,
     * which the JSONException handler does not catch.
     */
    public static JSONObject makeLoginGuestResponse(boolean isGuest, JSONObject push){
        try {
            if (isGuest) {
                push.put("guest", 1);
            } else {
                push.put("guest", 0);
            }
        }catch (JSONException e){
            LogUtil.e("fail to makeLoginGuestResponse. " + e.getMessage());
            e.printStackTrace();
            push = null;
        }

        return push;
    }

    @Deprecated
    public static JSONObject makeLoginResponse(String uid, String sessionId, String channel, Boolean isGuest, String others) {
        JSONObject push = null;
        try {
            if (sessionId == null || channel == null) {
                return push;
            }
            push = new JSONObject();
            if (null != others) {
                push.put("others", others);
            }
            push.put("uid", uid);
            push.put("session_id", sessionId);
            push.put("channel", channel);

            if (isGuest) {
                push.put("guest", 1);
            } else {
                push.put("guest", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            push = null;
            LogUtil.e("fail to make json");
        }

        return push;
    }

    /**
     * Keeps the same rules as the deprecated overload and adds user_name, which is likewise left
     * out when it is null.
     */
    public static JSONObject makeLoginResponse(String uid, String userName, String sessionId, String channel, Boolean isGuest, String others) {
        JSONObject push = null;
        try {
            if (sessionId == null || channel == null) {
                return push;
            }
            push = new JSONObject();
            if (null != others) {
                push.put("others", others);
            }
            push.put("uid", uid);
            push.put("user_name", userName);
            push.put("session_id", sessionId);
            push.put("channel", channel);

            if (isGuest) {
                push.put("guest", 1);
            } else {
                push.put("guest", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            push = null;
            LogUtil.e("fail to make json");
        }

        return push;
    }
}
