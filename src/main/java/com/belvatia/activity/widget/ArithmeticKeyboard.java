/*
 * A RecyclerView that shows a list of key labels as tappable keys and inserts itself into a given
 * parent. The nested builder only forwards values to setters on one keyboard instance. build()
 * then runs setUpKeyboard, which creates the layout manager and adapter from those values, wires
 * taps to the listener and adds the view to the parent, so keys, item layout and parent must be
 * set before build(). Each tap is mapped by position back into the same keys array: the delete
 * label goes to onDeleteClick and any other label to onKeyClick.
 */
package com.belvatia.activity.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvatia.activity.utils.DimensionUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * desc   :数学键盘
 */
public class ArithmeticKeyboard extends RecyclerView {

    private ArithmeticKeyAdapter keyAdapter;
    /**
     * Held weakly, so the caller must keep its own strong reference; once the listener has been
     * collected, taps are ignored.
     */
    private WeakReference<ArithmeticKeyListener> listenerRef;
    private int column = 3;
    private Context context;
    /**
     * Both sizes use 0 to mean unset, which leaves the adapter's own defaults in place.
     */
    private int deleteSize;
    private int mainKeySize;
    private int itemLayoutId;
    private String[] keys;
    private ViewGroup parent;
    /**
     * Margins are stored in dp and applied as padding in setUpKeyboard.
     */
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    public ArithmeticKeyboard(Context context) {
        this(context, null);
    }

    public ArithmeticKeyboard(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArithmeticKeyboard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    private void setUpKeyboard() {
        // One column gives a plain vertical list; any other value is passed to a grid as its span
        // count.
        if (column == 1) {
            setLayoutManager(new LinearLayoutManager(context));
        } else {
            setLayoutManager(new GridLayoutManager(context, column));
        }
        keyAdapter = new ArithmeticKeyAdapter(itemLayoutId, Arrays.asList(keys));
        setAdapter(keyAdapter);
        keyAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The weak reference is read again on every tap, because the listener may have been
            // collected since setup.
            if (listenerRef != null && listenerRef.get() != null) {
                if (TextUtils.equals("删除", keys[position])) {
                    listenerRef.get().onDeleteClick();
                } else {
                    listenerRef.get().onKeyClick(keys[position]);
                }
            }
        });
        // Zero skips the override and keeps the adapter's 27 sp delete size and 47 sp key size.
        if (deleteSize != 0) {
            keyAdapter.setDeleteTextSize(deleteSize);
        }
        if (mainKeySize != 0) {
            keyAdapter.setKeyTextSize(mainKeySize);
        }

        // This check runs after the adapter is already attached, but a missing parent still fails
        // the build with this exception.
        if (parent == null) {
            throw new RuntimeException("Parent is needed!");
        }
        // Building again into the same parent replaces an earlier keyboard at index 0 instead of
        // stacking a second one; only index 0 is checked.
        if (parent.getChildAt(0) instanceof ArithmeticKeyboard) {
            parent.removeViewAt(0);
        }
        // Uses FrameLayout params with full width and wrapped height, so the parent has to accept
        // this params type.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        parent.addView(this, params);
        // Margins given in dp are converted to px and applied as padding. Turning off
        // clipToPadding lets rows scroll through the padded area instead of being cut at its edge.
        setPadding(DimensionUtils.Companion.dpToPx(marginLeft),
                DimensionUtils.Companion.dpToPx(marginTop),
                DimensionUtils.Companion.dpToPx(marginRight),
                DimensionUtils.Companion.dpToPx(marginBottom));
        setClipToPadding(false);
    }

    public void setArithmeticKeyListener(ArithmeticKeyListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setDeleteSize(int deleteSize) {
        this.deleteSize = deleteSize;
    }

    public void setItemLayoutId(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public void setMainKeySize(int mainKeySize) {
        this.mainKeySize = mainKeySize;
    }

    public void setMargin(int left, int top, int right, int bottom) {
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
    }

    /**
     * Each call forwards to the single keyboard it created and returns the builder. build() is the
     * only step that lays the keyboard out and attaches it.
     */
    public static class ArithmeticKeyboardBuilder {
        private ArithmeticKeyboard keyboard;

        public ArithmeticKeyboardBuilder(Context context) {
            keyboard = new ArithmeticKeyboard(context);
        }

        public ArithmeticKeyboardBuilder keys(String[] keys) {
            keyboard.setKeys(keys);
            return this;
        }

        public ArithmeticKeyboardBuilder deleteSize(int deleteSize) {
            keyboard.setDeleteSize(deleteSize);
            return this;
        }

        public ArithmeticKeyboardBuilder itemLayoutId(@LayoutRes int itemLayoutId) {
            keyboard.setItemLayoutId(itemLayoutId);
            return this;
        }

        public ArithmeticKeyboardBuilder mainKeySize(int mainKeySize) {
            keyboard.setMainKeySize(mainKeySize);
            return this;
        }

        public ArithmeticKeyboardBuilder column(int column) {
            keyboard.setColumn(column);
            return this;
        }

        public ArithmeticKeyboardBuilder listener(ArithmeticKeyListener listener) {
            keyboard.setArithmeticKeyListener(listener);
            return this;
        }

        public ArithmeticKeyboardBuilder parent(ViewGroup parent) {
            keyboard.setParent(parent);
            return this;
        }

        public ArithmeticKeyboardBuilder margin(int left, int top, int right, int bottom) {
            keyboard.setMargin(left, top, right, bottom);
            return this;
        }

        public ArithmeticKeyboard build() {
            keyboard.setUpKeyboard();
            return keyboard;
        }
    }

    /**
     * Receives taps: onDeleteClick for the delete label, and onKeyClick with the label text for
     * every other key.
     */
    public interface ArithmeticKeyListener {
        void onKeyClick(String key);

        void onDeleteClick();
    }
}
