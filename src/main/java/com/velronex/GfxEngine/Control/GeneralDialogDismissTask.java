/*
 * Closes the busy dialog and clears the reference so GeneralDialogShowTask can create a fresh one.
 */
package com.velronex.GfxEngine.Control;

final class GeneralDialogDismissTask implements Runnable
{
	private GfxGeneralDialogActivity activity;

	GeneralDialogDismissTask (GfxGeneralDialogActivity act)
	{
		activity = act;
	}

	@Override
	public final void run()
	{
		// Expects busyDialog to be set, for example by GeneralDialogShowTask.
		activity.busyDialog.dismiss();
		activity.busyDialog = null;
	}
}
