/*
 * Handles binding to the relay service. On connect it stores the remote client, starts the polling
 * thread and replays queued commands; on disconnect it stops the thread and finishes the client.
 * running is volatile because the event thread reads it.
 */
package com.velronex.GfxEngine.Control;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.velronex.GfxEngine.logging.Logger;
import com.velronex.TrueSuiteMobile.RelayReceiverStub;

final class RelayServiceConnection implements ServiceConnection
{
	final GfxRelayService service;


	private Thread eventThread = null;

	volatile boolean running = true;

	// constructors

	RelayServiceConnection (GfxRelayService s)
	{
		service = s;
	}

	// methods

	@Override
	public final void onServiceConnected (ComponentName name, IBinder binder)
	{
		// Set before the thread starts, because RelayEventThread stops at once if remoteClient is
		// null.
		service.remoteClient = RelayReceiverStub.asInterface(binder);

		eventThread = new Thread (new RelayEventThread (this));
		eventThread.setName ("Event Thread");
		eventThread.start ();

		if (service.pendingCommands.size () > 0) {
			// commandGate is held for the whole drain, so other users of the gate wait until every
			// queued command has been replayed.
			service.commandGate.acquire ();

			while (service.pendingCommands.size () > 0) {
				// remove(0) drains in arrival order: the first command queued is the first
				// replayed.
				RelayEvent event = (RelayEvent) service.pendingCommands.remove (0);
				service.handleCommand (event.command, event.args);
			}

			service.commandGate.release ();
		}
	}

	@Override
	public final void onServiceDisconnected (ComponentName name)
	{
		Logger.logError ("GfxRelayService", "onServiceDisconnected");

		// Lets the event thread leave its loop after its current poll.
		running = false;

		if (service.remoteClient != null) {
			// finish is called only if an event thread was started on this connection.
			if (eventThread != null) {
				try {
					service.remoteClient.finish ();
				} catch (RemoteException e) {
					e.printStackTrace ();
				}
			}

			service.remoteClient = null;
		}
	}
}
