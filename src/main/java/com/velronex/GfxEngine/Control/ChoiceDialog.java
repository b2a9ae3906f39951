/*
 * Two-button dialog that injects a preset command for each button through the JSEngineBridge.
 */
package com.velronex.GfxEngine.Control;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

final class ChoiceDialog extends Dialog implements View.OnClickListener
{
	private JSEngineBridge listener;
	private String positiveCommand;
	private String negativeCommand;
	private String cancelCommand;
	private Button positiveButton;
	private Button negativeButton;

	@Override
	public final void onClick(View v)
	{
		if (v == positiveButton)
		{
			// Clicks on any view other than the two buttons inject nothing.
			listener.inject(positiveCommand);
		}
		else if (v == negativeButton)
		{
			listener.inject(negativeCommand);
		}
	}

	@Override
	public final void onStart()
	{
	}

	@Override
	public final void onStop()
	{
		// Runs whenever the dialog stops and injects cancelCommand each time.
		listener.inject(cancelCommand);
	}

	protected ChoiceDialog()
	{
		super(null);
	}

}
