/*
 * Sends "#manage" through the admin activity whenever the view is clicked.
 */
package com.velronex.GfxEngine.Control;

import android.view.View;

final class TSMAdminManageListener implements View.OnClickListener
{
	private GfxTSMAdminActivity activity;

	TSMAdminManageListener(GfxTSMAdminActivity act)
	{
		activity = act;
	}

	@Override
	public final void onClick(View v)
	{
		activity.injectCommand("#manage");
	}
}
