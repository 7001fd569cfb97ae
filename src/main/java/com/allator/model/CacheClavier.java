/*
 * Hides the on-screen keyboard for the view that currently has focus in the given activity; with a
 * null activity or no focused view it does nothing.
 */
package com.allator.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CacheClavier {
    public static void cacheClavier(Activity activity) {
        View view=null;
        if (activity!=null && activity.getCurrentFocus()!=null) {
            view = activity.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
