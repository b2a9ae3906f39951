/*
 * Builds and shows a platform alert dialog, and a busy indicator, from text commands. The set
 * commands fill in the builder's title, message, up to three buttons each with its own response,
 * and the response sent on cancel. The show dialog command then creates the dialog from whatever
 * the builder holds, so set commands must come first. Showing and hiding the busy indicator is
 * handed to tasks run on the UI thread. Cancelling the dialog injects defaultResponse at most
 * once, guarded by cancelled, and any command not handled here goes to GfxActivity.
 */
package com.velronex.GfxEngine.Control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velronex.GfxEngine.logging.Logger;
import com.velronex.TrueSuiteMobile.R;

import java.util.Timer;

public class GfxGeneralDialogActivity extends GfxActivity implements DialogInterface.OnCancelListener 
{
    private final static String CN = "GfxGeneralDialogActivity";
    private AlertDialog.Builder dialogBuilder = null;
    ProgressDialog busyDialog = null;
    /**
     * Sent when the dialog is cancelled rather than answered; a set default-response command
     * replaces it.
     */
    private String defaultResponse = "#cancel";
    private AlertDialog alertDialog = null;
    private Timer timer = null;
    /**
     * Once true, cancelling injects nothing. It is set by the first cancel and by an empty screen
     * command, and nothing here resets it.
     */
    private boolean cancelled = false;
    
    
    /**This method will return a localized string for some special tokens sent from 
     * AM2 Server. Any other string is returned prefixed with '@'.
     * @return the localised string.
     */
	private String localize(final String token)
	{
		if (token.equals("#yes"))
		{
			return getString(R.string.Button_Yes);
		}
		else if (token.equals("#no"))
		{
			return getString(R.string.Button_No);
		}
		else if (token.equals("#app_dbadmin_really_delete_title"))
		{
			return getString(R.string.app_dbadmin_really_delete_title);
		}
		else if (token.equals("#app_dbadmin_really_delete"))
		{
			return getString(R.string.app_dbadmin_really_delete);
		}
		else
		{
			// For example, "#yes" gives the localized Yes label, while "Delete" gives "@Delete".
			return "@"+token;
		}
	}

	@Override
	public final synchronized void onCommand(String name, String args)
	{
		if (name.equals("show"))
		{
			if (args.equals("dialog"))
			{
				// The dialog reflects the builder as it is at this moment; later set commands do
				// not change a dialog that is already shown.
				this.alertDialog = dialogBuilder.show();
			}
			else if (args.equals("busy-indicator"))
			{
				// Busy-dialog changes are posted to the UI thread, because dialogs must be shown
				// and dismissed there.
				if (this.busyDialog == null)
				{
					runOnUiThread(new GeneralDialogShowTask(this));
				}
			}
		}
		else if (name.equals("hide"))
		{
			if (args.equals("busy-indicator"))
			{
				if (this.busyDialog != null)
				{
					runOnUiThread(new GeneralDialogDismissTask(this));
				}
			}
		}
		else if (name.equals("set"))
		{
			// Arguments are split on single spaces, so each value is one word. For example, "title
			// #yes" sets the title to the Yes label, and "left-button #yes #ok" labels the
			// positive button Yes with the response "#ok".
			String[] parts = args.split(" ");
			if (parts[0].equals("title"))
			{
				dialogBuilder.setTitle(localize(parts[1]));
			}
			else if (parts[0].equals("content"))
			{
				dialogBuilder.setMessage(localize(parts[1]));
			}
			else if (parts[0].equals("left-button"))
			{
				// Button settings need exactly three words: the key, the label token and the
				// response.
				if (parts.length != 3)
				{
					Logger.logError(CN, "Invalid left-button parameter set.");
				}
				else
				{
					String response = parts[2];
					if (response == null)
					{
						Logger.logError(CN, "Cannot use an empty response for left-button!");
					}
					else
					{
						dialogBuilder.setPositiveButton(localize(parts[1]), 
								new GeneralDialogPositiveAction(this, response));
					}
				}
			}
			else if (parts[0].equals("right-button"))
			{
				if (parts.length != 3)
				{
					Logger.logError(CN, "Invalid right-button parameter set.");
				}
				else
				{
					String response = parts[2];
					if (response == null)
					{
						Logger.logError(CN, "Cannot use an empty response for right-button!");
					}
					else
					{
						dialogBuilder.setNegativeButton(localize(parts[1]), 
								new GeneralDialogNegativeAction(this, response));
					}
				}
			}
			else if (parts[0].equals("middle-button"))
			{
				if (parts.length != 3)
				{
					Logger.logError(CN, "Invalid middle-button parameter set.");
				}
				else
				{
					String response = parts[2];
					if (response == null)
					{
						Logger.logError(CN, "Cannot use an empty response for middle-button!");
					}
					else
					{
						dialogBuilder.setNeutralButton(localize(parts[1]), 
								new GeneralDialogNeutralAction(this, response));
					}
				}
			}
			else if (parts[0].equals("default-response"))
			{
				// default-response takes exactly one word after the key.
				if (parts.length != 2)
				{
					Logger.logError(CN, "Invalid default-response parameter set.");}
				else
				{
					defaultResponse = parts[1];
				}
			}
		}
		else if (name.equals("screen") && (args == null || args.length() == 0))
		{
			// cancelled is set before onCancel(null), so no default response is injected. The call
			// clears alertDialog only when none is held, since null matches only a null field.
			cancelled = true;
			this.onCancel(null);
		}
		else
		{
			super.onCommand(name, args);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Only the cancellation of the dialog currently held counts; other cancellations are
		// ignored.
		if (dialog == alertDialog)
		{
			alertDialog = null;
			if (!cancelled)
			{
				injectCommand(defaultResponse);
			}
			cancelled = true;
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle) 
	{
		super.onCreate(paramBundle);
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Unnamed Dialog");
		dialogBuilder.setMessage("This dialog has not received its content!");
		// The placeholder title and message show if show dialog arrives before any set commands;
		// the listener routes cancellations to onCancel.
		dialogBuilder.setOnCancelListener(this);
		// The session is released only once the builder exists.
		getSession().release();
	}

	@Override
	public void onDestroy()
	{
		if (this.alertDialog != null)
		{
			// Cancelling here triggers onCancel, which injects the default response if the dialog
			// has not already been cancelled.
			alertDialog.cancel();
		}
		if (this.busyDialog != null)
		{
			busyDialog.dismiss();
		}
		super.onDestroy();
	}
}
