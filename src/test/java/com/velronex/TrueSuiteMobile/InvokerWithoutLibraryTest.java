package com.velronex.TrueSuiteMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Run by surefire's "without-library" execution, where the native client library isn't on the path. */
@RunWith(RobolectricTestRunner.class)
public class InvokerWithoutLibraryTest
{
	@Test
	public void withoutTheLibraryTheResultIs114AndNoCallIsMade() throws Exception
	{
		assertEquals(114, InvokerActivityTest.invoke(EnrollmentWizard.class,
				InvokerActivityTest.intentFor(EnrollmentWizard.class)));
		assertTrue(InvokerActivityTest.libraryCalls().isEmpty());
	}
}
