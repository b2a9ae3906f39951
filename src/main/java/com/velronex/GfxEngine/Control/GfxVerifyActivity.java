/*
 * Runs the swipe-verify dialog from engine commands. "show please_swipe" opens a single dialog and
 * starts a 30 second timeout, swipe failure ids raise toasts, and an empty screen command closes
 * the dialog. Cancel, timeout and the cancel button report back through injectCommand, and the
 * finished flag keeps that ending from being reported twice.
 */
package com.velronex.GfxEngine.Control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velronex.GfxEngine.logging.Logger;
import com.velronex.TrueSuiteMobile.R;

import java.util.Timer;

public class GfxVerifyActivity extends GfxActivity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
{
	/**
	 * Built once in onCreate. onCommand edits it later, but the changes only reach dialogs shown
	 * after the edit.
	 */
	private AlertDialog.Builder dialogBuilder = null;
	AlertDialog verifyDialog = null;

	private boolean finished = false;
	/**
	 * Set by VerifyTimeoutTask before it cancels the dialog, so onCancel reports #timeout instead
	 * of #cancel.
	 */
	boolean timedOut = false;
	/**
	 * Marks that a specific failure toast was shown, so a following swipe_bad adds no generic one.
	 */
	private boolean swipeFailed = false;
	private Timer timeoutTimer = null;

	@Override
	public final synchronized void onCommand(String command, String data)
	{

		if (command.equals("show")) {	// show <id>
			if (data.equals("please_swipe")) {
				swipeFailed = false;
				// Reuses a dialog that is already open; a repeated please_swipe only restarts the
				// timer.
				if (verifyDialog == null) {
					verifyDialog = dialogBuilder.show();
				}

				if (timeoutTimer != null)
					timeoutTimer.cancel();
				// Each prompt gets a new Timer, and the old one is cancelled so only the latest
				// 30000 ms deadline can fire.
				timeoutTimer = new Timer();
				timeoutTimer.schedule(new VerifyTimeoutTask(this), 30000L);
			}

			else if (data.equals("swipe_too_fast")) {
				swipeFailed = true;
				showToastResource(R.string.swipe_too_fast);
			}
			else if (data.equals("swipe_too_slow")) {
				swipeFailed = true;
				showToastResource(R.string.swipe_too_slow);
			}
			else if (data.equals("swipe_too_short")) {
				swipeFailed = true;
				showToastResource(R.string.swipe_too_short);
			}
			else if (data.equals("swipe_too_skewed")) {
				swipeFailed = true;
				showToastResource(R.string.swipe_too_skewed);
			}
			else if (data.equals("swipe_too_far_left")) {
				swipeFailed = true;
				showToastResource(R.string.swipe_too_far_left);
			}
			else if (data.equals("swipe_too_far_right")) {
				swipeFailed = true;
				showToastResource(R.string.swipe_too_far_right);
			}
			else if (data.equals("swipe_bad")) {
				if (!swipeFailed)
					showToastResource(R.string.unlock_device_failed);
			}
		}

		else if (command.equals("hide")) {	// hide <id>
			if (data.equals("please_swipe")) {
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
					timeoutTimer = null;
				}
			}
		}

		else if (command.equals("screen") && (data == null || data.length() == 0)) {	// screen <id>
			// finished is set before onCancel is called, so closing here injects nothing; dismiss
			// does not trigger the cancel listener.
			finished = true;
			if (verifyDialog != null)
				verifyDialog.dismiss();
			onCancel(null);
		}
		else {
			if (command.equals("screen") && data.equals("get-capture"))
				dialogBuilder.setMessage(R.string.verify_swipe_prompt);

			if (command.equals("settext")) {	// settext <id> arg(s)
				// For example, "appname  Unlock " splits into tag appname and text Unlock, which
				// maps to the localized title. Data with no space is ignored.
				String contents = data.trim();
				int index = contents.indexOf(' ');
				if (index >= 0) {
					String tag = contents.substring(0, index);
					String text = contents.substring(index + 1).trim();
					if (tag.equals("appname"))
					{
						if (text.equals("Unlock"))
							dialogBuilder.setTitle(R.string.unlock_dialog_title);
						else
							dialogBuilder.setTitle(text);
					}
				}
			}
			else {
				super.onCommand(command, data);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		Logger.logWarning("GfxVerifyActivity", "onCancel() called.");
		// Clearing verifyDialog lets the next please_swipe show a new dialog, and stops the timeout
		// task cancelling this one.
		verifyDialog = null;
		// Once finished, later cancels, such as the one from onDestroy, send nothing.
		if (!finished) {
			if (timedOut)
				injectCommand("#timeout");
			else
				injectCommand("#cancel");
		}
		finished = true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Logger.logWarning("GfxVerifyActivity", "onClick() called.");
		// Clearing the reference makes a pending VerifyTimeoutTask do nothing.
		verifyDialog = null;
		injectCommand("#cancel");
		finished = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Security Dialog");
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dialogBuilder.setMessage(R.string.get_app_secret_prompt);
		// The positive button carries the platform Cancel label and is handled by onClick.
		dialogBuilder.setPositiveButton(android.R.string.cancel, this);
		dialogBuilder.setOnCancelListener(this);

		getSession().release();
	}

	@Override
	public void onDestroy()
	{
		// cancel triggers onCancel, which reports #cancel or #timeout unless the session has
		// already finished.
		if (verifyDialog != null)
			verifyDialog.cancel();

		super.onDestroy();
	}
}
