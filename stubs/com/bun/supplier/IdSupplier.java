// Plain stand-in for the id source of the MSA device-identifier (OAID) SDK, a device service that
// can't be had here.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
