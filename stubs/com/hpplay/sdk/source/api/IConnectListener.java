// Plain stand-in for the connection listener of the Lelink screen-casting SDK, a casting service
// that can't be had here.
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface IConnectListener {
    void onConnect(LelinkServiceInfo service, int state);

    void onDisconnect(LelinkServiceInfo service, int what, int extra);
}
