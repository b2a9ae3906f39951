/*
 * Forwards every broadcast it receives to the headless service as a "#cancel" command, whatever
 * the intent's action or extras.
 */
package com.velronex.GfxEngine.Control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CancelServiceReceiver extends BroadcastReceiver {
    private GfxHeadlessService service;

    CancelServiceReceiver(GfxHeadlessService service) {
        this.service = service;
    }

    public final void onReceive(Context context, Intent intent) {
        this.service.sendCommand("#cancel");
    }
}
