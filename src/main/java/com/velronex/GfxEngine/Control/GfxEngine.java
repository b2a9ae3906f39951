/*
 * Hosts a WebView whose asset HTML pages are driven by text commands: onCommand maps each command
 * name either to a page load or to a call into the page's script functions, with the arguments for
 * named script functions quoted by jsString. Menu titles and their command strings arrive through
 * addmenu, pass through the handler as message 15 into menuRegistry, and are rebuilt into the
 * options menu each time it opens. Picking a menu item sends its commands back through the bridge.
 * Key presses are also turned into #-prefixed commands, except digits, which collect in
 * digitBuffer until they end in an emergency number. Handler messages also make the page visible
 * and drive the progress bar.
 */
package com.velronex.GfxEngine.Control;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velronex.ButtonBar;
import com.velronex.GfxEngine.logging.Logger;
import com.velronex.TrueSuiteMobile.R;

import java.util.List;

public class GfxEngine extends GfxActivity
{
	private final static String CN = "GfxEngine";

	/**
	 * Stays invisible after onCreate until message 2 arrives; an empty screen command hides it
	 * again.
	 */
	private WebView webView;
	private final LoadProgressClient chromeClient = new LoadProgressClient(this);
	private JSEngineBridge bridge;
	/**
	 * Set by each non-empty screen command to the asset page that is loaded and handed to the
	 * bridge.
	 */
	private String currentUrl;

	/**
	 * Holds title/command pairs added by message 15 and emptied by message 16; the options menu is
	 * built from it on each opening, and selections are looked up in it.
	 */
	private final MenuRegistry menuRegistry = new MenuRegistry();

	private ProgressBar progressBar;
	private ButtonBar buttonBar;

	// digits typed so far, checked for an emergency number
	private final StringBuffer digitBuffer = new StringBuffer();
	/**
	 * Set once a digit sequence matches an emergency number; while it is set, onKeyDown skips all
	 * command mapping, and only onOptionsItemSelected clears it.
	 */
	private boolean emergencyMode = false;

	// this function is used to check if the numbers we receive from 
	// digitBuffer is some kind of emergency number
	private boolean containsEmergencyNumber(final StringBuffer digitBuffer)
	{
		// Suffixes are tried longest first, from the whole buffer down to its last digit, and the
		// first match wins. For "12911", if the platform accepts neither "12911" nor "2911", i = 2
		// gives "911", delete(0, 2) trims the buffer to "911", and true is returned.
		boolean isEmergency = false;
		for (int i = 0; i < digitBuffer.length(); i++)
		{
			// search for the matching emergency number from the tail of the string buffer
			String str = digitBuffer.substring(i);
			
			if (PhoneNumberUtils.isEmergencyNumber(str) || str.equals("911"))
			{
				// only the matching number is kept, for the dialer
				digitBuffer.delete(0, i);
				isEmergency = true;
				break;
			}

		}

		return isEmergency;

	}

	// a JS string literal of a value from am2server: quotes and backslashes are escaped, and so is
	// %, as a javascript: URL may be percent-decoded before it runs
	private static String jsString(final String value)
	{
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again: a'b\ becomes 'a\'b\\'.
		return "'" + value.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25") + "'";
	}

	private void loadUrl(String url)
	{
		webView.loadUrl(url);
	}

	public final void onPageLoaded()
	{
		webView.loadUrl("javascript:main()");
		webView.loadUrl("javascript:InstallScreenMenus()");
		webView.loadUrl("javascript:AdjustManagedElements()");
	}

