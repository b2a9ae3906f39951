/*
 * Runs the activity's swipeAnimation, read at run time, on whichever thread executes this task.
 */
package com.velronex.GfxEngine.Control;

final class MotoVerifyRunnable implements Runnable
{
	private GfxMotoVerifyActivity activity;

	MotoVerifyRunnable(GfxMotoVerifyActivity act)
	{
		activity = act;
	}

	@Override
	public final void run()
	{
		activity.swipeAnimation.run();
	}
}
