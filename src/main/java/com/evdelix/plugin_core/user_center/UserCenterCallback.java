/*
 * Static bridge that forwards calls by reflection to static methods of
 * com.evdelix.user_center.UserCenterCallbackInner, loaded through the DexClassLoader given to
 * setDexClassLoader. Each call resolves the class and method again and invokes with a null
 * receiver, so target methods must be static and have exactly the declared parameter types. Any
 * failure, such as the class being missing, is printed and swallowed. Void calls then do nothing
 * and the getters return null, so callers cannot tell a failed call from a null result.
 */
package com.evdelix.plugin_core.user_center;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.util.HashMap;

public class UserCenterCallback {


    /**
     * Must be set before any call. Class.forName with a null loader searches only the bootstrap
     * loader, where the inner class is not found, so calls fail quietly until this is set.
     */
    private static DexClassLoader mDexClassLoader;

    public static void setDexClassLoader(DexClassLoader dexClassLoader) {
        mDexClassLoader = dexClassLoader;
    }


    public static void logout(Context home, String tag) {
        try {
            // Passing true for initialize runs the inner class's static initializer on the first
            // call that reaches it.
            Class<?> clazz = Class.forName("com.evdelix.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = clazz.getMethod("logout",Context.class, String.class);
            method.invoke(null, home,tag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void backToLogin(Context context, String eventDid) {
        try {
            Class<?> clazz = Class.forName("com.evdelix.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = clazz.getMethod("backToLogin",Context.class, String.class);
            method.invoke(null, context,eventDid);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetLoop(int time) {
        try {
            Class<?> clazz = Class.forName("com.evdelix.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            // The lookup uses the primitive int type, so the target must declare int, not Integer.
            // The argument is boxed for invoke and unboxed by reflection.
            Method method = clazz.getMethod("resetLoop", int.class);
            method.invoke(null,time);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void jumpToBrowser(Context context,String url) {
        try {
            Class<?> clazz = Class.forName("com.evdelix.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = clazz.getMethod("jumpToBrowser",Context.class, String.class);
            method.invoke(null, context,url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void invokeRealName(Context context) {
        try {
            Class<?> clazz = Class.forName("com.evdelix.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = clazz.getMethod("invokeRealName",Context.class);
            method.invoke(null, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void realNameCallback(Context context,int canPlayTime) {
        try {
            Class<?> clazz = Class.forName("com.evdelix.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = clazz.getMethod("realNameCallback",Context.class, int.class);
            method.invoke(null, context,canPlayTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static void updateToken(Context context,String telNum, String token) {
        // Unlike the other calls, this one checks the loader first and skips the call entirely
        // when it is null.
        if (mDexClassLoader != null) {
            try {
                Class<?> clazz = Class.forName("com.evdelix.user_center.UserCenterCallbackInner", true, mDexClassLoader);
                Method method = clazz.getMethod("updateToken",Context.class, String.class, String.class );
                method.invoke(null,context, telNum, token );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void hideAddictionWindow() {
        try {
            Class<?> clazz = Class.forName("com.evdelix.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = clazz.getMethod("hideAddictionWindow");
            method.invoke(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUnionUserInfo() {
        String result = null;
        try {
            Class<?> clazz = Class.forName("com.evdelix.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = clazz.getMethod("getUnionUserInfo");
            // A non-String return makes this cast throw ClassCastException, which is caught as
            // well, so null is returned.
            result = (String) method.invoke(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getDebugInfo() {
        String result = null;
        try {
            Class<?> clazz = Class.forName("com.evdelix.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = clazz.getMethod("getDebugInfo");
            result = (String) method.invoke(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static HashMap getDeviceInfo() {
        HashMap result = null;
        try {
            Class<?> clazz = Class.forName("com.evdelix.user_center.UserCenterCallbackInner", true, mDexClassLoader);
            Method method = clazz.getMethod("getDeviceInfo");
            // A raw HashMap, so its key and value types are whatever the inner method puts in.
            result = (HashMap) method.invoke(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
