/*
 * Checks the sensor-test screen: am2server shows and fills twelve parameter and result fields, the
 * app title and the result line. Menu item 1 answers "#cancel" and finishes the screen only after
 * results have been shown. Each field starts invisible until a "show" names it.
 */
package com.velronex.GfxEngine.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velronex.TrueSuiteMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15: am2server shows the sensor test's parameters and results; OK answers only once results show. */
@RunWith(RobolectricTestRunner.class)
public class GfxSensorTestActivityTest
{
	@Test
	public void showsEachParameterAndResultAndOkAnswersCancelOnceResultsShow() throws Exception
	{
		GfxSensorTestActivity activity = Robolectric.buildActivity(GfxSensorTestActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GfxSensorTestActivity.class)).setup().get();
		Am2Link am2 = Am2Link.connect();

		// Before any result shows, menu item 1 writes nothing and leaves the screen open.
		shadowOf(activity).clickMenuItem(1);
		assertNull(am2.poll());
		assertFalse(activity.isFinishing());

		// targets and ids pair by index: "param1" drives R.id.para1, "resultvalue4" drives
		// R.id.result4value, and so on.
		String[] targets = { "param1", "paramvalue1", "param2", "paramvalue2", "result1", "resultvalue1",
				"result2", "resultvalue2", "result3", "resultvalue3", "result4", "resultvalue4" };
		int[] ids = { R.id.para1, R.id.para1value, R.id.para2, R.id.para2value, R.id.result1, R.id.result1value,
				R.id.result2, R.id.result2value, R.id.result3, R.id.result3value, R.id.result4, R.id.result4value };
		for (int i = 0; i < ids.length; i++) {
			TextView view = (TextView) activity.findViewById(ids[i]);
			assertEquals(View.INVISIBLE, view.getVisibility());
			// send writes the show line without settling, and the play that follows settles both
			// lines before the asserts.
			am2.send("show " + targets[i]);
			am2.play("settext " + targets[i] + " text of " + targets[i]);
			assertEquals(targets[i], View.VISIBLE, view.getVisibility());
			assertEquals("text of " + targets[i], view.getText().toString());
		}
		am2.send("settext appname Sensor Test");
		// please_wait puts "Please wait..." into the result view, and a later "settext results"
		// replaces it.
		am2.play("show please_wait");
		assertEquals("Sensor Test", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
		TextView result = (TextView) activity.findViewById(R.id.resultvalue);
		assertEquals("Please wait...", result.getText().toString());
		am2.play("settext results PASS");
		assertEquals("PASS", result.getText().toString());

		// Once results are showing, the same menu item answers "#cancel" and finishes the
		// activity.
		shadowOf(activity).clickMenuItem(1);
		assertEquals("#cancel", am2.next());
		assertTrue(activity.isFinishing());
		am2.play("screen");
		am2.close();
	}
}
