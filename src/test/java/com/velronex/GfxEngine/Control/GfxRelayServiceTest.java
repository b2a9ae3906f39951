/*
 * Checks the relay screen, which forwards am2server's commands to another app's bound service and
 * that service's results back to am2server. The start intent names the remote service action, the
 * remote activity and typed extras for it. The relay starts that activity and binds to the
 * service. Commands become submit(element, data) calls, fetchResult() replies are written back,
 * and an empty "screen" unbinds and calls finish(). Commands sent before the bind completes are
 * kept and replayed once the service connects.
 */
package com.velronex.GfxEngine.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.velronex.TrueSuiteMobile.RelayReceiverStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/** J20: the relay screen between am2server's socket and another app's bound relay receiver. */
@RunWith(RobolectricTestRunner.class)
public class GfxRelayServiceTest
{
	private static final String REMOTE = "com.other.RELAY";
	private static final ComponentName REMOTE_NAME = new ComponentName("com.other", "com.other.RelayService");

	private final Application app = RuntimeEnvironment.getApplication();

	/** The other app's side of the relay. */
	static final class Remote extends RelayReceiverStub
	{
		/**
		 * Thread-safe collections and a volatile flag let the relay call the stub from outside the
		 * test thread while the test reads them.
		 */
		final List<String> submitted = new CopyOnWriteArrayList<String>();
		final ConcurrentLinkedQueue<String> results = new ConcurrentLinkedQueue<String>();
		volatile boolean finished;

		/**
		 * Element and data are joined by a space and trimmed, so a line with no data, such as
		 * "screen", is recorded without a trailing space.
		 */
		public void submit(String element, String data) { submitted.add((element + " " + data).trim()); }
		/**
		 * Returns null when no result is queued.
		 */
		public String fetchResult() { return results.poll(); }
		public void finish() { finished = true; }
		public IBinder asBinder() { return this; }
	}

	private ServiceController<GfxRelayService> startRelay()
	{
		// remoteActivityArgs is a "; "-separated list of "type:name:value" entries. Here it yields
		// the String name=bob, the int count=5 and the boolean flag=true.
		Intent intent = new Intent(app, GfxRelayService.class)
				.putExtra("remoteService", REMOTE)
				.putExtra("remoteActivityPackage", "com.other")
				.putExtra("remoteActivity", "com.other.Main")
				.putExtra("remoteActivityArgs", "string:name:bob; int:count:5; bool:flag:true");
		return Robolectric.buildService(GfxRelayService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void relayStartsTheRemoteActivityPassesCommandsAndResultsAndUnbinds() throws Exception
	{
		Remote remote = new Remote();
		// Registers the stub as the binder returned for the remote action in package com.other, so
		// the relay's bind connects at once.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(REMOTE).setPackage("com.other"), REMOTE_NAME, remote);
		ServiceController<GfxRelayService> controller = startRelay();
		try (Am2Link am2 = Am2Link.connect()) {
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(new ComponentName("com.other", "com.other.Main"), started.getComponent());
			assertEquals("bob", started.getStringExtra("name"));
			assertEquals(5, started.getIntExtra("count", 0));
			assertTrue(started.getBooleanExtra("flag", false));

			am2.play("screen relay");
			am2.play("show please_swipe");
			// Each command line is split at its first space into element and data, and the stub
			// rejoins them.
			assertEquals(List.of("screen relay", "show please_swipe"), remote.submitted);
			remote.results.add("#yes");
			assertEquals("#yes", am2.next());

			am2.play("screen");
			// The empty screen command leaves exactly one unbound connection and marks the remote
			// finished.
			assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
			assertTrue(remote.finished);
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void commandsSentBeforeTheRemoteConnectsAreReplayedInOrder() throws Exception
	{
		ServiceController<GfxRelayService> controller = startRelay();
		try (Am2Link am2 = Am2Link.connect()) {
			am2.play("screen relay");
			am2.play("settext appname Relay");
			// nothing answers the bind yet (Robolectric hands a null binder): the remote connects now
			Remote remote = new Remote();
			// Connecting by hand after two commands shows they were held and then submitted in the
			// order sent.
			shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(REMOTE_NAME, remote);
			assertEquals(List.of("screen relay", "settext appname Relay"), remote.submitted);
			am2.play("screen");
		} finally {
			controller.destroy();
		}
	}
}
