/*
 * Polls the remote relay client about every 50 ms and passes each non-empty result to
 * service.processCommand. It stops when remoteClient is null, when the connection clears running,
 * or on a RemoteException or any other non-IO exception. An IOException only skips that poll.
 */
package com.velronex.GfxEngine.Control;

import android.os.RemoteException;

import com.velronex.GfxEngine.logging.Logger;

import java.io.IOException;

final class RelayEventThread implements Runnable
{
	// fields

	private RelayServiceConnection connection;

	// constructors

	RelayEventThread (RelayServiceConnection conn)
	{
		connection = conn;
	}

	// methods

	@Override
	public final void run ()
	{
		while (true) {
			try {
				// onServiceDisconnected sets remoteClient to null, so this check ends the thread
				// after a disconnect.
				if (connection.service.remoteClient == null) {
					Logger.logError ("GfxRelayService", "Event thread has no Relay Receiver - stopping");
					return;
				}

				String event = connection.service.remoteClient.fetchResult ();
				if (event != null && !"".equals (event))
					connection.service.processCommand (event);
			} catch (RemoteException e) {
				Logger.logError ("GfxRelayService", "Event thread terminating.");
				return;
			} catch (IOException ioe) {
				Logger.logError ("GfxRelayService", "IOException in event thread - skipping");
			} catch (Exception e) {
				Logger.logError ("GfxRelayService", "Exception in event thread - stopping");
				return;
			}

			try {
				Thread.sleep (50);
			} catch (InterruptedException e1) {
				e1.printStackTrace ();
			}

			// Checked after the sleep, so clearing running takes effect within one poll cycle.
			if (!connection.running)
				break;
		}

		Logger.logError ("GfxRelayService", "mEventThread finish");
	}
}
