package com.velronex.GfxEngine.Control;

import java.util.TimerTask;

final class HeadlessTimeoutTask extends TimerTask
{
	private GfxHeadlessService service;

	public HeadlessTimeoutTask(GfxHeadlessService service)
	{
		this.service = service;
	}

	@Override
	public final void run()
	{
		// Reports #timeout only if timedOut is still false. Setting it first blocks a second report.
		if (!service.timedOut) {
			service.timedOut = true;
			service.sendCommand("#timeout");
		}
	}
}
