/*
 * Collects four generated attribute ids into one array in a fixed order.
 */
package com.velronex.TrueSuiteMobile;

public final class ResourceIds
{      
	public static final int[] attributeIds = {
					R.attr.text_XRatio,
					R.attr.text_YRatio,
					R.attr.text_WRatio,
					R.attr.text_HRatio,
	};
}
