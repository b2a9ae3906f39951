/*
 * Chooses INVOKE_ENROLL_WIZARD as the task for the invoker thread that InvokerActivity starts in
 * onStart.
 */
package com.velronex.TrueSuiteMobile;

import android.os.Bundle;

public class EnrollmentWizard extends InvokerActivity
{
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		invokerType = InvokerRunnable.INVOKE_ENROLL_WIZARD;
	}

}
