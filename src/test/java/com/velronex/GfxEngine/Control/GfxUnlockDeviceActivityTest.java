/*
 * Starts GfxUnlockDeviceActivity under Robolectric, opens an Am2Link, and plays command lines
 * through it one at a time. After each line it checks one visible effect: the usage-message prompt
 * text, the latest toast, or whether the activity is finishing. The controller is torn down in the
 * finally block, so a failed assertion still pauses, stops and destroys the activity.
 */
package com.velronex.GfxEngine.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velronex.TrueSuiteMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J13: the unlock screen, driven over its GfxServer socket. */
@RunWith(RobolectricTestRunner.class)
public class GfxUnlockDeviceActivityTest
{
	@Test
	public void unlockShowsThePromptAndEachSwipeQualityToast() throws Exception
	{
		ActivityController<GfxUnlockDeviceActivity> controller =
				Robolectric.buildActivity(GfxUnlockDeviceActivity.class).setup();
		GfxUnlockDeviceActivity activity = controller.get();
		// try-with-resources closes the link before the finally block tears the activity down.
		try (Am2Link am2 = Am2Link.connect()) {
			TextView prompt = (TextView) activity.findViewById(R.id.usageMessage);
			am2.play("show please_swipe");
			assertEquals(activity.getString(R.string.unlock_device_swipe), prompt.getText().toString());

			// SWIPE_QUALITIES and SWIPE_QUALITY_TEXTS are read as parallel arrays: the quality at
			// index i must toast the string resource at the same index.
			for (int i = 0; i < Am2Link.SWIPE_QUALITIES.length; i++) {
				am2.play("show " + Am2Link.SWIPE_QUALITIES[i]);
				assertEquals(activity.getString(Am2Link.SWIPE_QUALITY_TEXTS[i]), ShadowToast.getTextOfLatestToast());
			}
			am2.play("show swipe_bad");
			assertEquals(activity.getString(R.string.swipe_didnt_match), ShadowToast.getTextOfLatestToast());

			am2.play("hide please_swipe");
			// Hiding the prompt empties its text rather than keeping the last message.
			assertEquals("", prompt.getText().toString());
			// A bare "screen" line must end the activity.
			am2.play("screen");
			assertTrue(activity.isFinishing());
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
