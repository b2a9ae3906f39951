/*
 * Dialog click listener for the capture activity whose onClick is empty; clicks reach it but
 * change no state.
 */
package com.velronex.GfxEngine.Control;

import android.content.DialogInterface;

final class CaptureNoOpListener implements DialogInterface.OnClickListener {
    private GfxCaptureActivity activity;

    CaptureNoOpListener(GfxCaptureActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
