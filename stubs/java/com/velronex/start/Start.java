package com.velronex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velronex.TrueSuiteMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start under Robolectric, its host here. It does the part that Android's system does and no
 * more: BOOT_COMPLETED to GfxBroadcast; then each activity or service that the app starts is created and
 * driven through its lifecycle (a finishing activity is destroyed, a stopped service too) while the main
 * looper keeps running. A script (-Dscript=file) is played line by line: the user's lines below act on the
 * screen in front, the device's and the two other apps' lines below play their part, every other line
 * goes to the am2server stand-in (Am2Server).
 *   click ID | touch ID | key BACK|ENTER|DPAD_*|0-9 | menu ID-or-title | dialog positive|negative|neutral
 *   choose PREFKEY ENTRY | pause MS | print | # comment
 *   device screen-off|screen-on | device rotate 0|90|180|270 | device install PACKAGE [PERMISSION]
 *   device remove PACKAGE | client COMMAND (HeadlessClient) | remote RESULT (RemoteRelayReceiver)
 * -Dinvoker=NAME (e.g. SensorTest, with -Dheadless=true) starts that invoker activity and prints the
 * result code it finishes with. -Dlog=true also prints the app's log. A "test" by form only, so that
 * surefire runs it in Robolectric: "mvn -q test-compile surefire:test -Dtest=Start -Dscript=..." (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	private static final long SETTLE = 300;

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication host = shadowOf(app);
	/** The activities, the one in front last. */
	private final List<ActivityController<? extends Activity>> task = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final RemoteRelayReceiver remote = new RemoteRelayReceiver();
	private int startId, toasts;
	private String lastUrl, page;

	@Test
	public void run() throws Exception
	{
		if (Boolean.getBoolean("log"))
			ShadowLog.stream = System.out;
		String invoker = System.getProperty("invoker"), script = System.getProperty("script");
		if (invoker != null) {
			Intent intent = new Intent().setClassName(app, "com.velronex.TrueSuiteMobile." + invoker)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (System.getProperty("headless") != null)
				intent.putExtra("headless", Boolean.getBoolean("headless"));
			app.startActivity(intent);
			long end = SystemClock.uptimeMillis() + 30000;
			do
				run(50);
			while (!task.isEmpty() && SystemClock.uptimeMillis() < end);
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AMJNI"))
				System.out.println("library:" + item.msg);
		}
		if (script != null) {
			shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
			app.registerReceiver(new HeadlessClient(), new IntentFilter(HeadlessClient.ACTION));
			host.setComponentNameAndServiceForBindServiceForIntent(
					new Intent(RemoteRelayReceiver.ACTION).setPackage(RemoteRelayReceiver.PACKAGE),
					new ComponentName(RemoteRelayReceiver.PACKAGE, RemoteRelayReceiver.class.getName()), remote);
			say("BOOT_COMPLETED");
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			run(SETTLE);
			Am2Server am2server = null;
			for (int i = 0; am2server == null; i++) {
				try {
					am2server = new Am2Server(app.getResources().getInteger(R.integer.am2server_port));
				} catch (java.io.IOException e) {
					if (i == 50)
						throw e;
					run(100);
				}
			}
			for (String line : Files.readAllLines(Paths.get(script))) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] w = line.split(" +", 2);
				if (!play(w[0], w.length > 1 ? w[1] : ""))
					am2server.send(line);
				run(SETTLE);
			}
			print();
			am2server.close();
			run(SETTLE);
		}
	}

	/** Runs the main looper for about ms milliseconds, its clock going with real time, doing the host's part. */
	private void run(long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			hostStep();
		} while (System.currentTimeMillis() < end);
	}

	private void hostStep()
	{
		Intent intent;
		while ((intent = host.getNextStoppedService()) != null)
			if (intent.getComponent() != null)
				stopService(intent.getComponent().getClassName());
		while ((intent = host.getNextStartedService()) != null)
			// Robolectric lists a bound intent among the started ones: the remote receiver's registration serves it.
			if (!RemoteRelayReceiver.PACKAGE.equals(intent.getPackage()))
				startService(intent);
		for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet()))
			if (shadowOf(e.getValue().get()).isStoppedBySelf())
				stopService(e.getKey());
		while ((intent = host.getNextStartedActivity()) != null)
			startActivity(intent);
		for (ActivityController<? extends Activity> c : new ArrayList<>(task))
			if (c.get().isFinishing())
				destroy(c);
		View web = front() == null ? null : find(front().getWindow().getDecorView(), WebView.class);
		String url = web == null ? null : shadowOf((WebView) web).getLastLoadedUrl();
		if (url != null && !url.equals(lastUrl)) {
			lastUrl = url;
			if (!url.startsWith("javascript:"))
				loaded((WebView) web, page = url);
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			say("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
	}

	/** Robolectric's WebView loads nothing: the host reports each page as loaded, as a system WebView would. */
	private static void loaded(WebView web, String url)
	{
		if (shadowOf(web).getWebChromeClient() != null)
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		if (shadowOf(web).getWebViewClient() != null)
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	private static View find(View v, Class<?> type)
	{
		if (type.isInstance(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T> Class<T> classOf(Intent intent)
	{
		try {
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName()))
				return (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// not in this app
		}
		say("nothing here takes " + intent);
		return null;
	}

	private void startService(Intent intent)
	{
		Class<? extends Service> type = classOf(intent);
		if (type == null)
			return;
		ServiceController<? extends Service> c = services.get(type.getName());
		if (c == null) {
			say("create service " + type.getSimpleName());
			services.put(type.getName(), c = Robolectric.buildService(type, intent).create());
		}
		say("start service " + type.getSimpleName() + " " + extras(intent));
		c.withIntent(intent).startCommand(0, ++startId);
	}

	private void stopService(String name)
	{
		ServiceController<? extends Service> c = services.remove(name);
		if (c != null) {
			say("destroy service " + c.get().getClass().getSimpleName());
			c.destroy();
		}
	}

	private void startActivity(Intent intent)
	{
		Class<? extends Activity> type = classOf(intent);
		if (type == null)
			return;
		ActivityController<? extends Activity> below = task.isEmpty() ? null : task.get(task.size() - 1);
		if (below != null)
			below.pause();
		say("start activity " + type.getSimpleName() + " " + extras(intent));
		task.add(Robolectric.buildActivity(type, intent).setup());
		if (below != null)
			below.stop();
	}

	/** A finishing activity: paused if in front (the one below comes back), stopped, destroyed. */
	private void destroy(ActivityController<? extends Activity> c)
	{
		Activity a = c.get();
		boolean front = task.indexOf(c) == task.size() - 1;
		task.remove(c);
		if (front) {
			c.pause();
			if (!task.isEmpty())
				task.get(task.size() - 1).restart().resume();
			c.stop();
		}
		c.destroy();
		say(a.getClass().getSimpleName() + " finished with result code " + shadowOf(a).getResultCode());
	}

	private static String extras(Intent intent)
	{
		return intent.getExtras() == null ? "" : intent.getExtras().toString().replace("Bundle", "extras ");
	}

	private static void say(String what)
	{
		System.out.println("host: " + what);
	}

	private Activity front()
	{
		return task.isEmpty() ? null : task.get(task.size() - 1).get();
	}

	private static Dialog dialog()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Plays a user's line on the screen in front; false when the line is not one. */
	private boolean play(String what, String arg) throws InterruptedException
	{
		Activity a = front();
		Dialog d = dialog();
		switch (what) {
		case "pause":
			run(Long.parseLong(arg));
			return true;
		case "print":
			print();
			return true;
		case "device":
			device(arg);
			return true;
		case "client":
			HeadlessClient.reply(app, arg);
			return true;
		case "remote":
			remote.queue(arg);
			return true;
		case "click":
		case "touch":
		case "key":
		case "menu":
		case "dialog":
		case "choose":
			break;
		default:
			return false;
		}
		System.out.println("user: " + what + " " + arg);
		if (a == null) {
			say("no screen in front");
			return true;
		}
		if (what.equals("key")) {
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent e = new KeyEvent(action, code);
				if (d != null)
					d.dispatchKeyEvent(e);
				else
					a.dispatchKeyEvent(e);
			}
		} else if (what.equals("menu")) {
			Menu menu = new RoboMenu(a);
			int id = id(arg);
			if (a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu) && a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu))
				for (int i = 0; i < menu.size(); i++) {
					MenuItem item = menu.getItem(i);
					if ((arg.equals(String.valueOf(item.getTitle())) || id != 0 && item.getItemId() == id) && item.isEnabled()) {
						a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
						return true;
					}
				}
			say("no enabled menu item " + arg);
		} else if (what.equals("dialog")) {
			int which = arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE
					: arg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
			View button = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : null;
			if (button != null && button.isShown())
				button.performClick();
			else
				say("no " + arg + " button");
		} else if (what.equals("choose")) {
			String[] kv = arg.split(" +", 2);
			ListView prefs = ((PreferenceActivity) a).getListView();
			int p = 0;
			while (p < prefs.getCount() && prefs.getItemAtPosition(p) != ((PreferenceActivity) a).findPreference(kv[0]))
				p++;
			click(prefs, p);
			run(SETTLE);
			ListView list = dialog() instanceof AlertDialog ? ((AlertDialog) dialog()).getListView() : null;
			int e = 0;
			while (list != null && e < list.getCount() && !String.valueOf(list.getItemAtPosition(e)).equals(kv[1]))
				e++;
			if (list == null || e == list.getCount())
				say("no choice " + arg);
			else
				click(list, e);
		} else {
			View v = d != null && d.findViewById(id(arg)) != null ? d.findViewById(id(arg)) : a.findViewById(id(arg));
			if (v == null)
				say("no view " + arg);
			else if (what.equals("click"))
				v.performClick();
			else {
				Rect r = new Rect();
				v.getGlobalVisibleRect(r);
				long t = SystemClock.uptimeMillis();
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
					a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.centerX(), r.centerY(), 0));
			}
		}
		return true;
	}

	/** The device's part, as Android's system does it: the screen off or on, a rotation, a package added or removed. */
	private void device(String arg)
	{
		System.out.println("device: " + arg);
		String[] w = arg.split(" +");
		if (w[0].equals("screen-off") || w[0].equals("screen-on"))
			app.sendBroadcast(new Intent(w[0].equals("screen-on") ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
		else if (w[0].equals("rotate") && w.length == 2) {
			// The accelerometer's reading for the device turned by that angle, gravity along its axes.
			double angle = Math.toRadians(Integer.parseInt(w[1]));
			float g = SensorManager.GRAVITY_EARTH;
			float[] gravity = { (float) (-g * Math.sin(angle)), (float) (g * Math.cos(angle)), 0 };
			shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity)
							.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			RuntimeEnvironment.setQualifiers(Integer.parseInt(w[1]) % 180 == 0 ? "+port" : "+land");
			if (!task.isEmpty())
				task.get(task.size() - 1).configurationChange();
		} else if (w[0].equals("install") && w.length >= 2) {
			PackageInfo info = new PackageInfo();
			info.packageName = w[1];
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = w[1];
			if (w.length > 2) {
				info.requestedPermissions = new String[] { w[2] };
				info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
			}
			shadowOf(app.getPackageManager()).installPackage(info);
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + w[1])));
		} else if (w[0].equals("remove") && w.length == 2) {
			shadowOf(app.getPackageManager()).removePackage(w[1]);
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + w[1])));
		} else
			say("no device event " + arg);
	}

	private static void click(ListView list, int position)
	{
		if (position < list.getCount())
			list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
					list.getItemIdAtPosition(position));
	}

	/** The id of an app view or of a framework one ("android:id/button1"), or a plain number. */
	private int id(String name)
	{
		if (name.matches("\\d+"))
			return Integer.parseInt(name);
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
	}

	/** Prints the class of the screen in front and its visible texts, then those of a showing dialog. */
	private void print()
	{
		Activity a = front();
		System.out.println("screen: " + (a == null ? "(none)" : a.getClass().getSimpleName()));
		if (a != null)
			texts(a.getWindow().getDecorView(), "  ");
		if (dialog() != null) {
			System.out.println("  dialog:");
			texts(dialog().getWindow().getDecorView(), "    ");
		}
	}

	private void texts(View v, String indent)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + "\"" + ((TextView) v).getText() + "\"");
		if (v instanceof WebView)
			System.out.println(indent + "web page " + page);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), indent);
	}
}
