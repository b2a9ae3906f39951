/*
 * Restores the hands screen buttons. Cancel is made focusable, enabled and visible. The ok button
 * is shown with the back label when finger moving is enabled or progress is shown, and is hidden
 * otherwise.
 */
package com.velronex.GfxEngine.Control;

import android.view.View;

import com.velronex.TrueSuiteMobile.R;

final class ButtonRestoreRunnable implements Runnable {
    private GfxHandsActivity activity;

    ButtonRestoreRunnable(GfxHandsActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.cancelButton.setFocusable(true);
        this.activity.cancelButton.setEnabled(true);
        this.activity.cancelButton.setVisibility(View.VISIBLE);
        if (this.activity.fingerMoveEnabled || this.activity.progressShown) {
            this.activity.okButton.setFocusable(true);
            this.activity.okButton.setEnabled(true);
            this.activity.okButton.setVisibility(View.VISIBLE);
            this.activity.okButton.setText(R.string.back);
        } else {
            this.activity.okButton.setVisibility(View.INVISIBLE);
        }
    }
}
