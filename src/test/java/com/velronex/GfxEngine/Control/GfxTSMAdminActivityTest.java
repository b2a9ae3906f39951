/*
 * Checks the database-admin screen: its three action buttons, its yes/no alerts and its skip
 * button each write one reply line to am2server. Skip answers "#cancel" and then finishes the
 * activity. The activity is destroyed in finally so a failed assertion still frees its socket for
 * other tests.
 */
package com.velronex.GfxEngine.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.velronex.ButtonBar;
import com.velronex.TrueSuiteMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14: the database-admin screen, driven over its GfxServer socket as am2server drives it. */
@RunWith(RobolectricTestRunner.class)
public class GfxTSMAdminActivityTest
{
	@Test
	public void dbadminScreenAnswersItsButtonsAndAlertsAndEndsOnCancel() throws Exception
	{
		ActivityController<GfxTSMAdminActivity> controller =
				Robolectric.buildActivity(GfxTSMAdminActivity.class).setup();
		GfxTSMAdminActivity activity = controller.get();
		try (Am2Link am2 = Am2Link.connect()) {
			am2.play("screen dbadmin");
			am2.play("show which_finger");
			assertEquals(activity.getString(R.string.which_finger),
					((TextView) activity.findViewById(R.id.swipe_prompt)).getText().toString());

			// Each button writes its own reply: delete all gives "#delete", delete fingers gives
			// "#delete-fingers" and manage gives "#manage".
			activity.findViewById(R.id.bt_delete_all).performClick();
			assertEquals("#delete", am2.next());
			activity.findViewById(R.id.bt_delete_fingers).performClick();
			assertEquals("#delete-fingers", am2.next());
			activity.findViewById(R.id.bt_manage_fingers).performClick();
			assertEquals("#manage", am2.next());

			am2.play("alert app_dbadmin_warning");
			// The positive button answers "#yes" and the negative button "#no".
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("#yes", am2.next());
			am2.play("alert app_dbadmin_warning");
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertEquals("#no", am2.next());

			((ButtonBar) activity.findViewById(R.id.buttonBar)).getSkipButton().performClick();
			assertEquals("#cancel", am2.next());
			// The reply comes before the finish, so a short idle runs the finish before it is
			// checked.
			Am2Link.idle(100);
			assertTrue(activity.isFinishing());
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
