package com.velronex.GfxEngine.Control;

import android.view.View;

import com.velronex.TrueSuiteMobile.R;

final class HandsStateUpdater implements Runnable {
    private GfxHandsActivity activity;

    HandsStateUpdater(GfxHandsActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (!this.activity.keepProgress) {
            this.activity.progressView.setVisibility(View.INVISIBLE);
            this.activity.updateControls();
        }
        if (!this.activity.hasNext) {
            this.activity.secondaryButton.setFocusable(false);
            this.activity.secondaryButton.setEnabled(false);
            this.activity.secondaryButton.setVisibility(View.INVISIBLE);
            return;
        }
        this.activity.primaryButton.setFocusable(false);
        this.activity.primaryButton.setEnabled(false);
        this.activity.primaryButton.setVisibility(View.INVISIBLE);
        this.activity.secondaryButton.setFocusable(true);
        this.activity.secondaryButton.setEnabled(true);
        this.activity.secondaryButton.setVisibility(View.VISIBLE);
        this.activity.secondaryButton.setText(R.string.Button_Next);
        if (this.activity.promptThread != null) {
            this.activity.promptThread.interrupt();
        }
        this.activity.promptThread = new Thread(this.activity.changePromptTask, "ChangePrompt");
        this.activity.promptThread.start();
    }
}
