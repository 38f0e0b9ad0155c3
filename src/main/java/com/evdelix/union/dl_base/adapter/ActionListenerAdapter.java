/*
 * Gives listeners a base whose onAccountLogout ignores the event, so it can be passed as is.
 */
package com.evdelix.union.dl_base.adapter;

import com.evdelix.union.dl_base.interfaces.IAccountActionListener;

/**
 * IAccountActionListener that does nothing; subclasses override what they need.
 */
public class ActionListenerAdapter implements IAccountActionListener {
    @Override
    public void onAccountLogout() {
    }
}
