/*
 * Runs the engine's command server as a started Android service and routes its traffic in two
 * directions. handleMessage takes message what 0 as a command string. processCommand forwards
 * #-prefixed names to the server and passes every other name to handleCommand, which does nothing
 * here and is public so it can be overridden. sendCommand forwards outgoing commands but lets
 * through only the first #cancel or #timeout until the next onStart. onStart must run before
 * either path, because it builds the lock, handler and server; an empty screen command shuts down
 * the server and the service.
 */
package com.velronex.GfxEngine.Control;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.velronex.GfxEngine.command.GfxServer;
import com.velronex.GfxEngine.logging.Logger;

import java.io.IOException;

public class GfxEngineService extends Service 
{
	private final static String CN = "GfxEngineService";
	private MutexLock serverLock;
	protected Handler handler;
	private boolean cancelled;
	private GfxServer server;
	
	/**
	 * Catches any exception from handleCommand, so a failing command is printed and processing
	 * continues.
	 */
	private void dispatchCommand(final String name, final String args) 
	{
		try
		{
			handleCommand(name, args);
		} catch (NullPointerException e)
		{
			Logger.logInfo(CN, "!!! NullPointerException occured!");
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void handleCommand(final String name, final String args)
	{
	}

	public final void handleMessage(final Message msg)
	{
		switch (msg.what) 
		{
		case 0: 
			try
			{
				processCommand((String) msg.obj);
			} catch (final IOException e)
			{
				Logger.logInfo(CN, "Excepion processing command " + msg.obj);
				e.printStackTrace();
			}
			break;
		}
	}
	
	protected final void processCommand(final String command) throws IOException
	{
		Logger.logInfo(CN, "processCommand("+command+")");
		final CommandParser parser = new CommandParser(command);
		final String name = parser.getName().trim(), args = parser.getArgs().trim();
		if (name.startsWith("#"))
		{
			Logger.logInfo(CN, "Going to send command to am2server: '"+command+"'");
			if (server != null)
			{
				try {
					server.send(command);
				} catch (IOException e) {
					e.printStackTrace();
					// The error is rethrown after printing, and handleMessage catches and logs it.
					throw e;
				}
			} else
			{
				Logger.logInfo(CN, "mServer == null, command cannot be sent.");
			}
		}
		else
		{
			if (name.equals("screen") && args.length() == 0)
			{
				// The command is dispatched before the server is stopped, so handleCommand still
				// sees the empty screen command.
				dispatchCommand(name, args);
				server.stopServer();
				server = null;
				Logger.logInfo(CN, "Received screen command::: calling stopSelf()");
				try {
					stopSelf();
				} catch (Exception e)
				{
					Logger.logWarning(CN, "stopSelf() caused an exception: "+e);
				}
			}
			else
			{
				dispatchCommand(name, args);
			}
		}
	}

	public final synchronized void sendCommand(final String command)
	{
		// Null or empty commands are ignored. Because the method is synchronized, checking and
		// setting cancelled happen as one step.
		if (command != null && command.length() > 0)
		{
			// only the first cancel or timeout is forwarded
			if ("#cancel".equals(command) || "#timeout".equals(command))
			{
				if (cancelled) return;
				cancelled = true;
			}
			try
			{
				server.send(command);
			} catch (IOException e)
			{
				Logger.logError(CN, "Exception in sendToTSMServer(): "+e);
				e.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (server != null) server.stopServer();
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
		serverLock = new MutexLock();
		handler = new EngineServiceHandler(this, this);
		server = new GfxServer(serverLock, handler);
		if (!server.ensureStarted())
		{
			Logger.logInfo(CN, "GfxEngineService will be terminated, failed to start engine.");
			stopSelf();
		}
		// allow the next cancel command to be sent
		cancelled = false; 
		// The lock is released last, after the server and cancelled are set up. This happens even
		// when start failed and stopSelf was called.
		serverLock.release();
	}
}
