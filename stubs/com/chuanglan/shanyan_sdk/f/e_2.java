// Plain stand-in for the init listener of the Shanyan one-key login SDK (obfuscated name e_2), a carrier
// service that can't be had here.
package com.chuanglan.shanyan_sdk.f;

public interface e_2 {
    void a(int code, String result);
}
