/*
 * Forwards every message this handler receives to activity.processMessage, on the thread whose
 * looper the handler is bound to.
 */
package com.velronex.GfxEngine.Control;

import android.os.Handler;
import android.os.Message;

final class ActivityHandler extends Handler
{
	private GfxActivity unusedActivity;
	private GfxActivity activity;

	public ActivityHandler(GfxActivity owner, GfxActivity activity)
	{
		unusedActivity = owner;
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		activity.processMessage(msg);
	}
}
