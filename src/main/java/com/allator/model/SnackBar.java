/*
 * Shows a short snackbar at the top of the screen, inside the dynamiccontainer view of the main
 * activity, with an optional tap action.
 */
package com.allator.model;

import android.view.View;

import com.androidadvance.topsnackbar.TSnackbar;
import com.allator.MainActivity;
import com.allator.R;

import java.util.concurrent.Callable;

public class SnackBar {
    public static void createSnackBar(String contenu, final Callable callable, MainActivity activity) {
        TSnackbar snack= TSnackbar.make(activity.findViewById(R.id.dynamiccontainer),contenu, TSnackbar.LENGTH_SHORT);
        // The action label is empty; a tap runs the callable and only prints what it throws. With
        // a null callable no action is set.
        if (callable!=null) snack.setAction("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    callable.call();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        snack.show();
    }
}
