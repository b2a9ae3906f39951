/*
 * Starts each invoker activity with an intent and checks both its result code and the library
 * calls it logged. invoke sets the activity up, waits up to 10 s on its invokerThread, requires it
 * to be finishing and returns the result code. libraryCalls keeps only "AMJNI" log messages that
 * carry the " <am2client> " prefix and strips that prefix. The result code is the library status
 * plus 100: the default status gives 100, and an amjni.status of -7 gives 93. The property is
 * cleared after each test.
 */
package com.velronex.TrueSuiteMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The invoker jobs J1-J7, each started by an intent as another app starts it, against the library stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InvokerActivityTest
{
	/** Starts the activity as Android does and waits for its worker; returns its result code. */
	static int invoke(Class<? extends InvokerActivity> type, Intent intent) throws InterruptedException
	{
		InvokerActivity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Joining the worker, up to 10 s, lets its finish and result code be read only after it
		// has set them.
		activity.invokerThread.join(10000);
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getResultCode();
	}

	static Intent intentFor(Class<?> type)
	{
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** What the library stand-in logged for the calls it took. */
	static List<String> libraryCalls()
	{
		List<String> calls = new ArrayList<String>();
		// For example, " <am2client> AMApplication_LAP_Verify()" becomes
		// "AMApplication_LAP_Verify()". Messages without the prefix are dropped.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AMJNI"))
			if (item.msg.startsWith(" <am2client> "))
				calls.add(item.msg.substring(" <am2client> ".length()));
		return calls;
	}

	@After
	public void clearStatus()
	{
		// Clearing the property keeps a failing status from leaking into later tests.
		System.clearProperty("amjni.status");
	}

	@Test
	public void eachInvokerMakesItsLibraryCallAndFinishesWithStatusPlus100() throws Exception
	{
		Object[][] jobs = {
			{ EnrollmentWizard.class, "AMApplication_LAP_Enroll()" },
			{ UnlockPhone.class, "AMApplication_LAP_Verify()" },
			{ DatabaseAdministration.class, "AMApplication_DatabaseAdministration()" },
			{ Database_FactoryReset.class, "AMApplication_Database_FactoryReset()" },
			{ NavigationConfiguration.class, "AMApplication_NavControlPanel()" },
			{ SensorTest.class, "AMApplication_SensorTest(0)" },
			{ DriverStressTest.class, "AMApplication_DriverTest(0)" },
		};
		for (Object[] job : jobs) {
			@SuppressWarnings("unchecked")
			Class<? extends InvokerActivity> type = (Class<? extends InvokerActivity>) job[0];
			// The log is cleared for each job, so List.of(job[1]) demands exactly that one call
			// from this invoker and nothing left over.
			ShadowLog.clear();
			assertEquals(type.getSimpleName(), 100, invoke(type, intentFor(type)));
			assertEquals(type.getSimpleName(), List.of(job[1]), libraryCalls());
		}
	}

	@Test
	public void headlessSensorTestPassesItsArgumentsToTheLibrary() throws Exception
	{
		// Setting the headless extra, even to false, switches SensorTest from the one-argument
		// call in the table to the four-argument form.
		Intent intent = intentFor(SensorTest.class).putExtra("headless", false);
		assertEquals(100, invoke(SensorTest.class, intent));
		assertEquals(List.of("AMApplication_SensorTest(3, ignored, -h, true)"), libraryCalls());
	}

	@Test
	public void aFailingStatusComesBackAsStatusPlus100() throws Exception
	{
		// -7 + 100 = 93.
		System.setProperty("amjni.status", "-7");
		assertEquals(93, invoke(UnlockPhone.class, intentFor(UnlockPhone.class)));
	}
}
