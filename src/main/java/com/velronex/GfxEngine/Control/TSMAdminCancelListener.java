/*
 * Any click injects the fixed string "#cancel; screen" into the admin activity.
 */
package com.velronex.GfxEngine.Control;

import android.view.View;

final class TSMAdminCancelListener implements View.OnClickListener
{
	private GfxTSMAdminActivity activity;

	TSMAdminCancelListener(GfxTSMAdminActivity act)
	{
		activity = act;
	}

	@Override
	public final void onClick(View v)
	{
		activity.injectCommand("#cancel; screen");
	}
}
