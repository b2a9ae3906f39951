/*
 * Chooses INVOKE_DBADMIN_DATABASE_RESET as the task for the invoker thread that InvokerActivity
 * starts in onStart.
 */
package com.velronex.TrueSuiteMobile;

import android.os.Bundle;

public class Database_FactoryReset extends InvokerActivity 
{	
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		invokerType = InvokerRunnable.INVOKE_DBADMIN_DATABASE_RESET;
	}	
}
