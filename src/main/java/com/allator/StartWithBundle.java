/*
 * Pairs MainActivity with its launch extras, which are null when the Intent has none.
 */
package com.allator;

import android.os.Bundle;

public class StartWithBundle {
    MainActivity activity;
    Bundle extras;

    StartWithBundle(MainActivity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
    }
}
