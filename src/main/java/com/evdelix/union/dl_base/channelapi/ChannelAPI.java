/*
 * Base class for a channel. Subclasses fill mUserAPI and mPayAPI and implement init, exit and
 * application events; callers reach the two parts through the getters.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.union.dl_base.interfaces.IChannelPayAPI;
import com.evdelix.union.dl_base.interfaces.IChannelUserAPI;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;

/**
 * A channel as ChannelInterface sees it: its user and pay parts and the calls made on the whole.
 */
public abstract class ChannelAPI {
    protected IChannelUserAPI mUserAPI;
    protected IChannelPayAPI mPayAPI;

    public IChannelUserAPI getUserAPI() {
        return mUserAPI;
    }

    public IChannelPayAPI getPayAPI() {
        return mPayAPI;
    }

    public abstract void init(Activity activity, boolean isDebug, IDispatcherCb cb);

    public abstract void onApplicationEvent(int event, Object... arguments);

    public abstract void exit(Activity activity, IDispatcherCb cb);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results go to the user part only, so mUserAPI must be set before any result
        // arrives.
        mUserAPI.onActivityResult(activity, requestCode, resultCode, data);
    }
}
