/*
 * Shows a short toast with the stored message using the service's application context. It must be
 * posted to a thread that has a Looper.
 */
package com.velronex.GfxEngine.Control;

import android.widget.Toast;

final class HeadlessToastTask implements Runnable
{
	// Fields

	private GfxHeadlessService service;
	private String message;

	// Constructors

	HeadlessToastTask(GfxHeadlessService service, String message)
	{
		this.service = service;
		this.message = message;
	}

	// Methods

	@Override
	public final void run()
	{
		Toast.makeText(service.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
}
