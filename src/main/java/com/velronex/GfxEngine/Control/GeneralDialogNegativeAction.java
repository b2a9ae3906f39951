/*
 * Dialog click listener that injects the command given at construction into the activity, ignoring
 * which dialog and button fired.
 */
package com.velronex.GfxEngine.Control;

import android.content.DialogInterface;

final class GeneralDialogNegativeAction implements DialogInterface.OnClickListener
{
	private GfxGeneralDialogActivity activity;
	private String command;

	GeneralDialogNegativeAction (GfxGeneralDialogActivity act, String com)
	{
		activity = act;
		command = com;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.injectCommand(command);
	}
}
