package com.velronex.start;

import android.os.IBinder;

import com.velronex.TrueSuiteMobile.RelayReceiverStub;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the relay's remote receiver, a service of another app (package PACKAGE) that
 * GfxRelayService binds by the action ACTION ("screen relay"). It implements IRelayReceiverService by
 * extending the app's RelayReceiverStub: it prints each submit and finish, and fetchResult hands back,
 * one a call, the results that a script's "remote RESULT" lines queued (null when none is queued).
 */
final class RemoteRelayReceiver extends RelayReceiverStub
{
	static final String ACTION = "com.velronex.start.RELAY";
	static final String PACKAGE = "com.velronex.start";

	private final Queue<String> results = new ConcurrentLinkedQueue<String>();

	void queue(String result)
	{
		System.out.println("remote queues: " + result);
		results.add(result);
	}

	public void submit(String element, String data)
	{
		System.out.println("remote received: submit(" + element + ", " + data + ")");
	}

	public String fetchResult()
	{
		return results.poll();
	}

	public void finish()
	{
		System.out.println("remote received: finish");
	}

	public IBinder asBinder()
	{
		return this;
	}
}
