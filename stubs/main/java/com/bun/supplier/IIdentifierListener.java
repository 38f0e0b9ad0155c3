// Stand-in for the MSA OAID SDK's com.bun.supplier.IIdentifierListener (the answer of
// MdidSdkHelper.InitSdk), written from its callers in this app.
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
