/*
 * On any click, injects the fixed string "#cancel; screen" into the verify activity.
 */
package com.velronex.GfxEngine.Control;

import android.view.View;

final class MotoCancelListener implements View.OnClickListener
{
	private GfxMotoVerifyActivity activity;

	MotoCancelListener(GfxMotoVerifyActivity act)
	{
		activity = act;
	}

	@Override
	public final void onClick(View v)
	{
		activity.injectCommand("#cancel; screen");
	}
}
