// Plain stand-in for the Qiyu customer-service chat SDK entry point, a chat service that can't be
// had here. init keeps the configuration; the service fragment shows the conversation's title and
// the user profile the app hands over (setUserInfo), and sends nothing anywhere; the unread count
// stays 0 and the unread listeners are only kept.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {

    private static Context context;
    private static String appKey;
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static YSFUserInfo userInfo;
    private static final List<UnreadCountChangeListener> unreadListeners = new ArrayList<>();

    public static synchronized void init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        Unicorn.context = context == null ? null : context.getApplicationContext();
        Unicorn.appKey = appKey;
        Unicorn.options = options;
        Unicorn.imageLoader = imageLoader;
    }

    public static synchronized boolean isInit() {
        return options != null;
    }

    public static synchronized void setUserInfo(YSFUserInfo userInfo) {
        Unicorn.userInfo = userInfo;
    }

    /** The chat page: the conversation's title over the profile of the user set at the time it shows. */
    public static Fragment newServiceFragment(String title, ConsultSource source, ViewGroup iconContainer) {
        ServiceFragment fragment = new ServiceFragment();
        Bundle args = new Bundle();
        args.putString(ServiceFragment.ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    static synchronized YSFUserInfo getUserInfo() {
        return userInfo;
    }

    /** Shows the title, then one line per profile field that isn't hidden: its label (else its key) and value. */
    public static class ServiceFragment extends Fragment {
        static final String ARG_TITLE = "title";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = inflater.getContext();
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setPadding(padding, padding, padding, padding);

            TextView titleView = new TextView(context);
            titleView.setText(getArguments() == null ? "" : getArguments().getString(ARG_TITLE, ""));
            titleView.setTextSize(17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            column.addView(titleView);

            YSFUserInfo info = getUserInfo();
            if (info != null && info.data != null && !info.data.isEmpty()) {
                try {
                    JSONArray fields = new JSONArray(info.data);
                    for (int i = 0; i < fields.length(); i++) {
                        JSONObject field = fields.getJSONObject(i);
                        if (field.optBoolean("hidden", false)) {
                            continue;
                        }
                        String label = field.optString("label", field.optString("key"));
                        TextView line = new TextView(context);
                        line.setText(label + " " + field.opt("value"));
                        line.setPadding(0, padding / 2, 0, 0);
                        column.addView(line);
                    }
                } catch (JSONException ignored) {
                    // A profile that isn't a field list shows no fields.
                }
            }

            ScrollView scroll = new ScrollView(context);
            scroll.addView(column);
            return scroll;
        }
    }

    /** Adds or removes a listener. No message ever arrives here, so the count never changes from 0. */
    public static synchronized void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (listener == null) {
            return;
        }
        if (add) {
            if (!unreadListeners.contains(listener)) {
                unreadListeners.add(listener);
            }
        } else {
            unreadListeners.remove(listener);
        }
    }
}
