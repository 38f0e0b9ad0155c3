/*
 * Holds string constants for host broadcasts, one for background and one for foreground messages.
 */
package com.evdelix.plugin_core.common;

public class BroadcastConstant {

    public static class HOST_BROADCAST{
        public static final String DL_SDK_SEND_MSG_BACKGROUND = "dl_sdk_send_msg_background";
        public static final String DL_SDK_SEND_MSG_FOREGROUND = "dl_sdk_send_msg_foreground";

    }
}
