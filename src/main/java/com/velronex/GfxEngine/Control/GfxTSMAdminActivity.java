/*
 * Runs an admin screen driven by engine commands. It updates a swipe prompt, enables the Next
 * button, and raises alert dialogs whose title and message can be filled in later through
 * "settext" using "#key" resource lookups. The admin buttons are wired to listener objects, and
 * dialog answers become "#yes", "#no" or "#cancel" commands through injectCommand. onCreate wires
 * the views and ends by releasing the session; a "screen" command with arguments releases it again
 * and disables Next.
 */
package com.velronex.GfxEngine.Control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.velronex.ButtonBar;
import com.velronex.GfxEngine.logging.Logger;
import com.velronex.TrueSuiteMobile.R;

public class GfxTSMAdminActivity extends GfxActivity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
   private TextView swipePromptView  = null;
   private Button cancelButton = null;
   private Button nextButton = null;
   private Button deleteAllButton = null;
   private Button deleteFingersButton = null;
   private Button manageFingersButton = null;
   private TextView helpPromptView = null;
   /**
    * Only the latest dialog is held; building a new one replaces these references without
    * dismissing the previous dialog.
    */
   private AlertDialog.Builder dialogBuilder;
   private AlertDialog alertDialog;

   /**
    * A leading "#" selects a string resource by the key that follows it, e.g. "#copy_cred" gives
    * R.string.copy_cred; unknown keys and plain strings are returned unchanged, including the "#".
    */
   private String localize(String str) {
	   if( str.startsWith("#")) {
		      if( str.substring(1).equals("enroll_only_title")) {
		    	  return getString(R.string.enroll_only_title);
		      } else if( str.substring(1).equals("enroll_only")) {
		    	  return getString(R.string.enroll_only);
		      } else if( str.substring(1).equals("copy_cred_title")) {
		    	  return getString(R.string.copy_cred_title);
		      } else if( str.substring(1).equals("copy_cred")) {
		    	  return getString(R.string.copy_cred);
		      } else if( str.substring(1).equals("swipe_help_query_title")) {
		    	  return getString(R.string.swipe_help_query_title);
		      } else if( str.substring(1).equals("swipe_help_query")) {
		    	  return getString(R.string.swipe_help_query);
		      } else if( str.substring(1).equals("alert_help_title")) {
		    	  return getString(R.string.alert_help_title);
		      } else if( str.substring(1).equals("alert_help_content")) {
		    	  return getString(R.string.alert_help_content);
		      } else if( str.substring(1).equals("app_dbadmin_really_delete_title")) {
		    	  return getString(R.string.app_dbadmin_really_delete_title);
		      } else if( str.substring(1).equals("app_dbadmin_really_delete")) {
		    	  return getString(R.string.app_dbadmin_really_delete);
		      } else {
		    	  return str;
		      }
	   } else {
		   return str;
	   }
   }
   @Override
  public final synchronized void onCommand(String cmd, String args)
  {
  	if ( cmd.equals("show")) {
  		Log.d("TSMAdminActivity", "Handling 'show' target: " + args);
  		if (args.equals("please_swipe")) {
  			swipePromptView.setText(R.string.please_swipe);
  		}
  		if (args.equals("which_finger")) {
  			swipePromptView.setText(R.string.which_finger);
  		}
  		if (args.equals("finger_selection")) {
  			// Next is only enabled here; it is left INVISIBLE as set in onCreate.
  			nextButton.setEnabled(true);
  		}
  	} else if ( cmd.equals("hide")) {
  		Log.d("TSMAdminActivity", "Handling 'hide' target: " + args);
  		if (args.equals("please_swipe")) {
  			swipePromptView.setText("");
  		}
  		if (args.equals("which_finger")) {
  			swipePromptView.setText("");
  		}
  	}else if ( cmd.equals( "alert")) {
  		// An empty "alert" dismisses the current dialog; onCancel injects exactly this to close a
  		// cancelled dialog.
  		if (args.length() == 0) {
  			if (alertDialog != null) alertDialog.dismiss();
  		} else {
  			if (args.equals("app_dbadmin_warning") ) {
	  			// Starts with the placeholder title "Error" and an empty message, which "settext
	  			// alert_title ..." and "settext alert_msg ..." can replace; the buttons answer
	  			// through onClick.
	  			dialogBuilder = new AlertDialog.Builder(this);
	  	        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
	  	        dialogBuilder.setTitle("Error");
	  	        dialogBuilder.setMessage("");
	            dialogBuilder.setPositiveButton(getString(R.string.Button_Yes), this);
	            dialogBuilder.setNegativeButton(getString(R.string.Button_No), this);
	            dialogBuilder.setOnCancelListener(this);
	            alertDialog = dialogBuilder.show();
  			}
  			if (args.equals("app_dbadmin_busy")) {
  				// The busy dialog has no buttons or cancel listener, so only a later empty "alert"
  				// command or onStop closes it.
  				dialogBuilder = new AlertDialog.Builder(this);
  	  	        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
  	  	        dialogBuilder.setTitle(R.string.app_dbadmin_deleting);
  	  	        dialogBuilder.setMessage(R.string.app_dbadmin_waiting);
  	            alertDialog = dialogBuilder.show();
  			}
  			if (args.equals("prompt_ok_cancel")) {
  				dialogBuilder = new AlertDialog.Builder(this);
  	  	        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
  	  	        dialogBuilder.setTitle("Error");
  	  	        dialogBuilder.setMessage("");
  	            dialogBuilder.setPositiveButton(getString(android.R.string.ok), this);
  	            dialogBuilder.setNegativeButton(getString(android.R.string.cancel), this);
  	            dialogBuilder.setOnCancelListener(this);
  	            alertDialog = dialogBuilder.show();
  			}
  			if (args.equals("help")) {
  				dialogBuilder = new AlertDialog.Builder(this);
  	  	        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
  	  	        dialogBuilder.setTitle(localize("#" + "alert_help_title"));
  	  	        dialogBuilder.setMessage(localize("#" + "alert_help_content"));
  	            // OK is registered as the negative button, so pressing it injects "#no".
  	            dialogBuilder.setNegativeButton(getString(android.R.string.ok), this);
  	            alertDialog = dialogBuilder.show();
  			}
  		}
  				
  	} else if (cmd.equals("settext") ) {
  			Log.d("TSMAdminActivity", "Handling 'SetText' args: " + args);
  		if( args.length() != 0) {
  	  	    // e.g. "settext alert_title #copy_cred_title" retitles the open dialog with that
  	  	    // resource; nothing happens when no dialog exists.
  	  	    CommandParser cp = new CommandParser(args);
  	  		String command = cp.getName();
  			if( command.equals("alert_title") && alertDialog != null) {
  	  		  alertDialog.setTitle(localize(cp.getArgs()));
  			}
  			if( command.equals("alert_msg") && alertDialog != null) {
  				alertDialog.setMessage(localize(cp.getArgs()));
  			}
  		}
  	} else if (cmd.equals("screen") && args.length() > 0) {
      	// The session is released and Next is disabled whenever a "screen" command carries
      	// arguments.
      	getSession().release();
      	nextButton.setEnabled(false);
  	} else {
  		super.onCommand(cmd, args);
  	}
  }
  @Override
  public void onCancel(DialogInterface dialog) {
      // "#cancel" reaches the engine first, and the empty "alert" then dismisses the dialog
      // through the alert branch.
      injectCommand("#cancel");
      injectCommand("alert");
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
		if(DialogInterface.BUTTON_NEGATIVE == which) {
			injectCommand("#no");
		}
		if(DialogInterface.BUTTON_POSITIVE == which) {
			injectCommand("#yes");
		}
 }
   
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      Logger.logInfo("TSMAdminActivity", "TSMAdminActivity started.");
      super.onCreate( savedInstanceState);
      setContentView(R.layout.tsmadmin_activity);
    	deleteAllButton = (Button) findViewById(R.id.bt_delete_all);
    	deleteFingersButton = (Button) findViewById(R.id.bt_delete_fingers);
    	manageFingersButton = (Button) findViewById(R.id.bt_manage_fingers);
    	swipePromptView = (TextView) findViewById(R.id.swipe_prompt);
    	swipePromptView.setText(R.string.app_dbadmin_app_title);
    	helpPromptView = (TextView) findViewById(R.id.help_prompt);
    	helpPromptView.setText(R.string.help_prompts);
    	helpPromptView.setVisibility(TextView.INVISIBLE);
    	ButtonBar buttonBar = (ButtonBar) findViewById(R.id.buttonBar);
    	// Without a button bar, cancelButton and nextButton stay null, and the show, screen and
    	// listener paths that use them are then not safe to reach.
    	if (buttonBar != null)
    	{
    		cancelButton = buttonBar.getSkipButton();
    		nextButton = buttonBar.getNextButton();
    		cancelButton.setText(android.R.string.cancel);	    	
    		cancelButton.setFocusable(false);
    		nextButton.setText(R.string.Button_Next);
    		nextButton.setFocusable(false);
    		nextButton.setEnabled(false);
    		nextButton.setVisibility(Button.INVISIBLE);
    	}
    	
    	if (cancelButton != null)
    		cancelButton.setOnClickListener(new TSMAdminCancelListener(this));

    	if (deleteAllButton != null) 
    		deleteAllButton.setOnClickListener(new TSMAdminDeleteListener(this));
    	if (deleteFingersButton != null)
    		deleteFingersButton.setOnClickListener(new TSMAdminDeleteFingersListener(this));
    	if (manageFingersButton != null)
    		manageFingersButton.setOnClickListener(new TSMAdminManageListener(this));
    	// The session is released only after all buttons and listeners are wired.
    	getSession().release();
  }

  @Override
  protected void onStop() {
	  super.onStop();
	  // A dialog left open is dismissed when the activity stops.
	  if ( this.alertDialog != null ) alertDialog.dismiss();
  }
}
