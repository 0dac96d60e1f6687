// Stand-in for SmartShow's plain-toast interface under its build-renamed name (com.coder.zzq:smartshow, not
// served by the registry): a(text) shows the text.
package com.coder.zzq.smartshow.toast;

public interface i {
    void a(CharSequence text);
}
