// Stand-in for the TSnackbar library (com.androidadvance:topsnackbar), which no registry here serves.
package com.androidadvance.topsnackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows a text bar at the top of a view group for a while; a tap on the bar runs the action.
 * Only what the app calls: make, setAction, show.
 */
public class TSnackbar {
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final String text;
    private final int duration;
    private View.OnClickListener action;

    private TSnackbar(ViewGroup parent, String text, int duration) {
        this.parent = parent;
        this.text = text;
        this.duration = duration;
    }

    /** The bar goes into the first FrameLayout from view up, else into the nearest ViewGroup. */
    public static TSnackbar make(View view, String text, int duration) {
        ViewGroup fallback = null;
        Object v = view;
        while (v instanceof View) {
            if (v instanceof FrameLayout) {
                fallback = (ViewGroup) v;
                break;
            }
            if (fallback == null && v instanceof ViewGroup) fallback = (ViewGroup) v;
            v = ((View) v).getParent();
        }
        if (fallback == null) throw new IllegalArgumentException("No ViewGroup around the given view");
        return new TSnackbar(fallback, text, duration);
    }

    /** The label is not shown: a tap anywhere on the bar runs the listener. */
    public TSnackbar setAction(String label, View.OnClickListener listener) {
        this.action = listener;
        return this;
    }

    public void show() {
        final TextView bar = new TextView(parent.getContext());
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(Color.rgb(0x32, 0x32, 0x32));
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeView(bar);
                if (action != null) action.onClick(v);
            }
        });
        ViewGroup.LayoutParams params;
        if (parent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Index 0 puts it first in a linear layout; in a frame it is drawn over the content at the top.
        parent.addView(bar, parent instanceof FrameLayout ? -1 : 0, params);
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(bar);
            }
        }, duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
    }
}
