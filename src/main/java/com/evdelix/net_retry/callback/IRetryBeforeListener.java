/*
 * Hook that the retry manager calls on the main thread before every send of a model.
 */
package com.evdelix.net_retry.callback;

import com.evdelix.net_retry.EvdelixRetryModel;

public interface IRetryBeforeListener {
    /**
     * Called before each attempt to send model again.
     */
    void onBefore(EvdelixRetryModel model);
}
