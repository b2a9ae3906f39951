/*
 * On any broadcast it receives, starts GfxService by explicit component name with the MAIN action,
 * ignoring the incoming intent's contents.
 */
package com.velronex.GfxEngine.Control;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GfxBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent();
		serviceIntent.setComponent(new ComponentName("com.velronex.TrueSuiteMobile",
				"com.velronex.GfxEngine.Control.GfxService"));
		serviceIntent.setAction("android.intent.action.MAIN");
		context.startService( serviceIntent);
		
	}
	
	
}
