/*
 * Shows a progress dialog with no title and the working text on the activity. It stores the dialog
 * in busyDialog so GeneralDialogDismissTask can close it later.
 */
package com.velronex.GfxEngine.Control;

import android.app.ProgressDialog;

import com.velronex.TrueSuiteMobile.R;

final class GeneralDialogShowTask implements Runnable
{
	// fields

	private GfxGeneralDialogActivity activity;

	// constructors

	GeneralDialogShowTask (GfxGeneralDialogActivity act)
	{
		activity = act;
	}

	// methods

	@Override
	public final void run ()
	{
		String working = activity.getString (R.string.working);
		if (working == null)
			working = "Working";

		activity.busyDialog = ProgressDialog.show (activity, null, working);
	}
}
