/*
 * Runs on its own thread while GfxService.engineConnected is true, building each line one byte at
 * a time. On end of stream or any other error it closes the engine connection and ends the loop.
 */
package com.velronex.GfxEngine.Control;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

import com.velronex.GfxEngine.logging.Logger;

/**
 * Reads newline-terminated lines from engineInput and passes each line to replyToAm2server.
 */
final class ServerReader implements Runnable
{
	// fields

	private GfxService service;

	// constructors
	ServerReader (GfxService service)
	{
		this.service = service;
	}

	// methods

	@Override
	public final void run ()
	{
		while (GfxService.engineConnected) {
			try {
				String line = "";
				byte c;
				do {
					c = service.engineInput.readByte ();
					// Byte 10 is the line feed and is dropped, so the bytes a, b, 10 yield "ab".
					if (10 == c)
						break;

					// Each byte is cast to a char on its own, so multi-byte encodings are not
					// decoded here.
					line += (char) c;
				} while (GfxService.engineConnected);

				// If engineConnected turns false mid-line, the partial line is still passed on.
				service.replyToAm2server (line);
			} catch (InterruptedIOException e) {
				// A read timeout or interruption discards the partial line, and the loop starts
				// reading again.
				Logger.logInfo ("GfxService", e.getMessage ());
			} catch (EOFException e) {
				service.closeEngineConnection ();
				break;
			} catch (IOException e) {
				Logger.logInfo ("GfxService", e.getMessage ());
				service.closeEngineConnection ();
				break;
			} catch (Exception e) {
				Logger.logInfo ("GfxService", "Exception caught in startGfxServerConnection(): " + e.getMessage ());
				service.closeEngineConnection ();
				break;
			}
		}
	}
}
