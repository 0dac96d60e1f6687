// Plain stand-in for the agreement-checkbox listener of the Shanyan one-key login SDK (obfuscated
// name a_2), a carrier service that can't be had here.
package com.chuanglan.shanyan_sdk.f;

public interface a_2 {
    void a(int code, int code2, String reason);
}
