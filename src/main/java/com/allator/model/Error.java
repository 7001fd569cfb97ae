/*
 * Error helpers: a long toast with the app's generic error text, and logging to Logcat at error
 * level under a given tag.
 */
package com.allator.model;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.allator.R;

import java.util.HashMap;

public class Error {
    /**
     * The context must be able to show a toast; the message comes from the errorclassic string
     * resource.
     */
    public static void classicError(Context context) {
        Toast.makeText(context, context.getString(R.string.errorclassic), Toast.LENGTH_LONG).show();
    }

    public static void logError(String titleLog, String msgLog) {
            Log.e(titleLog, msgLog);
        }
    public static void logError(String titleLog, int msgLog) {
            HashMap<String,Object> parameters=new HashMap<>();
            parameters.put("msg", titleLog + " " + msgLog);
    }
    public static void logErrorServer(Context context,String titleLog, String msgLog) {
    }
}
