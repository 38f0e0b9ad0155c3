/*
 * Result of a PermissionTools request; at most one of the two methods is called per request.
 */
package com.evdelix.union.dl_base.utils;

public interface IPermissionCallback {
    void onPermissionSuccess();

    void onPermissionFail();
}
