// Stand-in for FlycoDialog's DialogMenuItem under its other build-renamed name (com.flyco.dialog:FlycoDialog_Lib,
// not served by the registry); the same entry as a_2.
package com.flyco.dialog.a;

public class a extends a_2 {

    public a(String operName, int resId) {
        super(operName, resId);
    }
}
