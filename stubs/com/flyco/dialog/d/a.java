// Stand-in for FlycoDialog's ActionSheetDialog under its other build-renamed name
// (com.flyco.dialog:FlycoDialog_Lib, not served by the registry); the same sheet as a_2.
package com.flyco.dialog.d;

import android.content.Context;
import android.view.View;

import java.util.List;

public class a extends a_2 {

    public a(Context context, List<? extends com.flyco.dialog.a.a_2> entries, View animateView) {
        super(context, entries, animateView);
    }
}
