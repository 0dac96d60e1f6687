// Plain stand-in for the Lelink screen-casting SDK entry point (LelinkSourceSDK), a casting service
// that can't be had here. Binding takes the app's init info, browsing finds no devices, and since no
// device can be found nothing connects, plays or mirrors.
package com.hpplay.sdk.source.api;

import android.app.Application;
import android.content.Context;

import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.common.utils.HapplayUtils;

import java.util.ArrayList;

public class LelinkSourceSDK {

    /** Browse state that carries the devices found. */
    private static final int BROWSE_FOUND = 1;

    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();

    private Context context;
    private String appId;
    private String appSecret;
    private boolean bound;
    private IBindSdkListener bindListener;
    private IBrowseListener browseListener;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playListener;

    public static LelinkSourceSDK getInstance() {
        return INSTANCE;
    }

    public synchronized LelinkSourceSDK setBindSdkListener(IBindSdkListener listener) {
        this.bindListener = listener;
        return this;
    }

    public synchronized LelinkSourceSDK setSdkInitInfo(Context context, String appId, String appSecret) {
        this.context = context == null ? null : context.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
        if (this.context instanceof Application) {
            HapplayUtils.setApplication((Application) this.context);
        }
        return this;
    }

    /** Binds when the init info gave a context, and tells the bind listener. */
    public void bindSdk() {
        IBindSdkListener listener;
        boolean success;
        synchronized (this) {
            bound = context != null;
            success = bound;
            listener = bindListener;
        }
        if (listener != null) {
            listener.onBindCallback(success);
        }
    }

    public synchronized void unBindSdk() {
        bound = false;
    }

    public synchronized void setBrowseResultListener(IBrowseListener listener) {
        this.browseListener = listener;
    }

    /** No casting receiver can be reached here: the browse ends with an empty device list. */
    public void startBrowse() {
        IBrowseListener listener;
        synchronized (this) {
            listener = browseListener;
        }
        if (listener != null) {
            listener.onBrowse(BROWSE_FOUND, new ArrayList<LelinkServiceInfo>());
        }
    }

    public void stopBrowse() {
    }

    public synchronized void setConnectListener(IConnectListener listener) {
        this.connectListener = listener;
    }

    /** No device is ever found here, so there is nothing to connect to. */
    public void connect(LelinkServiceInfo device) {
    }

    public synchronized void setPlayListener(ILelinkPlayerListener listener) {
        this.playListener = listener;
    }

    /** Nothing is connected here, so nothing plays. */
    public void startPlayMedia(LelinkPlayerInfo info) {
    }

    public void stopPlay() {
    }

    /** Nothing is connected here, so nothing is mirrored. */
    public void startMirror(LelinkPlayerInfo info) {
    }
}
