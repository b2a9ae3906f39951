/*
 * Handles the back button of the hands screen. In Swipe state it injects "#back", hides the slot
 * and icon of the selected finger (or of the hovered finger if none is selected) and returns to
 * Select. In Select state it injects "#cancel".
 */
package com.velronex.GfxEngine.Control;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private GfxHandsActivity activity;

    BackClickListener(GfxHandsActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        if (this.activity.state == HandsState.Swipe) {
            this.activity.injectCommand("#back");
            // -1 means no finger is selected, so the hovered finger is used only as a fallback; if
            // neither is set, nothing is hidden.
            if (-1 != this.activity.selectedFinger) {
                this.activity.fingerSlots[this.activity.selectedFinger].visibility = View.INVISIBLE;
                this.activity.fingerIcons[this.activity.selectedFinger].setVisibility(View.INVISIBLE);
            }
            else if (-1 != this.activity.hoverIndex) {
                this.activity.fingerSlots[this.activity.hoverIndex].visibility = View.INVISIBLE;
                this.activity.fingerIcons[this.activity.hoverIndex].setVisibility(View.INVISIBLE);
            }
            this.activity.setState(HandsState.Select, false);
            return;
        }
        if (this.activity.state == HandsState.Select) {
            this.activity.injectCommand("#cancel");
        }
    }
}
