/*
 * Checks the background service that links am2server, on the port from R.integer.am2server_port,
 * to the screen activities, plus two static helpers. A boot broadcast starts the service. A
 * "screen capture" line then starts the capture activity, and later lines, including raw pixel
 * bytes, reach that activity. Back, screen-off and package changes are reported to am2server. The
 * socket is served off the main thread, so the tests poll with await while idling the main looper
 * instead of idling it once.
 */
package com.velronex.GfxEngine.Control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.velronex.TrueSuiteMobile.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GfxServiceTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<GfxService> service;
	private ActivityController<GfxCaptureActivity> screen;
	private Am2Link am2server;

	@After
	public void tearDown() throws Exception
	{
		if (screen != null)
			screen.pause().stop().destroy();
		if (service != null)
			service.destroy();
		if (am2server != null)
			am2server.close();
	}

	/** Idles the main looper until done, for at most 10 s. */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		// Rechecks the condition every 10 ms and idles the main looper between checks so posted
		// work runs. The assertion fails the test once 10 s have passed.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts GfxService from the intent and connects to it as am2server. */
	private void startAndConnect(Intent intent) throws Exception
	{
		service = Robolectric.buildService(GfxService.class, intent).create().startCommand(0, 1);
		am2server = Am2Link.connect(app.getResources().getInteger(R.integer.am2server_port));
		// A non-null am2serverOutput shows the service has accepted the connection and can write
		// replies.
		await(() -> service.get().am2serverOutput != null);
	}

	@Test
	public void bootStartsTheBridgeBetweenAm2serverAndTheScreen() throws Exception
	{
		// Idling delivers the boot broadcast, whose receiver starts the service. The started
		// intent is then reused to run it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GfxService.class.getName(), started.getComponent().getClassName());
		startAndConnect(started);

		am2server.send("screen capture");
		// A one-element array lets the lambda store the intent it found.
		Intent[] launch = new Intent[1];
		await(() -> (launch[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(GfxCaptureActivity.class.getName(), launch[0].getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, launch[0].getAction());
		assertNull(launch[0].getExtras());

		screen = Robolectric.buildActivity(GfxCaptureActivity.class, launch[0]).setup();
		GfxCaptureActivity activity = screen.get();
		// pixel bytes that a line reader would take for line ends
		byte[] pixels = { 0, 10, 13, (byte) 0xc0, (byte) 0xff, 1, 10, 3, 4, 5, 13, 7 };
		am2server.send("show please_swipe");
		// The header gives the image as 4 by 3, so exactly 12 raw bytes follow, matching
		// pixels.length. They must not be split at the 10 and 13 bytes.
		am2server.send("update fingerprint 4 3");
		am2server.sendBytes(pixels);
		am2server.send("settext appname x");
		TextView appName = (TextView) activity.findViewById(R.id.appname);
		// The app name is set by the last line sent, so waiting for it means the bytes before it
		// have been read.
		await(() -> "Capture".contentEquals(appName.getText()));
		assertArrayEquals(pixels, activity.imageData);
		assertEquals(app.getString(R.string.capture_swipe),
				((TextView) activity.findViewById(R.id.usageMessage)).getText().toString());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("#cancel", am2server.next());
	}

	@Test
	public void rotationFromAngleGivesTheNearestQuarterTurn()
	{
		// OrientationListener passes the sensor's angle plus 90
		assertEquals(6, GfxService.rotationFromAngle(90));
		assertEquals(7, GfxService.rotationFromAngle(224));
		assertEquals(8, GfxService.rotationFromAngle(226));
		assertEquals(5, GfxService.rotationFromAngle(360));
		assertEquals(6, GfxService.rotationFromAngle(449));
		// An angle of -1 gives a value outside the range 5 to 8.
		int unknown = GfxService.rotationFromAngle(-1);
		assertTrue(unknown < 5 || unknown > 8);
	}

	@Test
	public void screenOffAndPassiveResultPackagesReachAm2server() throws Exception
	{
		startAndConnect(new Intent());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// Screen-off becomes the "&screen_off" notice and clears the static screenOn flag.
		assertEquals("&screen_off", am2server.next());
		assertFalse(GfxService.screenOn);

		// A package that requests the PASSIVE_RESULT permission triggers "&enable_pv" when added
		// and "&disable_pv" when removed.
		PackageInfo holder = new PackageInfo();
		holder.packageName = "com.example.passive";
		holder.requestedPermissions = new String[] { "com.velronex.TrueSuiteMobile.permission.PASSIVE_RESULT" };
		shadowOf(app.getPackageManager()).installPackage(holder);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.passive")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("&enable_pv", am2server.next());

		shadowOf(app.getPackageManager()).removePackage("com.example.passive");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.passive")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("&disable_pv", am2server.next());
	}

	@Test
	public void decodeTextResourceGivesTheNamedStringOrNull()
	{
		// The text is looked up by its resource name, and an unknown name gives null.
		assertEquals(app.getString(R.string.capture_swipe), GfxService.decodeTextResource(app, "capture_swipe"));
		assertNull(GfxService.decodeTextResource(app, "no_such_text"));
	}
}
