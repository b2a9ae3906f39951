package com.velronex.GfxEngine.Control;

/**
 * A top/left integer pair used by GfxHandsActivity.
 */
final class HandsPosition
{
	int top;
	int left;

	private GfxHandsActivity activity;

	HandsPosition(GfxHandsActivity act)
	{
		activity = act;
	}
}
