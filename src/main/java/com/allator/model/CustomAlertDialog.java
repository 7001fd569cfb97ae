/*
 * Builds and shows the app's styled alert dialogs: one with a length-limited text field, and two
 * message dialogs with an optional cancel button. Each dialog is non-cancelable and runs the
 * caller's Callable when its positive button is pressed. Its buttons are recoloured after show,
 * and it is then passed to cleanAndAdd, which dismisses the dialogs tracked in a static list and
 * records the new one. The input variant returns its EditText so the caller's callback can read
 * the typed text.
 */
package com.allator.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.allator.MainActivity;
import com.allator.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class CustomAlertDialog {
    private static ArrayList<AlertDialog> arrays = new ArrayList<AlertDialog>();

    /**
     * maxLength caps how many characters the field accepts, and suivant is the positive button
     * label. The dialog is already shown when the field is returned.
     */
    public static EditText createAlertDialogWithInputOneB(final MainActivity activity, String title, int maxLength, final Callable endFunc, String suivant) {

        View alertDialogView = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_input, null);
        final EditText ed = alertDialogView.findViewById(R.id.editText);
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        ed.setFilters(fArray);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity, R.style.AlertDial);
        adb.setView(alertDialogView);
        adb.setTitle(title);
        adb.setCancelable(false);
        // A one-element array lets the positive-button listener, which is built before the dialog
        // exists, reach the dialog. It is filled right after create and before the dialog is
        // shown, so no click can come first.
        final AlertDialog[] dMemory = new AlertDialog[1];
        adb.setPositiveButton(suivant, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    CacheClavier.cacheClavier(activity);
                    // The dialog window has its own focus, separate from the activity's, so the
                    // keyboard is hidden for that view too before endFunc runs.
                    View view = dMemory[0].getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Any exception from endFunc is printed and swallowed; the button still closes
                    // the dialog, as AlertDialog buttons do.
                    endFunc.call();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog d = adb.create();
        dMemory[0] = d;
        // Asks for the soft keyboard to show when the dialog window gets focus, so the user can
        // type at once.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        d.show();
        // Buttons exist only once the dialog has been shown, so styling has to come after show();
        // before it, getButton returns null.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.black));
        d.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1.0f);
        cleanAndAdd(d);
        return ed;
    }

    /**
     * Shows a message dialog and always returns true, even when building or showing failed and the
     * exception was only logged. With isCancel true, a red cancel button is added that only closes
     * the dialog.
     */
    public static boolean createAlertDialogNoInput(final Context context, final Callable endFunc, String contenu, String suivant, boolean isCancel, String title) {
        try {
            View alertDialogView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_no_input, null);
            AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.AlertDial);
            TextView t = alertDialogView.findViewById(R.id.textview);
            Error.logError("contenu custom alert dialog", contenu);
            // A null contenu throws here at the latest, so control lands in the catch block and no
            // dialog is shown.
            t.setText(new String(contenu));
            adb.setView(alertDialogView);
            adb.setCancelable(false);
            if (isCancel) adb.setNegativeButton(context.getString(R.string.annuler), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            adb.setTitle(title);
            adb.setPositiveButton(suivant, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        endFunc.call();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog alertDialog = adb.create();
            alertDialog.show();
            // The negative button exists only when it was added, so its styling is guarded by the
            // same flag.
            if (isCancel) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.red));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAlpha(1.0f);
            }
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.black));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1.0f);
            // Registering the new dialog dismisses the dialogs tracked from earlier calls.
            cleanAndAdd(alertDialog);
        }
        catch (Exception e) {
            Error.logError("error custom alert dialog", e.toString());
        }
        return true;
    }
    /**
     * Works like createAlertDialogNoInput, except that the cancel button, when isCancel is true,
     * runs whenCancel; exceptions from whenCancel are logged rather than printed.
     */
    public static boolean createAlertDialogNoInputWithCancelListener(final Context context, final Callable endFunc,final Callable whenCancel, String contenu, String suivant, boolean isCancel, String title) {
        try {
            View alertDialogView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_no_input, null);
            AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.AlertDial);
            TextView t = alertDialogView.findViewById(R.id.textview);
            Error.logError("contenu custom alert dialog", contenu);
            t.setText(new String(contenu));
            adb.setView(alertDialogView);
            adb.setCancelable(false);
            if (isCancel) adb.setNegativeButton(context.getString(R.string.annuler), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        whenCancel.call();
                    }
                    catch (Exception e) {
                        Error.logError("error cancel listener", e.toString());
                    }
                }
            });
            adb.setTitle(title);
            adb.setPositiveButton(suivant, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        endFunc.call();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog alertDialog = adb.create();
            alertDialog.show();
            if (isCancel) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.red));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAlpha(1.0f);
            }
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.black));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1.0f);
            cleanAndAdd(alertDialog);
        }
        catch (Exception e) {
            Error.logError("error custom alert dialog", e.toString());
        }
        return true;
    }

    /**
     * Dismisses each dialog in the static list before adding the new one, so a dialog shown
     * through this class closes the ones shown before it.
     */
    private static void cleanAndAdd(AlertDialog alertDialog) {
        for (int i = 0; i < arrays.size(); i++) {
            arrays.get(i).dismiss();
        }
        for (int i = 0; i < arrays.size(); i++) {
            arrays.remove(i);
        }
        arrays.add(alertDialog);
    }

    public interface OnClickAlertDialogLV {
        void onClick(int position);
    }
}
