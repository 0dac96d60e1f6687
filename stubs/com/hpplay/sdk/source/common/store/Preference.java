// Plain stand-in for the key-value store of the Lelink screen-casting SDK (Preference), a casting
// service that can't be had here. Values are kept in the app's SharedPreferences once the SDK has
// an Application; before that, get returns null and put keeps nothing.
package com.hpplay.sdk.source.common.store;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.hpplay.sdk.source.common.utils.HapplayUtils;

public class Preference {

    private static final String FILE_NAME = "hpplay_source_preference";
    private static final Preference INSTANCE = new Preference();

    public static Preference getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Application app = HapplayUtils.getApplication();
        return app == null ? null : app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    public void put(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
