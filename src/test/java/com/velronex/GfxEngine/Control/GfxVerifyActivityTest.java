/*
 * Runs GfxVerifyActivity under Robolectric with one Am2Link per test. setUp plays "screen
 * get-capture" before each test body. tearDown plays a bare "screen", requires the activity to be
 * finishing, and only then closes the link and destroys the controller. The tests check four
 * things: the dialog's title and message, the toast each swipe line gives, the "#cancel" reply
 * from the dialog button, and the single "#timeout" reply. The activity's private timer is read by
 * reflection to see whether it is scheduled.
 */
package com.velronex.GfxEngine.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velronex.TrueSuiteMobile.R;

import java.lang.reflect.Field;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J11: the verify dialog, driven over its GfxServer socket. */
@RunWith(RobolectricTestRunner.class)
public class GfxVerifyActivityTest
{
	private ActivityController<GfxVerifyActivity> controller;
	private GfxVerifyActivity activity;
	private Am2Link am2;

	@Before
	public void setUp() throws Exception
	{
		controller = Robolectric.buildActivity(GfxVerifyActivity.class).setup();
		activity = controller.get();
		am2 = Am2Link.connect();
		am2.play("screen get-capture");
	}

	@After
	public void tearDown() throws Exception
	{
		// The finishing check runs while the link is still open, so it sees the effect of this
		// line alone.
		am2.play("screen");
		assertTrue(activity.isFinishing());
		am2.close();
		controller.pause().stop().destroy();
	}

	/**
	 * Reads the activity's private timeoutTimer field by name, so renaming that field breaks these
	 * tests with NoSuchFieldException. A null result means no timer is scheduled.
	 */
	private Timer timeoutTimer() throws Exception
	{
		Field f = GfxVerifyActivity.class.getDeclaredField("timeoutTimer");
		f.setAccessible(true);
		return (Timer) f.get(activity);
	}

	@Test
	public void verifyDialogShowsAndAnswersCancel() throws Exception
	{
		am2.play("settext appname Unlock");
		am2.play("show please_swipe");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.unlock_dialog_title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.verify_swipe_prompt), shadowOf(dialog).getMessage().toString());

		am2.play("show swipe_too_fast");
		assertEquals(activity.getString(R.string.swipe_too_fast), ShadowToast.getTextOfLatestToast());
		am2.play("show swipe_bad");
		// swipe_bad right after a specific reason adds no toast: the count stays at the 1 from
		// swipe_too_fast.
		assertEquals(1, ShadowToast.shownToastCount());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button must send exactly one "#cancel" reply. poll finding nothing
		// afterwards shows that no second reply followed.
		assertEquals("#cancel", am2.next());
		assertNull(am2.poll());
	}

	@Test
	public void eachSwipeQualityShowsItsToastAndABareSwipeBadTheGenericOne() throws Exception
	{
		am2.play("show please_swipe");
		for (int i = 0; i < Am2Link.SWIPE_QUALITIES.length; i++) {
			am2.play("show " + Am2Link.SWIPE_QUALITIES[i]);
			assertEquals(activity.getString(Am2Link.SWIPE_QUALITY_TEXTS[i]), ShadowToast.getTextOfLatestToast());
		}
		// A new prompt clears the specific reason, so swipe_bad toasts again.
		am2.play("show please_swipe");
		am2.play("show swipe_bad");
		// shownToastCount counts every toast in this test. So 7 covers the loop's toasts plus the
		// last swipe_bad, and it changes if SWIPE_QUALITIES changes.
		assertEquals(7, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.unlock_device_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thirtySecondsWithoutASwipeAnswerTimeoutOnce() throws Exception
	{
		am2.play("show please_swipe");
		// Showing the prompt schedules the timer, and hiding it must drop the reference back to
		// null.
		assertNotNull(timeoutTimer());
		am2.play("hide please_swipe");
		assertNull(timeoutTimer());

		am2.play("show please_swipe");
		// Drive the timer: stop the real one and run its task as its 30 s expiry would.
		timeoutTimer().cancel();
		// Running the task directly on the test thread stands in for its 30 s expiry without
		// waiting.
		new VerifyTimeoutTask(activity).run();
		assertEquals("#timeout", am2.next());
		// After the timeout the dialog is dismissed. poll returning null shows "#timeout" was sent
		// only once.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(am2.poll());
	}
}
