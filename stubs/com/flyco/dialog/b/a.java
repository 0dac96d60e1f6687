// Stand-in for FlycoDialog's OnOperItemClickL under its other build-renamed name (com.flyco.dialog:FlycoDialog_Lib,
// not served by the registry); the same listener as a_2.
package com.flyco.dialog.b;

public interface a extends a_2 {
}
