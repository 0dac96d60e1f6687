/*
 * Platform Fragment that holds an i for its host and forwards lifecycle events to it, along with
 * analytics tracking hooks. a(Object) creates the i on its first call and returns that i's g.
 * onActivityCreated, onConfigurationChanged, onResume and onDestroy forward only when the i
 * exists. onDestroy releases and clears the i, so a later a(Object) builds a new one.
 */
package com.gyf.immersionbar;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class p extends Fragment {

    private i a;

    public g a(Object object) {
        // The object argument is used only when no i exists; later calls ignore it and return the
        // existing i's value.
        if (a == null) {
            a = new i(object);
        }
        return a.a();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (a != null) {
            // Passes the current resources configuration, so the first setup sees the orientation
            // already in effect.
            a.a(getResources().getConfiguration());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (a != null) {
            a.b(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (a != null) {
            a.b();
            // Cleared after release, so later callbacks skip forwarding and a(Object) starts
            // fresh.
            a = null;
        }
    }

    // -- SensorsData onResume 埋点采集 start --
    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        if (a != null) {
            a.c();
        }
        // Tracking is reported after forwarding, whether or not an i exists.
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This and the following overrides call super first and then only report to the tracking
        // helper.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

// -- SensorsData onResume 埋点采集 end --
}
