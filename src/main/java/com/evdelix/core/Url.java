/*
 * Holds the base hosts and the endpoint addresses built from them by appending paths.
 */
package com.evdelix.core;

public class Url {

    public static String DATA_HTTP_BASE_URL_HTTP = "https://data.vendor.example/";
    public static String GAME_HTTP_BASE_URL_HTTP= "https://game.vendor.example/";
    public static String MEMBER_HTTP_BASE_URL = "https://member.vendor.example/";
    public static String MTEST_HTTP_BASE_URL = "https://m.vendor.example/";
    /**
     * The derived endpoints are computed once when the class loads, so reassigning a non-final
     * base field afterwards does not change them.
     */
    public static String USER_CENTER_URL = MTEST_HTTP_BASE_URL + "sdk/member/ucenter";//用户中心
    public static String ADDICTION_URL = MTEST_HTTP_BASE_URL + "ucenter/antiAddiction";//防沉迷系统
    public static String RECALL_URL = GAME_HTTP_BASE_URL_HTTP + "v1/game/sdk/replacePlanRecall";//召回
    public static final String GET_PLUGIN_UPDATE_INFO = GAME_HTTP_BASE_URL_HTTP + "v1/game/sdk/sdkReplacePlan";  // 获取更新信息
    public static String DATA_ANALYSIS_URL = DATA_HTTP_BASE_URL_HTTP + "v2/appDevice/getClickData";

}
