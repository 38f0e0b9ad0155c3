/*
 * Reports host-side analytics events. onEvent wraps an event name in a one-element "click" list
 * through appendEventParams and posts it to Url.DATA_ANALYSIS_URL with BHttpUtil. The string
 * constants are event names for payment-client and plugin-loading milestones that callers pass in
 * as data.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;

import com.evdelix.core.Url;
import com.evdelix.core.interfaces.UnionCallBack;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class HostAnalysisManager {

    public static final String DL_SDK_ALIPAY_NOT_INSTALL = "dl_sdk_alipay_not_install";//宿主：支付宝客户端未安装
    public static final String DL_SDK_ALIPAY_PAY_CANCEL = "dl_sdk_alipay_pay_cancel";//宿主：支付宝客户端支付取消


    public static final String DL_SDK_ALIPAY_JUMP = "dl_sdk_alipay_jump";//宿主：拉起支付宝支付
    public static final String DL_SDK_WECHAT_NOT_INSTALL = "dl_sdk_wechat_not_install";//宿主：微信客户端未安装
    public static final String DL_SDK_WECHAT_JUMP = "dl_sdk_wechat_jump";//宿主：拉起微信支付
    public static final String DL_SDK_START_LOAD_PLUGIN = "dl_sdk_start_load_plugin";//宿主：开始加载插件
    public static final String DL_SDK_ALIPAY_FAIL_ = "dl_sdk_alipay_fail_";//宿主：支付宝SDK错误码


    public static void onEvent(Context context, String data) {
        // The callbacks are empty, so a failed upload is neither retried nor reported here, and
        // the caller gets no result.
        new BHttpUtil(context).post(Url.DATA_ANALYSIS_URL, appendEventParams(context,data), true, true, true, false, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Builds {"click": [bean]}, where the single bean holds the event name and the current time in
     * epoch milliseconds. TreeMap keeps the map keys in sorted order.
     */
    public static Map appendEventParams(Context context,String event) {
        Map<String, Object> result = new TreeMap<>();
        AnalysisEventBean analysisEventBean=new AnalysisEventBean();
        analysisEventBean.setCreate_time(System.currentTimeMillis());
        analysisEventBean.setEvent(event);
        ArrayList<AnalysisEventBean> analysisEventBeans=new ArrayList<>();
        analysisEventBeans.add(analysisEventBean);
        result.put("click", analysisEventBeans);
        return result;
    }

}
