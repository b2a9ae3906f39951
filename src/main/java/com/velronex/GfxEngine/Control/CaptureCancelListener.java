/*
 * Dialog click listener tied to the capture activity; its onClick body is empty, so a click
 * triggers nothing beyond the dialog's own handling.
 */
package com.velronex.GfxEngine.Control;

import android.content.DialogInterface;

final class CaptureCancelListener implements DialogInterface.OnClickListener {
    private GfxCaptureActivity activity;

    CaptureCancelListener(GfxCaptureActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
