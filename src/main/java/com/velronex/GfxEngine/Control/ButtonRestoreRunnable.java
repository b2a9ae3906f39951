package com.velronex.GfxEngine.Control;

import android.view.View;

import com.velronex.TrueSuiteMobile.R;

final class ButtonRestoreRunnable implements Runnable {
    private GfxHandsActivity activity;

    ButtonRestoreRunnable(GfxHandsActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.primaryButton.setFocusable(true);
        this.activity.primaryButton.setEnabled(true);
        this.activity.primaryButton.setVisibility(View.VISIBLE);
        if (this.activity.backEnabled || this.activity.keepProgress) {
            this.activity.secondaryButton.setFocusable(true);
            this.activity.secondaryButton.setEnabled(true);
            this.activity.secondaryButton.setVisibility(View.VISIBLE);
            this.activity.secondaryButton.setText(R.string.back);
        } else {
            this.activity.secondaryButton.setVisibility(View.INVISIBLE);
        }
    }
}
