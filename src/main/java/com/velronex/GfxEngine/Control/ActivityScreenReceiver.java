/*
 * Watches screen on/off broadcasts for the activity. Screen-on is only logged, while screen-off is
 * also fed back to the engine as a timeout.
 */
package com.velronex.GfxEngine.Control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velronex.GfxEngine.logging.Logger;

final class ActivityScreenReceiver extends BroadcastReceiver
{
	// Fields

	private GfxActivity activity;

	// Constructors

	ActivityScreenReceiver(GfxActivity act)
	{
		activity = act;
	}

	// Methods

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_SCREEN_ON)) {
			Logger.logInfo("GfxActivity", "ACTION_SCREEN_ON");
		} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			Logger.logInfo("GfxActivity", "ACTION_SCREEN_OFF");
			// A screen turning off ends the current step the same way a timeout does.
			activity.injectCommand("#timeout");
		}
	}
}
