// Stand-in for Fabric, a crash-report service that no registry here serves: nothing is kept or sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {
    }

    /** Does nothing: no kit is started. */
    public static Fabric with(Context context, Kit... kits) {
        return null;
    }
}
