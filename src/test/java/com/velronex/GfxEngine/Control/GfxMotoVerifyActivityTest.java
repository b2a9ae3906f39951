/*
 * Checks the verify screen: am2server's swipe prompt starts and stops an animation, and swipe
 * results show toasts. setUp builds the activity before connecting the link, and tearDown closes
 * the link before destroying the activity. The screen keeps the reason for a bad swipe between
 * commands. A bare swipe_bad uses the reason and clears it, so the toast depends on what came
 * before.
 */
package com.velronex.GfxEngine.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.velronex.TrueSuiteMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J12: the verify screen with the swipe animation, driven over its GfxServer socket. */
@RunWith(RobolectricTestRunner.class)
public class GfxMotoVerifyActivityTest
{
	private ActivityController<GfxMotoVerifyActivity> controller;
	private GfxMotoVerifyActivity activity;
	private Am2Link am2;

	@Before
	public void setUp() throws Exception
	{
		controller = Robolectric.buildActivity(GfxMotoVerifyActivity.class).setup();
		activity = controller.get();
		am2 = Am2Link.connect();
	}

	@After
	public void tearDown() throws Exception
	{
		am2.close();
		controller.pause().stop().destroy();
	}

	@Test
	public void promptAnimatesUntilHiddenAndCancelEndsTheScreen() throws Exception
	{
		// The prompt text and the running animation come from the same please_swipe, and hiding it
		// stops the animation.
		am2.play("show please_swipe");
		assertEquals(activity.getString(R.string.prompt_user_swipe),
				((TextView) activity.findViewById(R.id.userPrompt)).getText().toString());
		assertTrue(activity.swipeAnimation.isRunning());
		am2.play("hide please_swipe");
		assertFalse(activity.swipeAnimation.isRunning());

		am2.play("show swipe_too_slow");
		assertEquals(activity.getString(R.string.swipe_too_slow), ShadowToast.getTextOfLatestToast());
		// A swipe_bad right after a quality toast adds no toast of its own, so the count stays at
		// 1.
		am2.play("show swipe_bad");
		assertEquals(1, ShadowToast.shownToastCount());

		activity.findViewById(R.id.buttonCancel).performClick();
		assertEquals("#cancel", am2.next());
		// Cancel writes "#cancel" first. The short idle lets the activity finish before it is
		// checked.
		Am2Link.idle(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachSwipeQualityShowsItsToastAndABareSwipeBadTheGenericOne() throws Exception
	{
		for (int i = 0; i < Am2Link.SWIPE_QUALITIES.length; i++) {
			am2.play("show " + Am2Link.SWIPE_QUALITIES[i]);
			assertEquals(activity.getString(Am2Link.SWIPE_QUALITY_TEXTS[i]), ShadowToast.getTextOfLatestToast());
		}
		// swipe_bad clears the reason; the next one toasts the generic text.
		am2.play("show swipe_bad");
		am2.play("show swipe_bad");
		assertEquals(7, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.finger_not_verified), ShadowToast.getTextOfLatestToast());

		// A good swipe shows the positive feedback image and adds no toast.
		am2.play("show swipe_good");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewPosFeedback).getVisibility());
		assertEquals(7, ShadowToast.shownToastCount());
		am2.play("screen");
		assertTrue(activity.isFinishing());
	}
}
