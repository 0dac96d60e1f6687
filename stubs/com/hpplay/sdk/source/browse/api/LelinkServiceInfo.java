// Plain stand-in for a casting receiver found by the Lelink screen-casting SDK, a casting service
// that can't be had here (browsing finds none).
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {
    private String name;

    public String getName() {
        return name;
    }
}
