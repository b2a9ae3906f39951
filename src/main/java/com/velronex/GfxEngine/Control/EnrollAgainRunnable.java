/*
 * Sets the swipe prompt to the enroll-another text and hides the progress area, keeping the
 * activity's stored progress visibility in step with the view.
 */
package com.velronex.GfxEngine.Control;

import android.view.View;

import com.velronex.TrueSuiteMobile.R;

final class EnrollAgainRunnable implements Runnable {
    private GfxHandsActivity activity;

    EnrollAgainRunnable(GfxHandsActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.swipePrompt.setText(R.string.enroll_another);
        this.activity.progressArea.setVisibility(View.INVISIBLE);
        this.activity.progressVisibility = View.INVISIBLE;
    }
}
