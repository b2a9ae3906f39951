/*
 * Runs one task of the VelronexMobile client on the invoker thread and hands its result back as
 * the activity result. run picks the task from the activity's invokerType and calls the matching
 * client method. It adds 100 to the return code, sets that on the parent activity if there is one,
 * and finishes the activity. If the client library is not loaded, it sets 114 and finishes without
 * running any task.
 */
package com.velronex.TrueSuiteMobile;

import android.app.Activity;

final class InvokerRunnable implements Runnable
{
	private InvokerActivity activityObj = null;
  
	/**
	 * These are the values subclasses assign to invokerType; each maps to one case in run.
	 */
	static final int INVOKE_ENROLL_WIZARD = 1;
	static final int INVOKE_UNLOCK_PHONE = 2;
	static final int INVOKE_DBADMIN = 3;
	static final int INVOKE_DBADMIN_DATABASE_RESET = 4;
	static final int INVOKE_NAV_CONFIG = 5;
	static final int INVOKE_SENSOR_TEST = 6;
	static final int INVOKE_SENSOR_TEST_HEADLESS = 7;
    static final int INVOKE_DRIVER_STRESS_TEST = 8;
    
	InvokerRunnable(InvokerActivity callerActivity)
	{
		this.activityObj = callerActivity;
	}
	@Override
	public final void run() 
	{
		// Get parent activity handle so that result will be returned properly
		Activity parentActivityHandle = activityObj.getParent(); 
		if (parentActivityHandle == null)
		{
			parentActivityHandle = activityObj;
		}
		
		// Starts at -100 so an unmatched invokerType ends as result code 0 once 100 is added.
		int returnCode = -100;
		
		// Check if the client library is loaded
		if (activityObj.mobileClient.AM2ClientLibraryLoaded() == false)
		{
			parentActivityHandle.setResult(114, null);
			activityObj.finish();
			return;
		}

		// Depending upon invoker type, call appropriate task
		switch(activityObj.invokerType)
		{
			case INVOKE_ENROLL_WIZARD:
			{
				Thread.currentThread().setName("TSM Invoker: INVOKE_ENROLL_WIZARD");		
				returnCode = activityObj.mobileClient.AMApplication_LAP_Enroll();
				break;
			}
			case INVOKE_UNLOCK_PHONE:
			{
				Thread.currentThread().setName("TSM Invoker: INVOKE_UNLOCK_PHONE");
				returnCode = activityObj.mobileClient.AMApplication_LAP_Verify();
				break;
			}
			case INVOKE_DBADMIN:
			{
				Thread.currentThread().setName("TSM Invoker: INVOKE_DBADMIN");
				returnCode = activityObj.mobileClient.AMApplication_DatabaseAdministration();
				break;
			}
			case INVOKE_DBADMIN_DATABASE_RESET:
			{
				Thread.currentThread().setName("TSM Invoker: INVOKE_DBADMIN_DATABASE_RESET");
				returnCode = activityObj.mobileClient.AMApplication_Database_FactoryReset();
				break;
			}
			case INVOKE_NAV_CONFIG:
			{
				Thread.currentThread().setName("TSM Invoker: INVOKE_NAV_CONFIG");
				returnCode = activityObj.mobileClient.AMApplication_NavControlPanel();
				break;
			}
			case INVOKE_SENSOR_TEST_HEADLESS:
			{
				// The headless variant passes three arguments with a count of 3, while the plain
				// variant passes a count of 0 and no array.
				String[] args = {"ignored", "-h" ,"true"};
				Thread.currentThread().setName("TSM Invoker: INVOKE_SENSOR_TEST");				
				returnCode = activityObj.mobileClient.AMApplication_SensorTest(3, args);
				break;
			}
			case INVOKE_SENSOR_TEST:
			{
				String[] args = null;
				Thread.currentThread().setName("TSM Invoker: INVOKE_SENSOR_TEST");				
				returnCode = activityObj.mobileClient.AMApplication_SensorTest(0, args);
				break;
			}
            case INVOKE_DRIVER_STRESS_TEST:
		    {
				Thread.currentThread().setName("TSM Invoker: INVOKE_DRIVER_STRESS_TEST");				
		        returnCode = activityObj.mobileClient.AMApplication_DriverTest(0, null);
				break;
		    }
			default:
			{
				Thread.currentThread().setName("TSM Invoker: INVALID");				
				break;
			}
		}
		// Return result appropriately to the caller
		returnCode += 100;
		// Every task's code is shifted by 100, so a client return of 3 becomes result 103 and the
		// initial -100 becomes 0.
		parentActivityHandle.setResult(returnCode, null);
		activityObj.finish();
	}
}
