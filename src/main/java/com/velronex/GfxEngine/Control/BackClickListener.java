package com.velronex.GfxEngine.Control;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private GfxHandsActivity activity;

    BackClickListener(GfxHandsActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        if (this.activity.mode == GfxMode.Swipe) {
            this.activity.injectCommands("#back");
            if (-1 != this.activity.selectedFinger) {
                this.activity.fingers[this.activity.selectedFinger].state = 4;
                this.activity.fingerViews[this.activity.selectedFinger].setVisibility(View.INVISIBLE);
            }
            else if (-1 != this.activity.highlightedFinger) {
                this.activity.fingers[this.activity.highlightedFinger].state = 4;
                this.activity.fingerViews[this.activity.highlightedFinger].setVisibility(View.INVISIBLE);
            }
            this.activity.setMode(GfxMode.Select);
            this.activity.updateFingerViews();
            return;
        }
        if (this.activity.mode == GfxMode.Select) {
            this.activity.injectCommands("#cancel");
        }
    }
}
