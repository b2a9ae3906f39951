package com.velronex.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the headless client, the other app that GfxHeadlessService talks to ("screen headless
 * com.velronex.start.CLIENT"). The start registers it for ACTION: it prints each command that the service
 * echoes to it. A script's "client COMMAND" line is its reply: COMMAND as the "command" extra on
 * ACTION.reply, which the service's CommandReceiver hands to am2server.
 */
final class HeadlessClient extends BroadcastReceiver
{
	static final String ACTION = "com.velronex.start.CLIENT";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String args = intent.getStringExtra("arguments");
		System.out.println("client received: " + intent.getStringExtra("command")
				+ (args == null || args.isEmpty() ? "" : " " + args));
	}

	static void reply(Context context, String command)
	{
		System.out.println("client sends: " + command);
		context.sendBroadcast(new Intent(ACTION + ".reply").putExtra("command", command));
	}
}
