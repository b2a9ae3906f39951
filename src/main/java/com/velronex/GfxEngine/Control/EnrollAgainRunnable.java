package com.velronex.GfxEngine.Control;

import android.view.View;

import com.velronex.TrueSuiteMobile.R;

final class EnrollAgainRunnable implements Runnable {
    private GfxHandsActivity activity;

    EnrollAgainRunnable(GfxHandsActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.promptText.setText(R.string.enroll_another);
        this.activity.progressView.setVisibility(View.INVISIBLE);
        this.activity.updateControls();
    }
}
