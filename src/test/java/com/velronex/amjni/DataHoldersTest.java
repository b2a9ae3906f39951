/*
 * Fills the library's data holders by hand and checks what they give back. NavParams.toXml writes
 * each field as the value attribute of its own element inside NavSetting, in a fixed order and
 * with an XML declaration. Credential.toString returns null when no length is set or when the
 * buffer is null, and otherwise the first length bytes as text.
 */
package com.velronex.amjni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21: what the data holders that the library fills give back. */
@RunWith(RobolectricTestRunner.class)
public class DataHoldersTest
{
	@Test
	public void navParamsToXmlWritesEachSettingAsTheValueOfItsElement()
	{
		NavParams params = new NavParams();
		params.navEnable = 1;
		params.emulation = 2;
		params.pixelsPerLevel = 7;
		params.delayBeforeRepeat = 500;
		// A negative setting is written with its sign, as "-3".
		params.rotation = -3;
		assertEquals("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><NavSetting>"
				+ "<NavEnable value=\"1\" /><Emulation value=\"2\" /><PixelsPerLevel value=\"7\" />"
				+ "<DelayBeforeRepeat value=\"500\" /><Rotation value=\"-3\" /></NavSetting>", params.toXml());
	}

	@Test
	public void credentialToStringGivesItsFirstLengthBytesOrNullWhenEmpty()
	{
		Credential credential = new Credential();
		// A fresh Credential, with no length set, gives null.
		assertNull(credential.toString());
		byte[] bytes = "secret-token".getBytes();
		System.arraycopy(bytes, 0, credential.buffer, 0, bytes.length);
		// Only the first 6 of the 12 copied bytes count: "secret-token" reads back as "secret".
		credential.length = 6;
		assertEquals("secret", credential.toString());
		// A null buffer gives null even though length is still 6.
		credential.buffer = null;
		assertNull(credential.toString());
	}
}
