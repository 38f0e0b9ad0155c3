/*
 * Shows a full-screen launch image over the game's root layout and a progress dialog, each with a
 * matching hide method. The image view is built once from the drawable "bg" and reused until it is
 * hidden. Hiding it runs on the UI thread, removes the view and drops it, so the next show builds
 * a fresh one. The dialog is kept together with the context it was built from.
 */
package com.lz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Loading {
    private static ImageView launchScreenImageView;
    private static FrameLayout.LayoutParams params ;
    /**
     * It adds a view directly and so must run on the UI thread after Global.rootLayout is set,
     * whereas hideLoadingView posts its work itself.
     */
    public  static void showLoadingView() {
        MainActivity context = Global.main;

        if (launchScreenImageView == null) {
            launchScreenImageView = new ImageView(context);

            Resources res = context.getResources();//相关资源
            int imgID = res.getIdentifier("bg", "drawable", context.getPackageName());//获得图片资源的ID
            Drawable drawable = res.getDrawable(imgID);//通过ID获得图片

            launchScreenImageView.setImageDrawable(drawable);
            launchScreenImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        } else {
            // The reused view is detached from its current parent first, because Android refuses
            // to add a view that already has a parent.
            FrameLayout frameLayout = (FrameLayout)launchScreenImageView.getParent();
            if (frameLayout != null) {
                frameLayout.removeView(launchScreenImageView);
            }
        }
        Global.rootLayout.addView(launchScreenImageView, params);
    }

    public static void hideLoadingView() {
        // Posting to the UI thread lets this be called from any thread.
        Global.main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(launchScreenImageView == null) {
                    return;
                }

                Global.rootLayout.removeView(launchScreenImageView);
                Drawable drawable = launchScreenImageView.getDrawable();
                launchScreenImageView.setImageDrawable(null);
                // Clearing the drawable callback and the field lets the image and view be
                // released.
                drawable.setCallback(null);
                launchScreenImageView = null;
            }
        });


    }

    private static Dialog loadingDialog ;
    private static Context mContext;
    public static void showProgressLoading(Context context) {
        // The dialog is built again when the context changes, so it is never shown on an earlier,
        // destroyed activity.
        if (loadingDialog == null || mContext != context) {
            mContext = context;
            // Theme and layout are looked up by the resource names "shell_dialog" and
            // "shell_progress_dialog".
            loadingDialog = new Dialog(mContext,context.getResources().getIdentifier("shell_dialog", "style", context.getPackageName()));
            loadingDialog.setContentView(context.getResources().getIdentifier("shell_progress_dialog", "layout", context.getPackageName()));
        }
        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        if (!loadingDialog.isShowing() && !( (Activity) mContext).isFinishing()) {
            loadingDialog.show();
        }
    }

    public static void hideProgressLoading() {
        // Dismissal is skipped once the activity is finishing.
        if (loadingDialog != null && loadingDialog.isShowing() && !( (Activity) mContext).isFinishing()) {
            loadingDialog.dismiss();
        }
    }
}
