/*
 * Chooses INVOKE_DRIVER_STRESS_TEST as the task for the invoker thread that InvokerActivity starts
 * in onStart.
 */
package com.velronex.TrueSuiteMobile;

import android.os.Bundle;

public class DriverStressTest extends InvokerActivity 
{
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		invokerType = InvokerRunnable.INVOKE_DRIVER_STRESS_TEST;
	}	
}
