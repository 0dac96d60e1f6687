// Stand-in for FlycoDialog's ActionSheetDialog under its build-renamed name (com.flyco.dialog:FlycoDialog_Lib,
// not served by the registry): a list of entries with a cancel button at the bottom of the screen.
// a(boolean) shows the (empty) title row, c(int) colours the entries, b(int) the dividers, a(int) the cancel
// text; a(listener) is told which entry was tapped.
package com.flyco.dialog.d;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the sheet in code when the dialog is created: a title row, a white list of the entries,
 * and a cancel row that dismisses. The item listener only forwards the tap and does not close the
 * sheet. The show and dismiss animations of FlycoDialog's sheet are left out here.
 */
public class a_2 extends BaseDialog<a_2> {

    private final List<com.flyco.dialog.a.a_2> items = new ArrayList<>();
    private boolean titleShown = true;
    private int itemTextColor = Color.BLACK;
    private int dividerColor = Color.LTGRAY;
    private int cancelTextColor = Color.BLACK;
    private com.flyco.dialog.b.a_2 listener;

    /** animateView is the view the sheet would animate from; this stand-in does not animate. */
    public a_2(Context context, List<? extends com.flyco.dialog.a.a_2> entries, View animateView) {
        super(context);
        if (entries != null) {
            items.addAll(entries);
        }
        widthScale(1f);
    }

    public a_2 a(boolean showTitle) {
        titleShown = showTitle;
        return this;
    }

    public a_2 c(int color) {
        itemTextColor = color;
        return this;
    }

    public a_2 b(int color) {
        dividerColor = color;
        return this;
    }

    public a_2 a(int color) {
        cancelTextColor = color;
        return this;
    }

    public void a(com.flyco.dialog.b.a_2 itemClickListener) {
        listener = itemClickListener;
    }

    @Override
    public View onCreateView() {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The title row always shows an empty string, because this stub has no setter for title
        // text, unlike FlycoDialog's ActionSheetDialog, which takes one; a(boolean) only hides or
        // shows this blank row.
        TextView title = row(context, "", Color.GRAY);
        title.setVisibility(titleShown ? View.VISIBLE : View.GONE);
        root.addView(title);
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setDivider(new ColorDrawable(dividerColor));
        list.setDividerHeight(1);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                com.flyco.dialog.a.a_2 item = items.get(position);
                TextView view = row(parent.getContext(), item.operName, itemTextColor);
                view.setCompoundDrawablesWithIntrinsicBounds(item.resId, 0, 0, 0);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.a(parent, view, position, id);
                }
            }
        });
        root.addView(list);
        TextView cancel = row(context, "取消", cancelTextColor);
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelLp.topMargin = dp(8);
        cancel.setLayoutParams(cancelLp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);
        return root;
    }

    @Override
    public void setUiBeforShow() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private TextView row(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        return view;
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }
}
