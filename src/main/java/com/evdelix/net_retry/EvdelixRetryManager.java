/*
 * push schedules send on a main-thread Handler. send calls the listener, counts the attempt and
 * posts through NetworkClient. Its callback either logs the success or passes the model to
 * retryOrDrop, which pushes it again with a delay. init must run before the first send, because
 * the listener is called without a check.
 */
package com.evdelix.net_retry;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdelix.net_retry.callback.IRetryBeforeListener;
import com.evdelix.union.dl_common.common.SwitchDomainManager;
import com.evdelix.union.dl_common.network.NetworkClient;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import org.json.JSONObject;

/**
 * Queue of failed reports. A pushed model is posted again (its data as the JSON body, to its URL
 * as the domain setting gives it) until the server answers code 0 or MAX_ATTEMPTS attempts fail.
 */
public class EvdelixRetryManager {
    /**
     * Counts every send, including the first one. A model that starts at 0 reaches 1, 2 and 3 and
     * is dropped after the third failure.
     */
    private static final int MAX_ATTEMPTS = 3;
    private static final long RETRY_DELAY_MS = 5 * 1000;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static EvdelixRetryManager sInstance = new EvdelixRetryManager();

    /**
     * Bound to the main looper, so send, onBefore and the retry scheduling all run on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IRetryBeforeListener mListener;

    public static EvdelixRetryManager getInstance() {
        return sInstance;
    }

    public void init(Context context, IRetryBeforeListener listener) {
        mListener = listener;
    }

    /**
     * @param delayed true waits RETRY_DELAY_MS before the attempt, false sends at once
     */
    public void push(final EvdelixRetryModel model, boolean delayed) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                send(model);
            }
        }, delayed ? RETRY_DELAY_MS : 0);
    }

    private void send(final EvdelixRetryModel model) {
        // Called before retryCount rises, so the listener sees the count of earlier attempts, and
        // it can change model.data before the body is built.
        mListener.onBefore(model);
        // Raised before the request goes out, so retryOrDrop compares against attempts already
        // made.
        model.retryCount++;
        NetworkClient.getInstance().requestJsonNormal(SwitchDomainManager.getInstance().getUrl(model.url),
                model.data, new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // A reply without a code field counts as -1, so it fails and is retried
                        // like any non-zero code.
                        if (result.optInt("code", -1) == 0) {
                            LogUtil.d("EvdelixRetryManager sent " + model);
                        } else {
                            retryOrDrop(model);
                        }
                    }

                    @Override
                    public void onFail(int code, String error) {
                        retryOrDrop(model);
                    }
                });
    }

    private void retryOrDrop(EvdelixRetryModel model) {
        // With MAX_ATTEMPTS 3, a count of 1 or 2 schedules another attempt after 5 seconds, and 3
        // drops the model after logging it.
        if (model.retryCount < MAX_ATTEMPTS) {
            push(model, true);
        } else {
            LogUtil.w("EvdelixRetryManager gives up " + model);
        }
    }
}
