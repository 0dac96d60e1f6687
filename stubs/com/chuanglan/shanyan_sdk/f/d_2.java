// Plain stand-in for the phone-number prefetch listener of the Shanyan one-key login SDK (obfuscated name d_2), a carrier
// service that can't be had here.
package com.chuanglan.shanyan_sdk.f;

public interface d_2 {
    void a(int code, String result);
}
