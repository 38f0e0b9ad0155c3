// Stand-in for the MSA OAID SDK's com.bun.supplier.IdSupplier (the device identifiers), written
// from its callers in this app.
package com.bun.supplier;

public interface IdSupplier {

    boolean isSupported();

    String getOAID();
}
