/*
 * Checks the headless screen, which has no UI and speaks to a client app through broadcasts named
 * by the "screen headless <action>" command. Each command line is echoed as a broadcast on that
 * action, with "command" and "arguments" extras, and its prompt text is shown as a toast. The
 * client replies on "<action>.reply" with a "command" extra. Reply lines starting with '#' reach
 * am2server, a PING does not, and a screen-off broadcast answers "#cancel". Each test starts the
 * service, connects a link and destroys the service in finally so the next test can connect again.
 */
package com.velronex.GfxEngine.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velronex.TrueSuiteMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J19: the headless screen, driven over its GfxServer socket, with a client on its reply action. */
@RunWith(RobolectricTestRunner.class)
public class GfxHeadlessServiceTest
{
	private static final String ACTION = "com.client.HEADLESS";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sends one client reply on the action with ".reply" appended, which is the action the screen
	 * listens on.
	 */
	private void reply(String command)
	{
		app.sendBroadcast(new Intent(ACTION + ".reply").putExtra("command", command));
	}

	@Test
	public void headlessScreenToastsEchoesRelaysRepliesAndCancelsOnScreenOff() throws Exception
	{
		ServiceController<GfxHeadlessService> controller =
				Robolectric.buildService(GfxHeadlessService.class).create().startCommand(0, 1);
		try (Am2Link am2 = Am2Link.connect()) {
			am2.play("screen headless " + ACTION);
			am2.play("show please_swipe");
			assertEquals(app.getString(R.string.please_swipe), ShadowToast.getTextOfLatestToast());

			List<String> echoes = new ArrayList<String>();
			// Each echo is rebuilt as "command arguments": the line "screen headless
			// com.client.HEADLESS" comes back as command "screen" and arguments "headless
			// com.client.HEADLESS".
			for (Intent i : shadowOf(app).getBroadcastIntents())
				if (ACTION.equals(i.getAction()))
					echoes.add(i.getStringExtra("command") + " " + i.getStringExtra("arguments"));
			assertEquals(List.of("screen headless " + ACTION, "show please_swipe"), echoes);

			// PING is not forwarded, so the first line am2server reads is "#yes".
			reply("PING");
			reply("#yes");
			assertEquals("#yes", am2.next());

			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			assertEquals("#cancel", am2.next());
			am2.play("screen");
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void aNewScreenHearsOnlyItsOwnClient() throws Exception
	{
		ServiceController<GfxHeadlessService> controller =
				Robolectric.buildService(GfxHeadlessService.class).create().startCommand(0, 1);
		try (Am2Link am2 = Am2Link.connect()) {
			am2.play("screen headless " + ACTION);
			// Naming a new client action replaces the old one: a reply on the first action is
			// dropped, and "#no" from the new one arrives first.
			am2.play("screen headless com.client.OTHER");
			reply("#yes");
			app.sendBroadcast(new Intent("com.client.OTHER.reply").putExtra("command", "#no"));
			assertEquals("#no", am2.next());
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void timeoutAnswersOnceAndSilencesTheClientAndScreenOff() throws Exception
	{
		ServiceController<GfxHeadlessService> controller =
				Robolectric.buildService(GfxHeadlessService.class).create().startCommand(0, 1);
		try (Am2Link am2 = Am2Link.connect()) {
			am2.play("screen headless " + ACTION);
			// the 30 s java.util.Timer can't be driven by Robolectric: run its task as it fires
			HeadlessTimeoutTask timeout = new HeadlessTimeoutTask(controller.get());
			// Running the task twice yields a single "#timeout".
			timeout.run();
			timeout.run();
			assertEquals("#timeout", am2.next());

			reply("#yes");
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			// After the timeout, neither a client reply nor screen-off writes anything more.
			assertNull(am2.poll());
			am2.play("screen");
		} finally {
			controller.destroy();
		}
	}
}
