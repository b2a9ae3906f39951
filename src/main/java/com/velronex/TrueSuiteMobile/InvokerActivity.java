/*
 * Base activity that creates a VelronexMobile client in onCreate and starts one InvokerRunnable
 * thread in onStart. That thread runs the task chosen by invokerType and then finishes the
 * activity. Subclasses set invokerType after super.onCreate, and onStart follows onCreate, so the
 * thread reads the chosen value.
 */
package com.velronex.TrueSuiteMobile;

import android.app.Activity;
import android.os.Bundle;

import com.velronex.amjni.VelronexMobile;

class InvokerActivity extends Activity
{
	VelronexMobile mobileClient = null;
	Thread invokerThread = null;
	int invokerType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mobileClient = new VelronexMobile(this);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (invokerThread != null)
		{
			if (invokerThread.isAlive() == true)
			{
				invokerThread.interrupt();
			}
			invokerThread = null;
		}
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		if (invokerThread == null)
		{
			invokerThread = new Thread(new InvokerRunnable(this));
			invokerThread.setName("TSM Invoker");
			invokerThread.start();
		}
	}
}
