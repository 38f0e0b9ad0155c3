/*
 * Listener that channel login calls take, to report a later account logout.
 */
package com.evdelix.union.dl_base.interfaces;

public interface IAccountActionListener {
    void onAccountLogout();
}
