/*
 * Update contract: two steps, each taking an activity and a listener, and a release step that
 * takes only a context.
 */
package com.evdelix.interfaces;

import android.app.Activity;
import android.content.Context;

import com.evdelix.CommonListener;

public interface IUpdateApi {

    void checkUpdate(Activity activity, CommonListener initListener);

    void showUpdate(Activity activity, CommonListener loginListener);

    void onDestroy(Context context);
}
