/*
 * Dialog that either closes, possibly logging the user out, or opens a user-center dialog on the
 * addiction URL. Its layout, style and view ids are looked up by name at runtime, so the host must
 * ship resources with those names. Close dismisses the dialog and logs out when the play time
 * given to setCanPlayTime is zero; confirm dismisses it and opens the user-center dialog.
 */
package com.evdelix.plugin_core.user_center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evdelix.core.Url;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.configs.HostSdkSwitchManager;
import com.evdelix.plugin_core.utils.PreferenceUtil;

/**
 * ClassName: TouristTipsDialog
 * Description:游客提示弹提
 */
public class TouristTipsDialog extends AlertDialog {

    private TextView tv_close;
    private TextView tv_sure;
    private final View view;
    private Context mContext;
    private final String USER_CANPLAY_TIME = "user_canplay_time";
    /**
     * Defaults to 0, so unless setCanPlayTime is called with another value, closing always logs
     * out. It is separate from the stored value read in the constructor.
     */
    private int mCanPlayTime = 0;

    public TouristTipsDialog(Context context) {
        super(context, context.getResources().getIdentifier("logoutDialog", "style", context.getPackageName()));
        mContext = context;
        //通过LayoutInflater来加载一个xml的布局文件作为一个View对象
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(HostSdkSwitchManager.getSdkSwitchInstance(context).getTouristTipsLayoutId(context), null);
        tv_sure = (TextView) view.findViewById(context.getResources().getIdentifier("evdelix_tv_prevent_sure", "id", context.getPackageName()));
        tv_close = (TextView) view.findViewById(context.getResources().getIdentifier("evdelix_tv_close_prevent", "id", context.getPackageName()));
        // The key is the current user id followed by user_canplay_time, so
        // EvdelixSdkApi.mUnionUserInfo must be set before the dialog is built. A result of 0 only
        // relabels the close button.
        int canPlayTime = PreferenceUtil.getInt(mContext, EvdelixSdkApi.mUnionUserInfo.getUnion_user_id() + USER_CANPLAY_TIME);
        if (canPlayTime == 0) {
            tv_close.setText("关闭");
        }
    }

    public void setCanPlayTime(int canPlayTime) {
        mCanPlayTime = canPlayTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        // Touches outside do not dismiss, so the dialog leaves only through its buttons or the
        // back key.
        setCanceledOnTouchOutside(false);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mCanPlayTime == 0) {
                    // Logout results are ignored; the dialog has already been dismissed.
                    EvdelixSdkApi.logout(mContext, new UnionCallBack() {
                        @Override
                        public void onSuccess(Object msg) {

                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
                }
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                //打开实名认证窗口
                UserCenterDialog userCenterDialog = new UserCenterDialog((Activity) mContext,
                        mContext.getResources().getIdentifier("inputDialog", "style", mContext.getPackageName()),
                        Url.ADDICTION_URL);
                DialogManger.setUserCenterDialog(userCenterDialog);
                userCenterDialog.setUnionUserInfo(EvdelixSdkApi.mUnionUserInfo);
                userCenterDialog.show();

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
