/*
 * Chooses the headless sensor test when the launching intent's extras contain the key headless,
 * whatever its value. Otherwise, including when there are no extras, it chooses the plain sensor
 * test.
 */
package com.velronex.TrueSuiteMobile;

import android.os.Bundle;

public class SensorTest extends InvokerActivity
{
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		
		Bundle extras = getIntent().getExtras();
			
		if (extras != null)
		{
			if (extras.containsKey("headless"))
			{
				invokerType = InvokerRunnable.INVOKE_SENSOR_TEST_HEADLESS;
			}
			else
			{
				invokerType = InvokerRunnable.INVOKE_SENSOR_TEST;
			}
		}
		else
		{
			invokerType = InvokerRunnable.INVOKE_SENSOR_TEST;
		}
	}
}
