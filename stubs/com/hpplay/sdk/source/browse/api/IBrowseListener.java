// Plain stand-in for the device-browse listener of the Lelink screen-casting SDK, a casting service
// that can't be had here.
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {
    void onBrowse(int state, List<LelinkServiceInfo> devices);
}
