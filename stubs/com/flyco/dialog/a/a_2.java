// Stand-in for FlycoDialog's DialogMenuItem under its build-renamed name (com.flyco.dialog:FlycoDialog_Lib,
// not served by the registry): one entry of an action sheet, its text and an optional icon resource (0: none).
package com.flyco.dialog.a;

public class a_2 {

    public final String operName;
    public final int resId;

    public a_2(String operName, int resId) {
        this.operName = operName;
        this.resId = resId;
    }
}
