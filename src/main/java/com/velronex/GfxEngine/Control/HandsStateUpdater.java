/*
 * Updates the hands screen buttons and progress. Progress is hidden unless it is flagged as shown.
 * If enrollment has not succeeded, the ok button is hidden and disabled. On success, cancel is
 * hidden, ok becomes an enabled Next button, and a "ChangePrompt" thread is started with the
 * activity's delayed enroll-again runnable.
 */
package com.velronex.GfxEngine.Control;

import android.view.View;

import com.velronex.TrueSuiteMobile.R;

final class HandsStateUpdater implements Runnable {
    private GfxHandsActivity activity;

    HandsStateUpdater(GfxHandsActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (!this.activity.progressShown) {
            this.activity.progressArea.setVisibility(View.INVISIBLE);
            this.activity.progressVisibility = View.INVISIBLE;
        }
        if (!this.activity.enrollSucceeded) {
            this.activity.okButton.setFocusable(false);
            this.activity.okButton.setEnabled(false);
            this.activity.okButton.setVisibility(View.INVISIBLE);
            return;
        }
        this.activity.cancelButton.setFocusable(false);
        this.activity.cancelButton.setEnabled(false);
        this.activity.cancelButton.setVisibility(View.INVISIBLE);
        this.activity.okButton.setFocusable(true);
        this.activity.okButton.setEnabled(true);
        this.activity.okButton.setVisibility(View.VISIBLE);
        this.activity.okButton.setText(R.string.Button_Next);
        // Any earlier prompt thread is interrupted first, so that at most one tracked prompt
        // thread is pending when the new one is stored.
        if (this.activity.promptThread != null) {
            this.activity.promptThread.interrupt();
        }
        this.activity.promptThread = new Thread(this.activity.delayedEnrollAgainRunnable, "ChangePrompt");
        this.activity.promptThread.start();
    }
}
