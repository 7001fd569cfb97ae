// Stand-in for the Crashlytics kit, a crash-report service that no registry here serves: nothing is sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
