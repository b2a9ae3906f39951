package com.velronex.GfxEngine.Control;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

import com.velronex.GfxEngine.logging.Logger;

/**
 * Reads newline-terminated lines from engineInput and passes each line to reply2.
 */
final class ServerReader implements Runnable
{
	// fields

	private GfxService service;

	// constructors
	ServerReader (GfxService s)
	{
		service = s;
	}

	// methods

	@Override
	public final void run ()
	{
		while (GfxService.engineConnected) {
			try {
				String s = "";
				byte c;
				// Each byte becomes one char. Byte 10 ends the line and is not kept.
				do {
					c = service.engineInput.readByte ();
					if (10 == c)
						break;

					s += (char) c;
				} while (GfxService.engineConnected);

				service.reply2 (s);
			} catch (InterruptedIOException e) {
				Logger.logInfo ("GfxService", e.getMessage ());
			} catch (EOFException e) {
				service.stopGfxServer2 ();
				break;
			} catch (IOException e) {
				Logger.logInfo ("GfxService", e.getMessage ());
				service.stopGfxServer2 ();
				break;
			} catch (Exception e) {
				Logger.logInfo ("GfxService", "Exception caught in startGfxServerConnection(): " + e.getMessage ());
				service.stopGfxServer2 ();
				break;
			}
		}
	}
}
