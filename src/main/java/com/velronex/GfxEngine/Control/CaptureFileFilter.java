/*
 * Accepts file names ending in .bmp in any letter case. For example, "SCAN.BMP" passes and
 * "scan.bmp.txt" does not; the directory is not consulted.
 */
package com.velronex.GfxEngine.Control;

import java.io.File;
import java.io.FilenameFilter;

public final class CaptureFileFilter implements FilenameFilter
{
	// Fields

	private GfxCaptureActivity activity;

	// Constructors

	public CaptureFileFilter(GfxCaptureActivity act)
	{
		activity = act;
	}

	// Methods

	@Override
	public final boolean accept(File dir, String filename)
	{
		filename = filename.toLowerCase();
		return filename.endsWith(".bmp");
	}
}
