/*
 * Turns sensor orientation angles into rotation codes and reports each change to the server
 * connection. Only changes are sent, tracked in service.lastRotation, which it shares with
 * GfxService. The IOException path stops both the server and the service.
 */
package com.velronex.GfxEngine.Control;

import android.content.Context;
import android.view.OrientationEventListener;

import com.velronex.GfxEngine.logging.Logger;

import java.io.IOException;

final class OrientationListener extends OrientationEventListener
{
	// fields

	private GfxService service;

	// constructors

	OrientationListener (GfxService owner, Context c)
	{
		super (c);
		service = owner;
	}

	// methods

	@Override
	public final void onOrientationChanged (int orientation)
	{
		// ORIENTATION_UNKNOWN passes through unshifted, while every other angle gets 90 added. For
		// example, 350 becomes 440, so rotationFromAngle receives values from 90 to 449.
		if (orientation != ORIENTATION_UNKNOWN)
			orientation += 90;
		int rotation = GfxService.rotationFromAngle (orientation);
		// lastRotation is updated before replying, so a repeated rotation code sends nothing.
		if (rotation != service.lastRotation) {
			service.lastRotation = rotation;
			try {
				// keeps the IOException handler reachable for the compiler
				if (false)
					throw new IOException ();

				// Only codes 5, 6 and 7 produce a reply; any other code is just logged.
				switch (service.lastRotation) {
				case 5:
					service.replyToAm2server ("&orientation_3");
					break;
				case 6:
					service.replyToAm2server ("&orientation_0");
					break;
				case 7:
					service.replyToAm2server ("&orientation_1");
					break;
				default:
					Logger.logError ("GfxService", "last orientata 0");
					break;
				}
			} catch (IOException e) {
				Logger.logInfo ("GfxService", e.getMessage ());
				service.stopGfxServer ();
				service.stopGfxService ();
			}
		}
	}
}
