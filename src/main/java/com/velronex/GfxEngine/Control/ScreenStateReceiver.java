/*
 * Logs screen-on and screen-off broadcasts for the preference activity. When the screen turns off,
 * it also injects a "#cancel" command into that activity; other actions are ignored.
 */
package com.velronex.GfxEngine.Control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velronex.GfxEngine.logging.Logger;

final class ScreenStateReceiver extends BroadcastReceiver {
    private GfxPreferenceActivity activity;

    ScreenStateReceiver(GfxPreferenceActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.SCREEN_ON")) {
            Logger.logInfo("GfxPreferenceActivity", "ACTION_SCREEN_ON");
        }
        else if (action.equals("android.intent.action.SCREEN_OFF")) {
            Logger.logInfo("GfxPreferenceActivity", "ACTION_SCREEN_OFF");
            activity.injectCommands("#cancel");
        }
    }
}
