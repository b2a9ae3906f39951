package com.velronex.GfxEngine.Control;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velronex.TrueSuiteMobile.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper playing am2server: a socket to a screen's GfxServer on 127.0.0.1:15550 that sends
 * lines and reads the screen's answers while Robolectric's main looper keeps running.
 */
final class Am2Link implements Closeable
{
	/** The swipe-quality lines that the swipe screens toast, and the string each toasts. */
	static final String[] SWIPE_QUALITIES = { "swipe_too_fast", "swipe_too_slow", "swipe_too_short",
			"swipe_too_skewed", "swipe_too_far_left", "swipe_too_far_right" };
	static final int[] SWIPE_QUALITY_TEXTS = { R.string.swipe_too_fast, R.string.swipe_too_slow,
			R.string.swipe_too_short, R.string.swipe_too_skewed, R.string.swipe_too_far_left,
			R.string.swipe_too_far_right };

	private final Socket socket;
	private final OutputStream out;
	private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();

	private Am2Link(Socket socket) throws IOException
	{
		this.socket = socket;
		out = socket.getOutputStream();
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					for (String line; (line = in.readLine()) != null; )
						answers.add(line);
				} catch (IOException e) {
					// the socket was closed
				}
			}
		}, "am2server answers");
		reader.setDaemon(true);
		reader.start();
	}

	/** Connects to the screen's GfxServer, retrying while the screen starts. */
	static Am2Link connect() throws IOException
	{
		return connect(15550);
	}

	static Am2Link connect(int port) throws IOException
	{
		for (int i = 0; ; i++) {
			try {
				return new Am2Link(new Socket("127.0.0.1", port));
			} catch (IOException e) {
				if (i == 100)
					throw e;
				idle(50);
			}
		}
	}

	void send(String line) throws IOException
	{
		sendBytes((line + "\n").getBytes("ISO-8859-1"));
	}

	void sendBytes(byte[] bytes) throws IOException
	{
		out.write(bytes);
		out.flush();
	}

	/** Sends the line, then lets the screen take it. */
	void play(String line) throws IOException
	{
		send(line);
		settle();
	}

	/** The next line that came back, waiting up to 5 s; null when none came. */
	String next()
	{
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			String line = answers.poll();
			if (line != null)
				return line;
			idle(20);
		}
		return null;
	}

	/** The next line if one comes within the settling time, else null. */
	String poll()
	{
		settle();
		return answers.poll();
	}

	/** Lets the server thread and the main looper work off what was sent. */
	void settle()
	{
		idle(300);
	}

	/** Runs the main looper for about ms milliseconds. */
	static void idle(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				TimeUnit.MILLISECONDS.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	public void close() throws IOException
	{
		socket.close();
	}
}
