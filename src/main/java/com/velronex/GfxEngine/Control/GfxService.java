/*
 * Accepts one loopback connection from am2server at a time, on a thread started by onStart, and
 * splits its bytes into newline-ended lines for handleLine. A "screen <key>" line first stops the
 * current screen-map entry, drops the old screen socket, starts the new entry and reconnects
 * before the line itself is forwarded; an update line's pixel bytes are read by exact size and
 * forwarded after it. onStart must run first: it loads the screen map, registers the receivers and
 * opens the port, and onDestroy nulls the port field so the accept loop and the connect retries
 * both end.
 */
package com.velronex.GfxEngine.Control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.IBinder;
import android.view.OrientationEventListener;

import com.velronex.GfxEngine.command.CommandFactory;
import com.velronex.GfxEngine.command.UpdateCommand;
import com.velronex.GfxEngine.logging.Logger;
import com.velronex.TrueSuiteMobile.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The bridge between am2server and the screens. am2server connects on the loopback port named by
 * R.integer.am2server_port; "screen <key> ..." starts the screen-map entry of that key and connects
 * to its GfxServer (127.0.0.1:15550). Every line (and an update's pixel bytes) goes on to the
 * screen as it came; the screen's answers come back through ServerReader and replyToAm2server.
 */
public class GfxService extends Service implements Runnable
{
	private static final String PASSIVE_RESULT = "com.velronex.TrueSuiteMobile.permission.PASSIVE_RESULT";

	static boolean screenOn = true;
	/**
	 * Raised only after a screen connection and its streams are in place, and cleared by
	 * closeEngineConnection.
	 */
	static volatile boolean engineConnected = false;

	int lastRotation;
	boolean passiveVerifyEnabled;
	volatile DataInputStream engineInput;
	private volatile DataOutputStream engineOutput;
	private volatile Socket engineSocket;

	/**
	 * Non-null while the service runs; run() and startGfxServerConnection test it on every pass,
	 * and onDestroy sets it to null to end both.
	 */
	private volatile ServerSocket am2serverPort;
	private volatile Socket am2serverSocket;
	volatile DataOutputStream am2serverOutput;

	/**
	 * Head of the list built by append in loadScreenMap; entries parsed before an error are kept,
	 * and it stays null when none were read.
	 */
	private volatile LaunchEntry screenMap;
	private LaunchEntry currentEntry;
	private final CommandFactory commandFactory = new CommandFactory();
	private ServiceEventReceiver eventReceiver;
	private OrientationListener orientationListener;

	/**
	 * Skips null and logs a failed close rather than throwing, so the shutdown steps after it
	 * still run.
	 */
	private static void close(Closeable c)
	{
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			Logger.logInfo("GfxService", e.getMessage());
		}
	}

	/**
	 * The nearest quarter turn q (0..3) of the angle gives 5 + q; the unknown angle gives -1.
	 */
	static int rotationFromAngle(int angle)
	{
		if (angle == OrientationEventListener.ORIENTATION_UNKNOWN)
			return -1;
		// For example, angle 100 gives 145 / 90 = 1 and so 6; angle 350 gives 395 / 90 = 4, and 4
		// % 4 = 0, so 5, since it lies nearer 0 than 270.
		return 5 + ((angle + 45) / 90) % 4;
	}

	static boolean hasPassiveResultPermission(Context context)
	{
		PackageManager pm = context.getPackageManager();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			if (pm.checkPermission(PASSIVE_RESULT, info.packageName) == PackageManager.PERMISSION_GRANTED)
				return true;
		}
		return false;
	}

	static String decodeTextResource(Context context, String name)
	{
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}

	final void loadScreenMap()
	{
		// entry stays the last screen read, so each extra tag belongs to the screen tag before it;
		// extras before any screen are skipped.
		LaunchEntry map = null, entry = null;
		XmlResourceParser parser = getResources().getXml(R.xml.screen_map);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				if (parser.getName().equals("screen")) {
					entry = new LaunchEntry(this, parser.getAttributeValue(null, "label"),
							parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "package"),
							parser.getAttributeValue(null, "class"), "true".equals(parser.getAttributeValue(null, "service")));
					if (map == null)
						map = entry;
					else
						map.append(entry);
				} else if (parser.getName().equals("extra") && entry != null) {
					String name = parser.getAttributeValue(null, "name"), type = parser.getAttributeValue(null, "type"),
							value = parser.getAttributeValue(null, "value");
					// A type other than int or boolean, or none, stores the value as a string; a
					// bad int makes parseInt throw, which ends the whole parse at the catch below.
					if ("int".equals(type))
						entry.putExtraInt(name, Integer.parseInt(value));
					else if ("boolean".equals(type))
						entry.putExtraBoolean(name, "true".equals(value));
					else
						entry.putExtraString(name, value);
				}
			}
		} catch (Exception e) {
			Logger.logError("GfxService", "Exception reading screen_map.xml: " + e);
		}
		parser.close();
		screenMap = map;
	}

	/**
	 * Connects to the screen's GfxServer, retrying for up to 10 s while the screen starts.
	 */
	final boolean startGfxServerConnection()
	{
		// 50 tries with a 200 ms sleep after each failure make about 10 s; the loop also ends once
		// the port is closed or the thread is interrupted.
		for (int i = 0; i < 50 && am2serverPort != null; i++) {
			try {
				Socket socket = new Socket("127.0.0.1", 15550);
				engineSocket = socket;
				engineInput = new DataInputStream(socket.getInputStream());
				engineOutput = new DataOutputStream(socket.getOutputStream());
				engineConnected = true;
				new Thread(new ServerReader(this), "GfxServer reader").start();
				return true;
			} catch (IOException e) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					break;
				}
			}
		}
		Logger.logInfo("GfxService", "cannot connect to the screen's GfxServer");
		return false;
	}

	/**
	 * synchronized, so replies from different threads are written one whole line at a time;
	 * getBytes() uses the platform's default charset.
	 */
	public final synchronized void replyToAm2server(String line)
	{
		DataOutputStream out = am2serverOutput;
		if (out == null) {
			Logger.logInfo("GfxService", "am2server not connected, dropped '" + line + "'");
			return;
		}
		try {
			out.write((line + "\n").getBytes());
		} catch (IOException e) {
			Logger.logInfo("GfxService", "replyToAm2server(" + line + "): " + e.getMessage());
		}
	}

	private void forward(byte[] data)
	{
		// Read once into a local, so a concurrent closeEngineConnection that clears the field
		// between the check and the write cannot cause a NullPointerException.
		DataOutputStream out = engineOutput;
		if (out == null) {
			Logger.logInfo("GfxService", "no screen connected, dropped a line");
			return;
		}
		try {
			out.write(data);
		} catch (IOException e) {
			Logger.logInfo("GfxService", "forward: " + e.getMessage());
		}
	}

	private void handleLine(DataInputStream in, byte[] raw) throws IOException
	{
		// ISO-8859-1 maps each byte to one char, so decoding cannot fail; trim drops the newline
		// and any carriage return.
		String line = new String(raw, "ISO-8859-1").trim();
		CommandParser parser = new CommandParser(line);
		if (parser.getName().equals("screen") && parser.getArgs().length() > 0) {
			String key = new CommandParser(parser.getArgs()).getName();
			LaunchEntry entry = screenMap == null ? null : screenMap.findByKey(key);
			if (entry == null) {
				Logger.logInfo("GfxService", "gfxEngine entry '" + key + "' NOT IN THE SCREEN MAP");
				return;
			}
			// The old entry is stopped and its socket closed before the new one starts; if
			// starting or connecting fails, engineOutput stays null and forward drops every line
			// until a later screen line succeeds.
			if (currentEntry != null)
				currentEntry.stop();
			closeEngineConnection();
			currentEntry = entry;
			if (!entry.start() || !startGfxServerConnection())
				return;
		}
		forward(raw);
		// An update line is followed by width x height x bytes per pixel bytes of pixel data.
		commandFactory.parseCommand(line);
		if (commandFactory.getType() == 0) {
			UpdateCommand cmd = (UpdateCommand) commandFactory.getCommand();
			// For example, width 3, height 2 and 1 byte per pixel give 6 bytes.
			byte[] payload = new byte[cmd.getWidth() * cmd.getHeight() * cmd.getBytesPerPixel()];
			// Read from the same buffered stream as the line, so bytes already buffered are not
			// lost; an early end of stream throws and ends this connection in run().
			in.readFully(payload);
			forward(payload);
		}
	}

	/**
	 * Takes am2server's connections, one at a time, until the port is closed.
	 */
	@Override
	public final void run()
	{
		ServerSocket port;
		while ((port = am2serverPort) != null) {
			try {
				// A new connection is taken only after the previous one has ended; closing the
				// port in onDestroy makes a blocked accept throw.
				Socket socket = port.accept();
				am2serverSocket = socket;
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				am2serverOutput = new DataOutputStream(socket.getOutputStream());
				Logger.logInfo("GfxService", "am2server connected");
				ByteArrayOutputStream line = new ByteArrayOutputStream();
				// Bytes are kept up to and including byte 10, the newline; bytes after the last
				// newline at end of stream are discarded.
				for (int c = in.read(); c >= 0; c = in.read()) {
					line.write(c);
					if (c == 10) {
						handleLine(in, line.toByteArray());
						line.reset();
					}
				}
				Logger.logInfo("GfxService", "am2server disconnected");
			} catch (IOException e) {
				Logger.logInfo("GfxService", "am2server: " + e.getMessage());
			}
			am2serverOutput = null;
			close(am2serverSocket);
		}
	}

	final void closeEngineConnection()
	{
		engineConnected = false;
		engineOutput = null;
		close(engineSocket);
	}

	final void stopGfxServer()
	{
		closeEngineConnection();
		am2serverOutput = null;
		close(am2serverSocket);
	}

	final void stopGfxService()
	{
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * A set eventReceiver marks a service already started, so a repeated start request neither
	 * registers twice nor opens the port again.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		if (eventReceiver != null)
			return;
		loadScreenMap();
		eventReceiver = new ServiceEventReceiver(this);
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(eventReceiver, screenFilter);
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		packageFilter.addDataScheme("package");
		registerReceiver(eventReceiver, packageFilter);
		orientationListener = new OrientationListener(this, this);
		orientationListener.enable();
		passiveVerifyEnabled = hasPassiveResultPermission(this);
		try {
			am2serverPort = new ServerSocket(getResources().getInteger(R.integer.am2server_port), 1,
					InetAddress.getByName("127.0.0.1"));
			new Thread(this, "am2server").start();
		} catch (IOException e) {
			Logger.logInfo("GfxService", "cannot open am2server's port: " + e.getMessage());
		}
	}

	@Override
	public void onDestroy()
	{
		if (eventReceiver != null)
			unregisterReceiver(eventReceiver);
		eventReceiver = null;
		if (orientationListener != null)
			orientationListener.disable();
		// The field is cleared before the port is closed, so the accept loop, woken by the close,
		// sees null and ends.
		ServerSocket port = am2serverPort;
		am2serverPort = null;
		close(port);
		stopGfxServer();
		super.onDestroy();
	}
}
