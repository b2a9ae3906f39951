/*
 * Tests the GfxEngine screen: a screen name loads a page from the app's html assets into the
 * WebView, other commands become javascript: calls on it, keys and menu items answer am2server
 * with "#" lines, and digits ending in 911 switch it to emergency mode. Each test gets a new
 * activity and its WebView's shadow; some tests speak over Am2Link and others call onCommand
 * directly. The helpers run the main looper for 100 ms after each action, so the screen's work is
 * done before the asserts.
 */
package com.velronex.GfxEngine.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velronex.TrueSuiteMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GfxEngineTest
{
	private static final String HTML = "file:///android_asset/html/";

	private ActivityController<GfxEngine> controller;
	private GfxEngine engine;
	private WebView webView;
	private ShadowWebView web;

	@Before
	public void startScreen()
	{
		controller = Robolectric.buildActivity(GfxEngine.class).setup();
		engine = controller.get();
		webView = (WebView) engine.findViewById(R.id.mainView);
		web = shadowOf(webView);
	}

	@After
	public void endScreen()
	{
		// frees the GfxServer's port and its static running flag for the next test
		if (!engine.isFinishing())
			controller.destroy();
	}

	private void key(int code)
	{
		// Only a key-down event is sent.
		engine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		Am2Link.idle(100);
	}

	/** The page load that a real WebView reports, up to its end. */
	private void load(int... progress)
	{
		for (int p : progress)
			web.getWebChromeClient().onProgressChanged(webView, p);
		Am2Link.idle(100);
	}

	private void pickMenu(int index)
	{
		// The menu is filled by the screen before the item at index is chosen.
		RoboMenu menu = new RoboMenu(engine);
		engine.onPrepareOptionsMenu(menu);
		engine.onOptionsItemSelected(menu.getItem(index));
		Am2Link.idle(100);
	}

	@Test
	public void am2serverDrivesTheMainScreen() throws Exception
	{
		Am2Link am2 = Am2Link.connect();
		ProgressBar progress = (ProgressBar) engine.findViewById(R.id.progressBar);

		am2.play("screen main");
		assertEquals(HTML + "main.html", web.getLastLoadedUrl());
		// The page stays hidden until its load reaches 100.
		assertEquals(View.INVISIBLE, webView.getVisibility());
		assertTrue(web.getJavascriptInterface("gfxengine") instanceof JSEngineBridge);

		load(10);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(10, progress.getProgress());
		load(100);
		assertEquals("javascript:AdjustManagedElements()", web.getLastLoadedUrl());
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.INVISIBLE, progress.getVisibility());

		// the session is free again: the next lines go through
		String[][] lines = {
				{ "show prompt", "ShowElement('prompt')" },
				{ "hide status", "HideElement('status')" },
				{ "settext prompt Swipe again", "SetText('prompt', 'Swipe again')" },
				{ "settext prompt It's 100%", "SetText('prompt', 'It\\'s 100\\x25')" },
				{ "setframe anim 2", "SetFrame('anim', '2')" },
				{ "set level 7", "SetValue('level', '7')" },
				{ "move prompt up", "MoveElement('prompt', 'up')" },
				{ "alert Done", "GfxShowAlert('Done')" },
				{ "eval main()", "main()" } };
		for (String[] line : lines) {
			am2.play(line[0]);
			// The message names the line that failed.
			assertEquals(line[0], "javascript:" + line[1], web.getLastLoadedUrl());
		}

		// Title "Retry", then ;-separated commands: "#retry" is answered to am2server and "hide
		// prompt" runs on the page.
		am2.play("addmenu Retry #retry;hide prompt");
		pickMenu(0);
		assertEquals("#retry", am2.next());
		assertEquals("javascript:HideElement('prompt')", web.getLastLoadedUrl());

		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_ENTER);
		// Of these keys only ENTER loads a page call; each key's answer is then read in order, and
		// poll checks that no extra one came.
		assertEquals("javascript:HideElement('which_finger')", web.getLastLoadedUrl());
		for (String answer : new String[] { "#cancel", "#up", "#down", "#left", "#right", "#select" })
			assertEquals(answer, am2.next());
		assertNull(am2.poll());

		key(KeyEvent.KEYCODE_9);
		key(KeyEvent.KEYCODE_1);
		key(KeyEvent.KEYCODE_1);
		assertEquals("javascript: DialEmergency()", web.getLastLoadedUrl());
		// index.js's DialEmergency()
		((JSEngineBridge) web.getJavascriptInterface("gfxengine")).inject("emergency");
		Am2Link.idle(100);
		Intent dial = shadowOf(engine).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel://911", dial.getDataString());

		// A bare screen line hides the page and finishes the activity.
		am2.play("screen");
		assertEquals(View.INVISIBLE, webView.getVisibility());
		assertTrue(engine.isFinishing());
		am2.close();
	}

	@Test
	public void screenNamesMapToPages()
	{
		// copy- and delete-credential share the capture page with a mode; an unknown name goes to
		// the error page carrying that name.
		String[][] screens = {
				{ "main", "main.html" },
				{ "waiting-screen", "wait.html" },
				{ "copy-credential", "capture.html?mode=copy-credential" },
				{ "delete-credential", "capture.html?mode=delete-credential" },
				{ "no-such-screen", "error.html?screen=no-such-screen" } };
		for (String[] screen : screens) {
			engine.onCommand("screen", screen[0]);
			assertEquals(HTML + screen[1], web.getLastLoadedUrl());
		}
	}

	@Test
	public void digitsEndingInAnEmergencyNumberSwitchToEmergencyMode()
	{
		engine.onCommand("screen", "main");
		String page = web.getLastLoadedUrl();

		// another key clears the digits typed so far
		key(KeyEvent.KEYCODE_9);
		key(KeyEvent.KEYCODE_1);
		// The up key clears "91", so the next "1" alone is no emergency number and no page call is
		// made.
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_1);
		assertEquals(page, web.getLastLoadedUrl());

		// the number is found at the end of the digits
		key(KeyEvent.KEYCODE_5);
		key(KeyEvent.KEYCODE_9);
		key(KeyEvent.KEYCODE_1);
		key(KeyEvent.KEYCODE_1);
		// The digits are "5911", which end in 911.
		assertEquals("javascript: DialEmergency()", web.getLastLoadedUrl());

		// in emergency mode, keys are not taken
		engine.onCommand("show", "prompt");
		key(KeyEvent.KEYCODE_ENTER);
		key(KeyEvent.KEYCODE_9);
		key(KeyEvent.KEYCODE_1);
		key(KeyEvent.KEYCODE_1);
		// The show command still reaches the page, while the ENTER and digit keys do nothing.
		assertEquals("javascript:ShowElement('prompt')", web.getLastLoadedUrl());

		// the dialer gets the emergency number alone
		engine.onCommand("emergency", "");
		assertEquals("tel://911", shadowOf(engine).getNextStartedActivity().getDataString());
	}

	@Test
	public void menuItemsInjectTheirCommands() throws Exception
	{
		Am2Link am2 = Am2Link.connect();
		// "Help show help" makes item Help run "show help"; Exit's last command, a bare screen,
		// finishes the activity.
		engine.onCommand("addmenu", "Help show help");
		engine.onCommand("addmenu", "Exit #exit;hide help;screen");
		Am2Link.idle(100);

		RoboMenu menu = new RoboMenu(engine);
		engine.onPrepareOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertEquals("Help", menu.getItem(0).getTitle());
		assertEquals("Exit", menu.getItem(1).getTitle());

		pickMenu(1);
		assertEquals("#exit", am2.next());
		assertEquals("javascript:HideElement('help')", web.getLastLoadedUrl());
		assertTrue(engine.isFinishing());
		am2.close();
	}
}
