/*
 * Forwards every message this handler receives to service.handleMessage, on the thread of the
 * looper the handler was created with.
 */
package com.velronex.GfxEngine.Control;

import android.os.Handler;
import android.os.Message;

final class EngineServiceHandler extends Handler
{
	// fields

	private GfxEngineService unusedService;
	private GfxEngineService service;

	// constructors

	public EngineServiceHandler (GfxEngineService owner, GfxEngineService service)
	{
		unusedService = owner;
		this.service = service;
	}

	// methods

	@Override
	public final void handleMessage (Message msg)
	{
		super.handleMessage(msg);
		service.handleMessage(msg);
	}
}
