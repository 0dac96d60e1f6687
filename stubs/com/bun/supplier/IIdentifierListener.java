// Plain stand-in for the result listener of the MSA device-identifier (OAID) SDK, a device service
// that can't be had here.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
