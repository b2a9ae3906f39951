package com.velronex.GfxEngine.Control;

/**
 * The image and visibility of a finger icon, stored by GfxHandsActivity.
 */
final class FingerSlot
{
	int imageRes;
	int visibility;

	private GfxHandsActivity activity;

	FingerSlot(GfxHandsActivity act)
	{
		activity = act;
	}
}
