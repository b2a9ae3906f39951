/*
 * On every click, sends the "#delete" command through the admin activity.
 */
package com.velronex.GfxEngine.Control;

import android.view.View;

final class TSMAdminDeleteListener implements View.OnClickListener
{
	private GfxTSMAdminActivity activity;

	TSMAdminDeleteListener(GfxTSMAdminActivity act)
	{
		activity = act;
	}

	@Override
	public final void onClick(View v)
	{
		activity.injectCommand("#delete");
	}
}
