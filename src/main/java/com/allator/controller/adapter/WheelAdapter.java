/*
 * Adapts a fixed array of strings to the wheel widget. Each row is a centered TextView, reused
 * when the widget passes back a TextView. getItem builds on getEmptyItem, so filled rows and empty
 * rows share the same size and padding.
 */
package com.allator.controller.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allator.controller.adapter.widget.adapters.WheelViewAdapter;

/**
 * Une ligne de texte par chaîne ; la ligne d'indice itemEnAvant est écrite en gras.
 */
public class WheelAdapter implements WheelViewAdapter {
    private Context context;
    private String[] items;
    /**
     * An index outside 0 to items.length - 1 just means no row is bold.
     */
    private int itemEnAvant;

    public WheelAdapter(Context context, String[] items, int itemEnAvant) {
        this.context = context;
        this.items = items;
        this.itemEnAvant = itemEnAvant;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView textView = (TextView) getEmptyItem(convertView, parent);
        // index must lie in 0 to items.length - 1, or the array access throws
        // ArrayIndexOutOfBoundsException.
        textView.setText(items[index]);
        // Both cases set the typeface, so a reused view that was bold becomes normal again.
        textView.setTypeface(null, index == itemEnAvant ? Typeface.BOLD : Typeface.NORMAL);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Any convertView that is not a TextView, null included, is replaced by a new TextView.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Clears any text a reused view still holds.
        textView.setText("");
        textView.setGravity(Gravity.CENTER);
        // setTextSize(float) counts in scaled pixels; the padding on the next line is in raw
        // pixels.
        textView.setTextSize(20);
        textView.setPadding(0, 8, 0, 8);
        return textView;
    }

    /**
     * The rows never change, so there is nothing to tell an observer.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
