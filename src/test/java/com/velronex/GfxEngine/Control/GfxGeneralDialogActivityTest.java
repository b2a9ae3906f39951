/*
 * Builds the dialog as am2server does: set lines give its title, content, up to three buttons with
 * a label and a response, and the default response, and each "show dialog" then builds an
 * AlertDialog whose buttons and cancel send their response back. As asserted, a "#" text is shown
 * as its string resource, and a plain label with "@" before it.
 */
package com.velronex.GfxEngine.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J16: am2server builds a dialog line by line; its buttons and its cancel answer. */
@RunWith(RobolectricTestRunner.class)
public class GfxGeneralDialogActivityTest
{
	private static ActivityController<GfxGeneralDialogActivity> start()
	{
		return Robolectric.buildActivity(GfxGeneralDialogActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GfxGeneralDialogActivity.class)).setup();
	}

	/**
	 * play settles, so every set line sent before it has been taken first.
	 */
	private static AlertDialog show(Am2Link am2) throws Exception
	{
		am2.play("show dialog");
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void buttonsAnswerTheirResponsesCancelTheDefaultAndAnEmptyScreenNothing() throws Exception
	{
		ActivityController<GfxGeneralDialogActivity> screen = start();
		Am2Link am2 = Am2Link.connect();
		am2.send("set title #app_dbadmin_really_delete_title");
		am2.send("set content #app_dbadmin_really_delete");
		am2.send("set left-button #yes #yes");
		am2.send("set middle-button Later #later");
		am2.send("set right-button #no #no");
		am2.send("set default-response #no");
		AlertDialog dialog = show(am2);
		assertEquals("Delete all fingerprints", shadowOf(dialog).getTitle().toString());
		assertEquals("Really delete all stored fingerprints?", shadowOf(dialog).getMessage().toString());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("@Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("#yes", am2.next());
		// Each show builds a new dialog from the same settings.
		show(am2).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals("#later", am2.next());
		show(am2).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("#no", am2.next());
		// Cancelling answers the default response.
		show(am2).cancel();
		assertEquals("#no", am2.next());

		am2.play("show busy-indicator");
		ProgressDialog busy = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(busy.isShowing());
		am2.play("hide busy-indicator");
		assertFalse(busy.isShowing());

		// A screen line while the dialog shows finishes the activity, and tearing it down sends no
		// answer.
		show(am2);
		am2.play("screen");
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		assertNull(am2.poll());
		am2.close();
	}

	@Test
	public void withoutSettingsTheDialogCancelsWithCancelAndIncompleteButtonsAreLeftOut() throws Exception
	{
		ActivityController<GfxGeneralDialogActivity> screen = start();
		Am2Link am2 = Am2Link.connect();
		// A button line with no response is left out, its button GONE.
		am2.send("set left-button #yes");
		// With an empty default response, cancel answers "#cancel"; with no title set, the title
		// is "Unnamed Dialog".
		am2.send("set default-response");
		AlertDialog dialog = show(am2);
		assertEquals("Unnamed Dialog", shadowOf(dialog).getTitle().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.cancel();
		assertEquals("#cancel", am2.next());
		am2.play("screen");
		screen.pause().stop().destroy();
		am2.close();
	}
}
