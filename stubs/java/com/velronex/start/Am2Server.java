package com.velronex.start;

import com.velronex.GfxEngine.command.CommandFactory;
import com.velronex.GfxEngine.command.UpdateCommand;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for am2server, the sensor's server (a device's server, not rebuilt here). It connects to
 * GfxService's am2server port, sends the lines it is given (an "update <element> <w> <h> [color]" line
 * followed by exactly w x h x bytes-per-pixel generated payload bytes, a plain counting pattern), and
 * prints each line that comes back ("#...", "&...") as received.
 */
final class Am2Server implements Closeable
{
	private final Socket socket;
	private final OutputStream out;
	// Sends happen off the main thread, which must keep running the looper meanwhile.
	private final ExecutorService writer = Executors.newSingleThreadExecutor();

	Am2Server(int port) throws IOException
	{
		socket = new Socket("127.0.0.1", port);
		out = socket.getOutputStream();
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					for (String line; (line = in.readLine()) != null; )
						System.out.println("am2server received: " + line);
				} catch (IOException e) {
					// closed
				}
			}
		}, "am2server stand-in");
		reader.setDaemon(true);
		reader.start();
	}

	void send(String line) throws IOException
	{
		byte[] text = (line + "\n").getBytes("ISO-8859-1");
		final byte[] data = new byte[text.length + payloadSize(line)];
		System.arraycopy(text, 0, data, 0, text.length);
		for (int i = text.length; i < data.length; i++)
			data[i] = (byte) (i - text.length);
		System.out.println("am2server sends: " + line + (data.length > text.length
				? " + " + (data.length - text.length) + " payload bytes" : ""));
		writer.execute(new Runnable() {
			public void run() {
				try {
					out.write(data);
					out.flush();
				} catch (IOException e) {
					System.out.println("am2server: " + e.getMessage());
				}
			}
		});
	}

	/** Width x height x bytes per pixel for an update line, as the app's CommandFactory parses it; else 0. */
	private static int payloadSize(String line)
	{
		CommandFactory factory = new CommandFactory();
		factory.parseCommand(line);
		if (factory.getType() != 0)
			return 0;
		UpdateCommand cmd = (UpdateCommand) factory.getCommand();
		return cmd.getWidth() * cmd.getHeight() * cmd.getBytesPerPixel();
	}

	@Override
	public void close() throws IOException
	{
		writer.shutdown();
		try {
			writer.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		socket.close();
	}
}
