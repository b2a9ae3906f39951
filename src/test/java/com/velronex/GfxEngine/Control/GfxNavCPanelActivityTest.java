/*
 * Checks the navigation settings screen. "settext T<n> #<value>" lines from am2server set each
 * list preference's summary and value without any reply, while the user's own choices are written
 * back as "#nav_..." lines. Picking an entry from a preference's dialog answers with that entry's
 * value. Menu item 1 answers "#nav_00", and menu item 2 answers "#cancel" and finishes the screen.
 */
package com.velronex.GfxEngine.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J17: am2server mirrors the navigation settings into the preferences; the user's choices go back. */
@RunWith(RobolectricTestRunner.class)
public class GfxNavCPanelActivityTest
{
	private static GfxNavCPanelActivity start()
	{
		return Robolectric.buildActivity(GfxNavCPanelActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GfxNavCPanelActivity.class)).setup().get();
	}

	@Test
	public void settextSetsEachPreferenceAndOnlyTheUsersChoiceAnswers() throws Exception
	{
		GfxNavCPanelActivity activity = start();
		Am2Link am2 = Am2Link.connect();
		// Each row holds the settext line, the preference key, the summary it should show and the
		// value it should hold. For example, "T3 #medium" gives key_motion the summary "Medium"
		// and the value "nav_34".
		String[][] lines = {
			{ "T1 #dpad", "key_emulation", "D-pad", "nav_11" },
			{ "T2 #balanced_perf", "key_mode", "Balanced performance", "nav_22" },
			{ "T3 #medium", "key_motion", "Medium", "nav_34" },
			{ "T4 #fast", "key_tap", "Fast", "nav_46" },
			{ "T5 #1/2 sec", "key_delay", "1/2 sec", "nav_54" },
			{ "T6 #medium", "key_smooth_filter", "Medium", "nav_61" },
			{ "T7 #{slow} (8 / sec)", "key_event_rate", "Slow (8 / sec)", "nav_73" },
			{ "T8 #25%", "key_xscale", "25%", "nav_82" },
			{ "T9 #200%", "key_yscale", "200%", "nav_96" },
			{ "TA #eALT90", "key_rotation", "ALT 90°", "nav_A6" },
			{ "TB #enable", "key_nav_enable", "Enable", "nav_B1" } };
		for (String[] line : lines)
			am2.send("settext " + line[0]);
		am2.settle();
		for (String[] line : lines) {
			ListPreference preference = (ListPreference) activity.findPreference(line[1]);
			assertEquals(line[2], preference.getSummary());
			assertEquals(line[3], preference.getValue());
		}
		// Mirroring settings into the preferences produces no reply.
		assertNull(am2.poll());

		// Clicks list row 2, waits for its choice dialog, then picks entry 4. The reply carries
		// that entry's value, here "#nav_35".
		shadowOf(activity.getListView()).performItemClick(2);
		Am2Link.idle(50);
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choices.getListView()).performItemClick(4);
		assertEquals("#nav_35", am2.next());

		shadowOf(activity).clickMenuItem(1);
		assertEquals("#nav_00", am2.next());
		shadowOf(activity).clickMenuItem(2);
		assertEquals("#cancel", am2.next());
		assertTrue(activity.isFinishing());
		am2.close();
	}

	@Test
	public void backKeyAndScreenOffAnswerCancelAndAnEmptyScreenEndsWithoutAnswer() throws Exception
	{
		GfxNavCPanelActivity activity = start();
		Am2Link am2 = Am2Link.connect();
		// Both the back key and screen-off answer "#cancel". An empty "screen" then finishes the
		// activity with nothing further written.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("#cancel", am2.next());
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals("#cancel", am2.next());
		am2.play("screen");
		assertTrue(activity.isFinishing());
		assertNull(am2.poll());
		am2.close();
	}
}
