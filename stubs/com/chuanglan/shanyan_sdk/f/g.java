// Plain stand-in for the one-key login (token) listener of the Shanyan one-key login SDK (obfuscated name g), a carrier
// service that can't be had here.
package com.chuanglan.shanyan_sdk.f;

public interface g {
    void a(int code, String result);
}
