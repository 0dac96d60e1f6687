// Stand-in for FlycoDialog's OnOperItemClickL under its build-renamed name (com.flyco.dialog:FlycoDialog_Lib,
// not served by the registry): told which action-sheet entry was tapped.
package com.flyco.dialog.b;

import android.view.View;
import android.widget.AdapterView;

public interface a_2 {
    void a(AdapterView<?> parent, View view, int position, long id);
}
