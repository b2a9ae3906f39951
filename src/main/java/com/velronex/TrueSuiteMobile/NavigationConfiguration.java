/*
 * Chooses INVOKE_NAV_CONFIG as the task for the invoker thread that InvokerActivity starts in
 * onStart.
 */
package com.velronex.TrueSuiteMobile;

import android.os.Bundle;

public class NavigationConfiguration extends InvokerActivity 
{	
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		invokerType = InvokerRunnable.INVOKE_NAV_CONFIG;
	}	
}
