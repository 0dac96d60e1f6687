// Plain stand-in for the bind listener of the Lelink screen-casting SDK, a casting service that
// can't be had here.
package com.hpplay.sdk.source.api;

public interface IBindSdkListener {
    void onBindCallback(boolean success);
}
