/*
 * Forwards analytics calls to one partner adapter, chosen by the string that init reads from the
 * XML config key ANALYSIS_SDK_TYPE. Each method checks the use* predicates and calls the matching
 * partner. A partner is built by reflection on first use and then cached. Before init runs,
 * mAnalysisType is null, every use* returns false, and forwarding calls do nothing. init also
 * starts the Umeng proxy whatever the type is.
 */
package com.evdelix.plugin_core.common.analysis;

import android.app.Activity;
import android.content.Context;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.plugin_common_classes.protocol.IHostAnalysisProtocol;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.XmlUtils;

import java.lang.reflect.Constructor;

public class HostAnalysisProxyImpl implements IHostAnalysisProtocol {

    public enum AnalysisType {
        GDT,
        BAIDU,
        UC
    }
    /**
     * The config key whose value picks the partner SDK.
     */
    private static final String ANALYSIS_SDK_TYPE = "ANALYSIS_SDK_TYPE";// 统计SDK类型
    /**
     * GDT, UC and BAIDU are compared with equals, so the config value must match one of them
     * exactly, including case.
     */
    private static final String GDT = "gdt";//广点通
    private static final String UC = "uc";// 九游
    private static final String BAIDU = "baidu";// 百度
    private IHostAnalysisPartners mGdtPartners;
    private IHostAnalysisPartners mBaiduPartners;
    private IHostAnalysisPartners mUcPartners;
    private static HostAnalysisProxyImpl mInstance;
    /**
     * Holds one string, so at most one of useGdtSdk, useUcSdk and useBaiduSdk is true at a time.
     */
    private String mAnalysisType;

    /**
     * Lazily created singleton; synchronized so concurrent first calls share a single instance.
     */
    public static synchronized HostAnalysisProxyImpl newInstance(){
        if (mInstance == null){
            mInstance = new HostAnalysisProxyImpl();
        }
        return mInstance;
    }

    @Override
    public void init(Context context) {
        mAnalysisType = XmlUtils.getXmlTagWithKey(context, ANALYSIS_SDK_TYPE);
        // An exception from a partner's init is printed and swallowed, so the Umeng init below
        // still runs.
        try {
            if (useGdtSdk()) getGdtPartners().init(context);
            if (useBaiduSdk()) getBaiduPartners().init(context);
            if (useUcSdk()) getUcPartners().init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UmengProxyImpl.newInstance().init(context);
    }

    @Override
    public void active(Context context, boolean... bs) {
        try {
            if (useGdtSdk()) getGdtPartners().active(context, bs);
            if (useUcSdk()) getUcPartners().active(context, bs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void register(String... args) {
        try {
            // The GDT partner's register receives no arguments, while Baidu and UC receive the
            // caller's args.
            if (useGdtSdk()) getGdtPartners().register();
            if (useBaiduSdk()) getBaiduPartners().register(args);
            if (useUcSdk()) getUcPartners().register(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(String... args) {
    }

    @Override
    public void onPause(Activity ac) {
        try {
            if (useGdtSdk()) getGdtPartners().onPause(ac);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity ac) {
        try {
            if (useGdtSdk()) getGdtPartners().onResume(ac);
            if (useBaiduSdk()) getBaiduPartners().onResume(ac);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void payComplete(PayInfo payInfo, UnionUserInfo userInfo) {
        try {
            if (useGdtSdk()) getGdtPartners().payComplete(payInfo, userInfo);
            if (useBaiduSdk()) getBaiduPartners().payComplete(payInfo, userInfo);
            if (useUcSdk()) getUcPartners().payComplete(payInfo, userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createRole() {
        // Unlike the methods above, createRole, upgrade, onExit and onRequestPermissionsResult
        // have no try/catch, so exceptions from the partner reach the caller.
        if (useUcSdk()) getUcPartners().createRole();
    }

    @Override
    public void upgrade(int level) {
        if (useUcSdk()) getUcPartners().upgrade(level);
        if (useGdtSdk()) getGdtPartners().upgrade(level);
    }

    @Override
    public void onExit() {
        if (useUcSdk()) getUcPartners().onExit();
    }

    @Override
    public void onRequestPermissionsResult(Activity ac, int requestCode, String[] permissions, int[] grantResults) {
        if (useBaiduSdk()) getBaiduPartners().onRequestPermissionsResult(ac, requestCode, permissions, grantResults);
    }

    public boolean useGdtSdk() {
        return GDT.equals(mAnalysisType);
    }

    public boolean useUcSdk() {
        return UC.equals(mAnalysisType);
    }

    public boolean useBaiduSdk() {
        return BAIDU.equals(mAnalysisType);
    }

    /**
     * Loads the adapter class by fully qualified name and calls its no-arg constructor. If loading
     * or construction fails for any reason, the message is logged and null is returned; a null
     * type also returns null. For example, if GdtHostPartners is not in the build, Class.forName
     * throws, obj stays null, and GDT yields null.
     */
    public static IHostAnalysisPartners productPartners(AnalysisType type) {
        IHostAnalysisPartners mEntrance = null;
        if (type == AnalysisType.GDT) {
            Object obj = null;
            try {
                Constructor<?> constructor = Class.forName("com.evdelix.plugin_core.common.analysis.GdtHostPartners").getConstructor();
                obj = constructor.newInstance();
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
            mEntrance = (IHostAnalysisPartners) obj;
        } else if (type == AnalysisType.UC) {
            Object obj = null;
            try {
                Constructor<?> constructor = Class.forName("com.evdelix.plugin_core.common.analysis.UcHostPartners").getConstructor();
                obj = constructor.newInstance();
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
            mEntrance = (IHostAnalysisPartners) obj;

        } else if (type == AnalysisType.BAIDU) {
            Object obj = null;
            try {
                Constructor<?> constructor = Class.forName("com.evdelix.plugin_core.common.analysis.BaiduHostPartners").getConstructor();
                obj = constructor.newInstance();
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
            mEntrance = (IHostAnalysisPartners) obj;
        }
        return mEntrance;
    }

    public IHostAnalysisPartners getGdtPartners(){
        // When productPartners returned null, the field stays null, so the next call tries the
        // reflection again.
        if (mGdtPartners == null){
            mGdtPartners = HostAnalysisProxyImpl.productPartners(HostAnalysisProxyImpl.AnalysisType.GDT);
        }
        return mGdtPartners;
    }
    private IHostAnalysisPartners getBaiduPartners(){
        if (mBaiduPartners == null){
            mBaiduPartners = HostAnalysisProxyImpl.productPartners(HostAnalysisProxyImpl.AnalysisType.BAIDU);
        }
        return mBaiduPartners;
    }
    private IHostAnalysisPartners getUcPartners(){
        if (mUcPartners == null){
            mUcPartners = HostAnalysisProxyImpl.productPartners(HostAnalysisProxyImpl.AnalysisType.UC);
        }
        return mUcPartners;
    }
}
