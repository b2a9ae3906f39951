/*
 * Fires on the verify activity's Timer thread when the swipe prompt deadline passes.
 */
package com.velronex.GfxEngine.Control;

import java.util.TimerTask;

final class VerifyTimeoutTask extends TimerTask
{
	// Fields

	private GfxVerifyActivity activity;

	// Constructors

	VerifyTimeoutTask(GfxVerifyActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// Does nothing once the dialog has been closed and its reference cleared.
		if (activity.verifyDialog != null)
		{
			// Set before cancelling so onCancel reports #timeout.
			activity.timedOut = true;
			activity.verifyDialog.cancel();
		}
	}
}
