// Plain stand-in for the login-page open listener of the Shanyan one-key login SDK (obfuscated name h), a carrier
// service that can't be had here.
package com.chuanglan.shanyan_sdk.f;

public interface h {
    void a(int code, String result);
}
