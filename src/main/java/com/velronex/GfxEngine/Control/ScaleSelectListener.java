/*
 * Turns a spinner selection into a scale command for the capture activity, numbering from one:
 * position 0 sends "#scale_1" and position 2 sends "#scale_3".
 */
package com.velronex.GfxEngine.Control;

import android.view.View;
import android.widget.AdapterView;

final class ScaleSelectListener implements AdapterView.OnItemSelectedListener {
    private GfxCaptureActivity activity;

    ScaleSelectListener(GfxCaptureActivity activity) {
        this.activity = activity;
    }

    public final void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        this.activity.injectCommand("#scale_" + (pos + 1));
    }

    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
