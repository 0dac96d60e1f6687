// Plain stand-in for the custom-view click listener of the Shanyan one-key login SDK (obfuscated
// name i), a carrier service that can't be had here.
package com.chuanglan.shanyan_sdk.f;

import android.content.Context;
import android.view.View;

public interface i {
    void a(Context context, View view);
}
