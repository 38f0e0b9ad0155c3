/*
 * Payment part of a channel. buy pays for a product and charge tops up currency, both reporting
 * through IDispatcherCb; getPayToken returns the channel's pay token.
 */
package com.evdelix.union.dl_base.interfaces;

import android.app.Activity;

public interface IChannelPayAPI {
    String getPayToken();

    void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel,
             String serverId, String serverName, String productName, String productID, String payInfo,
             int productCount, int realPayMoney, String notifyUrl, String extraData, IDispatcherCb cb);

    void charge(Activity activity, String orderId, String roleId, String roleName, String serverId,
                String currencyName, String payInfo, int rate, int realPayMoney, boolean allowUserChange,
                String notifyUrl, IDispatcherCb cb);
}
