/*
 * Each click asks the admin activity to inject "#delete-fingers", whatever view was clicked.
 */
package com.velronex.GfxEngine.Control;

import android.view.View;

final class TSMAdminDeleteFingersListener implements View.OnClickListener
{
	private GfxTSMAdminActivity activity;

	TSMAdminDeleteFingersListener(GfxTSMAdminActivity act)
	{
		activity = act;
	}

	@Override
	public final void onClick(View v)
	{
		activity.injectCommand("#delete-fingers");
	}
}
