/*
 * On each click, sends the single command string "#cancel; screen" to the hands activity.
 */
package com.velronex.GfxEngine.Control;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private GfxHandsActivity activity;

    CancelClickListener(GfxHandsActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.injectCommand("#cancel; screen");
    }
}
