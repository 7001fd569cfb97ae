/*
 * Shows and hides a progress indicator around a server request: start displays it and finished
 * removes it, depending on the constant. Enum constants are single shared instances, so
 * progressBar and progressDialog belong to the constant itself, and every caller of progressView
 * or progressDial shares the last bar set and the last dialog created.
 */
package com.allator.model.requete;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.allator.R;

public enum DuringTaskDo {
    nothing,
    progressDial,
    progressView;

    public ProgressDialog progressDialog;
    public ProgressBar progressBar;

    public DuringTaskDo withProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        return this;
    }

    /**
     * If start never ran for progressDial, or no bar was set for progressView, the null field
     * throws and the catch only prints it.
     */
    public void finished() {
        try {
            switch (this) {
                case progressView:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case progressDial:
                    progressDialog.dismiss();
                    break;
                case nothing:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(Context context) {
        try {
            switch (this) {
                case progressView:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case progressDial:
                    // A new dialog replaces the field on each start; it ignores back and outside
                    // touches, so only finished closes it.
                    progressDialog = new ProgressDialog(context, R.style.Progressdial);
                    progressDialog.setMax(100);
                    progressDialog.setMessage(context.getString(R.string.pleasewait));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    break;
                case nothing:
                    break;
            }
        } catch (Exception e) {
            com.allator.model.Error.logError("error DuringTaskDo on start", e.toString());
        }
    }
}
