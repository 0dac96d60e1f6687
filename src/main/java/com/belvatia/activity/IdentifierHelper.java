/*
 * Fetches device identifiers through the identifier SDK and reports them to a caller-supplied
 * IdCallback. requestIds starts the SDK with this object as listener. If the start call returns
 * one of five listed codes, the callback at once gets a negative result with null ids. Otherwise
 * the SDK may later call OnSupport, which reads the three ids, delivers them and clears the
 * callback. setCallback must come before requestIds, since both paths skip delivery when no
 * callback is set.
 */
package com.belvatia.activity;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class IdentifierHelper implements IIdentifierListener {

    /**
     * Cleared after the first OnSupport delivery, so later SDK callbacks reach no one until
     * setCallback is called again.
     */
    private IdCallback callback;

    /**
     * 初始化sdk
     */
    private int initSdk(Context context) {
        // Passes this object as the listener; the int result is the code that requestIds inspects.
        return MdidSdkHelper.InitSdk(context, true,this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // With no supplier nothing is delivered and the callback stays set for a later call.
        if (idSupplier == null) {
            return;
        }
        String OAID = idSupplier.getOAID();
        String VAID = idSupplier.getVAID();
        String AAID = idSupplier.getAAID();
        // The ids are passed whatever isSupport is, so the receiver must check the flag itself.
        if (callback != null) {
            callback.onResult(isSupport, OAID, VAID, AAID);
            callback = null;
        }
    }

    public void setCallback(IdCallback callback) {
        this.callback = callback;
    }

    public void requestIds(Context context) {
        int errCode = initSdk(context);
        // SDK init error codes: report that no ids are available
        if (errCode == 1008612) {
            if (callback != null) {
                callback.onResult(false, null, null, null);
            }
        } else if (errCode == 1008613) {
            if (callback != null) {
                callback.onResult(false, null, null, null);
            }
        } else if (errCode == 1008611) {
            if (callback != null) {
                callback.onResult(false, null, null, null);
            }
        } else if (errCode == 1008614) {
            if (callback != null) {
                callback.onResult(false, null, null, null);
            }
        } else if (errCode == 1008615) {
            if (callback != null) {
                callback.onResult(false, null, null, null);
            }
        }

        String msg = "return value: " + errCode;
    }

    /**
     * Receives the support flag and three id strings; on the failure paths in requestIds all three
     * ids are null.
     */
    public interface IdCallback{
        void onResult(boolean isSupportId, String oaid, String vaid, String aaid);
    }
}