	@Override
	protected final void handleOtherMessage(Message msg) 
	{
		switch (msg.what)
		{
		case 2:
		{
			webView.setVisibility(View.VISIBLE);
			break;
		}
		case 15:
		{
			final KeyValuePair menuItem = (KeyValuePair)msg.obj;
			menuRegistry.add(menuItem);
			// A title of "no" opens the options menu as soon as it is registered, so the menu
			// lists every pair added up to that point.
			if (menuItem.getKey().equals("no"))
			{
				openOptionsMenu();
			} 
			break;
		}
		case 16:
		{
			menuRegistry.clear();
	        break;
		}
		case 17:
		{
			// open the options panel as if the menu key had been pressed
			getWindow().openPanel(Window.FEATURE_OPTIONS_PANEL,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			break;
		}
		case 19:
		{	
			// The layout may have no progress bar, in which case messages 19 to 21 do nothing;
			// message 19 carries the progress as an Integer in obj.
			if(progressBar != null)
				progressBar.setProgress(((Integer) msg.obj).intValue());

			break;
		}
		case 20:
		{
			if(progressBar != null)
				progressBar.setVisibility(View.VISIBLE);

			break;
		}
		case 21:
		{
			if(progressBar != null)
				progressBar.setVisibility(View.INVISIBLE);	

			break;
		}
		}
	}

	/**
	 * Synchronized so that commands from different threads are applied one at a time. Unknown
	 * names are only logged, and several known names are accepted with no effect.
	 */
	@Override
	public final synchronized void onCommand(final String name, final String args)
	{
		Logger.logInfo(CN, "Handling command: "+name+" "+args);

		if (name.equals("alert"))
		{
			final String alertjs = "GfxShowAlert(" + jsString(args) + ")";
			Logger.logInfo(CN, "alertjs:" + alertjs);

			// Failures from loading the script URL are logged and swallowed, so command handling
			// continues.
			try
			{
				loadUrl("javascript:" + alertjs);
			} catch (Exception e)
			{
				Logger.logInfo(CN, "Exception at running JS");
			}
		}

		else if (name.equals("screen"))
		{
			final String screen = args.trim();
			// An empty screen name hides the page and releases the session instead of loading
			// anything.
			if (screen.equals(""))
			{
				webView.setVisibility(View.INVISIBLE);
				getSession().release();
			}
			else
			{
				Logger.logInfo(CN, "Showing screen: "+screen);
				final WebView view = webView;
				view.getSettings().setJavaScriptEnabled(true); // web-kit rendering engine 
				// The bridge is exposed to page script as gfxengine, and these settings are
				// reapplied on every screen change.
				view.addJavascriptInterface(bridge, "gfxengine");
				view.setWebChromeClient(chromeClient);

				currentUrl = "";

				if (screen.equals("copy-credential"))
				{
					currentUrl = "file:///android_asset/html/capture.html" 
							+ "?mode=copy-credential";
				} else if (screen.equals("delete-credential"))
				{
					currentUrl = "file:///android_asset/html/capture.html"
							+ "?mode=delete-credential";
				} else if (screen.equals("waiting-screen"))
				{
					currentUrl = "file:///android_asset/html/wait.html";
				} else if (screen.equals("main"))
				{
					currentUrl = "file:///android_asset/html/main.html";
				} else
				{
					// Any other name loads the error page with the screen name as its query; for
					// example, screen "setup" loads error.html?screen=setup.
					currentUrl = "file:///android_asset/html/error.html" 
							+ "?screen=" + screen;
					Logger.logInfo(CN, "*** screen '"+screen+"' unknown!");
				}
				bridge.setText(currentUrl);

				// clearView drops the previous page's content before the new URL loads.
				webView.clearView();
				loadUrl(currentUrl);
			}
		}

		else if (name.equals("configure"))
		{
			Logger.logInfo(CN, "Configure command received, ignore it in current status");
		}

		// the following commands, except addmenu, are accepted but not handled
		else if (name.equals("enum"))
		{
		}

		else if (name.equals("addmenu")) 
		{
			// addmenu <title> <commands>
			CommandParser p = new CommandParser(args);
			// The pair is posted to the handler rather than added here, so the registry and the
			// menu are changed only from handleOtherMessage.
			handler.obtainMessage(15, new KeyValuePair(p.getName(), p.getArgs())).sendToTarget();
		}

		else if (name.equals("hide"))
		{
			String msg = "javascript:HideElement(" + jsString(args) + ")";
			Logger.logInfo(CN, "JS: " + msg);
			loadUrl(msg);
		}

		else if (name.equals("show"))
		{
			Logger.logInfo(CN, "Showing: "+args);
			loadUrl("javascript:ShowElement(" + jsString(args) + ")");
		}

		else if (name.equals("highlight") || name.equals("unhighlight"))
		{
		}

		else if (name.equals("move"))
		{
			Logger.logInfo(CN, "Move: " + args);
			CommandParser p = new CommandParser(args);
			String control = p.getName();
			String dir = p.getArgs();

			// Both the control name and the direction must be non-empty; otherwise the move is
			// dropped silently.
			if (control.length() > 0  && dir.length() > 0 )
			{
				loadUrl("javascript:MoveElement(" + jsString(control) + ", " + jsString(dir) + ")");
			}
		}

		else if (name.equals("push"))
		{
		}

		else if (name.equals("fade"))
		{
		}

		else if (name.equals("advance"))
		{
		}

		else if (name.equals("reset"))
		{
		}

		else if (name.equals("settext"))
		{
			CommandParser p = new CommandParser(args);
			String id = p.getName();
			String text = p.getArgs();
			
			String js = "javascript:SetText(" + jsString(id) + ", " + jsString(text) + ")" ;
			Logger.logInfo(CN, "settext js:" + js);

			loadUrl(js);
		}

		else if (name.equals("setframe"))
		{
			CommandParser p = new CommandParser(args);
			String control = p.getName();
			String frame = p.getArgs().trim();
			// The remaining arguments are parsed a second time and only the name part is passed,
			// so anything the parser leaves after the frame number is not used.
			CommandParser p1 = new CommandParser(frame);
			String frameNumber = p1.getName();
			loadUrl("javascript:SetFrame(" + jsString(control) + ", " + jsString(frameNumber) + ")");
		}

		else if (name.equals("set"))
		{
			CommandParser p = new CommandParser(args);
			String id = p.getName();
			String value = p.getArgs().trim();
			// As with setframe, only the first part of the value is sent to the page.
			CommandParser p1 = new CommandParser(value);
			String v = p1.getName();
			loadUrl("javascript:SetValue(" + jsString(id) + ", " + jsString(v) + ")");
		}

		else if (name.equals("update"))
		{
		}

		else if (name.equals("stop"))
		{
		}

		else if (name.equals("eval"))
		{
			// Unlike the other commands, args is not quoted and runs as script text exactly as
			// given.
			loadUrl("javascript:" + args);
		} 
		else if(name.equals("emergency"))
		{
			Logger.logInfo(CN, "***  at the start of dial emergency");
			// containsEmergencyNumber has already trimmed digitBuffer to the matched number, so
			// the dialer opens with just that number. ACTION_DIAL fills in the dialer without
			// placing the call, and the buffer is emptied afterwards.
			Uri phoneUri = Uri.parse("tel://" + digitBuffer.toString());
			startActivity(new Intent(Intent.ACTION_DIAL, phoneUri));
			digitBuffer.delete(0, digitBuffer.length());
			Logger.logInfo(CN, "***  at the end of dial emergency");
		}
		else
		{
			Logger.logInfo(CN, "Unknow command: "+name);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) 
	{
		Logger.logInfo(CN, "on configuration changed");

		// The page layout is re-adjusted for the new configuration before the superclass handles
		// the change.
		webView.loadUrl("javascript:AdjustManagedElements()");

		super.onConfigurationChanged(paramConfiguration);
	}

	@Override 
	protected void onCreate(Bundle paramBundle)
	{
		Logger.logInfo(CN, " *** in GfxEngine's onCreate()");
		super.onCreate(paramBundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);	// must before setContentView()

		setContentView(R.layout.main);

		webView = (WebView)findViewById(R.id.mainView);
		
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setFocusable(false);
		// A black empty page is loaded and kept hidden until a screen command and message 2 show
		// real content.
		webView.loadData("<html><body bgcolor='black'/></html>", "text/html", "utf-8");
		webView.setVisibility(View.INVISIBLE);

		// The bridge is built here, before any screen command registers it with the page.
		bridge = new JSEngineBridge(handler, this);

		// The progress bar and button bar are optional in the layout, and each starts hidden when
		// present.
		progressBar = (ProgressBar)findViewById(R.id.progressBar);

		if(progressBar  != null)
		{
			progressBar.setVisibility(View.INVISIBLE);
		}

		buttonBar = (ButtonBar)findViewById(R.id.buttonBar);

		if(buttonBar != null)
		{
			buttonBar.setVisibility(View.INVISIBLE);
		}

		// takeKeyEvents is repeated in onStart and onResume so that the activity keeps receiving
		// key events.
		takeKeyEvents(true);	// get all key events
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning true lets the menu show; its items are filled in by onPrepareOptionsMenu on
		// each opening.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Logger.logInfo(CN, "******    in GfxEngine.java,  keycode = " + keyCode);

		//if emergency mode has been activated, we will not try to catch the command key.
		if(emergencyMode)
		{
			return super.onKeyDown(keyCode, event);
		}
		// if we are in the normal mode, we will keep check if  
		// the input will become emergency number
		else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
		{
			Logger.logInfo(CN, "***  the digital key is: " + (keyCode - KeyEvent.KEYCODE_0));
			// The whole buffer is checked after every digit, so a match is found as soon as the
			// number is complete.
			digitBuffer.append(keyCode - KeyEvent.KEYCODE_0);
						                   
			//check if we have a emergency call
			if(containsEmergencyNumber(digitBuffer) == true)
			{
				Logger.logInfo(CN, "***  the emergency number is: " + digitBuffer.toString());
				
				// we will change into emergency mode.
				emergencyMode = true;

				// set the value in index.js
				loadUrl("javascript: DialEmergency()");
			}

			// Digits still reach the superclass whether or not they matched.
			return super.onKeyDown(keyCode, event);
		}

		// any other key resets the digit buffer
		digitBuffer.delete(0, digitBuffer.length());

		// map navigation keys to engine commands
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK: {
			bridge.inject("#cancel");
			return true;	// GfxActivity.onKeyDown would answer #cancel again
		}

		case KeyEvent.KEYCODE_DPAD_DOWN: {
			bridge.inject("#down");
			break;
		}

		case KeyEvent.KEYCODE_DPAD_LEFT: {
			bridge.inject("#left");
			break;
		}

		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			bridge.inject("#right");
			break;
		}

		case KeyEvent.KEYCODE_DPAD_UP: {
			bridge.inject("#up");
			break;
		}

		case KeyEvent.KEYCODE_DPAD_CENTER: 
		case KeyEvent.KEYCODE_ENTER: {
			// The hide command is injected before #select.
			bridge.inject("hide which_finger");
			bridge.inject("#select");
			break;
		}

		default: {
			Logger.logInfo(CN, "keycode = " + keyCode);
			break;
		}

		}

		// Direction keys and unmapped keys fall through to the superclass after any injection.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Choosing any menu item leaves emergency mode, so command keys are mapped again.
		emergencyMode = false;

		final KeyValuePair menuItem = menuRegistry.findItem(item);
		Logger.logInfo(CN, "MenuItem: "+menuItem.getKey()+" selected, command: "+menuItem.getValue());
		// The command string is split on semicolons and each part is injected in order; for
		// example, "#next;show panel" injects "#next" and then "show panel". A failure in one part
		// is printed, and the remaining parts still run.
		final String [] cmdstrs = menuItem.getValue().trim().split(";");
		for(String cmd : cmdstrs)
		{
			Logger.logInfo(CN, "Command is: "+cmd);
			try {
				bridge.inject(cmd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		final List<KeyValuePair> items = 
			menuRegistry.getItems();

		// The menu is cleared and rebuilt in registry order on each opening, so it always matches
		// the current registry.
		menu.clear();

		for(int i = 0; i < items.size(); i++)
		{
			final KeyValuePair item = items.get(i);
			menu.add(item.getKey());
		}
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.logInfo(CN, " *** in GfxEngine's onResume()");

		setVisible(true);
		takeKeyEvents(true);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Logger.logInfo(CN, " *** in GfxEngine's onStart()");
		takeKeyEvents(true);

	}

	@Override
	protected void onStop()
	{        
		super.onStop();
		Logger.logInfo(CN, " *** in GfxEngine's onStop()");
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) 
	{
		if (params.screenOrientation == 1024)
		{
			Logger.logInfo(CN, "Screen Orientation changed is caught");
		}
		else 
		{
			Logger.logInfo(CN, "Screen Orientation changed is not caught.");
		}

		super.onWindowAttributesChanged(params);
	}
}
