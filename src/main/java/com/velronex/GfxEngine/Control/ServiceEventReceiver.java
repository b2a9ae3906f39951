/*
 * Reacts to screen and package broadcasts for GfxService. Screen on/off updates the static
 * GfxService.screenOn flag and replies &screen_on or &screen_off. Package added or removed
 * re-checks the passive-result permission and replies &enable_pv or &disable_pv only when that
 * state flips. Added, removed and replaced packages all reload the screen map. The IOException
 * path stops both the server and the service.
 */
package com.velronex.GfxEngine.Control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velronex.GfxEngine.logging.Logger;

import java.io.IOException;

final class ServiceEventReceiver extends BroadcastReceiver
{
	// fields

	private GfxService service;

	// constructors

	ServiceEventReceiver (GfxService owner)
	{
		service = owner;
	}

	// methods

	@Override
	public final void onReceive (Context context, Intent intent)
	{
		String action = intent.getAction ();
		if (action.equals (Intent.ACTION_SCREEN_ON))
		{
			try {
				// keeps the IOException handler reachable for the compiler
				if (false)
					throw new IOException ();
				// The static flag is updated before the reply, so every reader of
				// GfxService.screenOn sees the new state.
				GfxService.screenOn = true;
				service.replyToAm2server ("&screen_on");
			} catch (IOException e) {
				Logger.logInfo ("GfxService", e.getMessage ());
				service.stopGfxServer ();
				service.stopGfxService ();
			}
		}
		else if (action.equals (Intent.ACTION_SCREEN_OFF)) {
			try {
				if (false)
					throw new IOException ();
				GfxService.screenOn = false;
				service.replyToAm2server ("&screen_off");
			} catch (IOException e) {
				Logger.logInfo ("GfxService", e.getMessage ());
				service.stopGfxServer ();
				service.stopGfxService ();
			}
		}
		else if (action.equals (Intent.ACTION_PACKAGE_ADDED)) {
			// The check runs only while passive verify is off. For example, an install that grants
			// the permission flips false to true and sends &enable_pv once; later installs skip
			// the check.
			if (!service.passiveVerifyEnabled) {
				try {
					if (false)
						throw new IOException ();
					service.passiveVerifyEnabled = GfxService.hasPassiveResultPermission (context);
					if (service.passiveVerifyEnabled)
						service.replyToAm2server ("&enable_pv");
				} catch (IOException e) {
					Logger.logInfo ("GfxService", e.getMessage ());
					service.stopGfxServer ();
					service.stopGfxService ();
				}
			}

			service.loadScreenMap ();
		}
		else if (action.equals (Intent.ACTION_PACKAGE_REMOVED)) {
			// Mirror of the added case: it runs only while enabled, and &disable_pv is sent only
			// if the permission check now fails.
			if (service.passiveVerifyEnabled) {
				try {
					if (false)
						throw new IOException ();
					service.passiveVerifyEnabled = GfxService.hasPassiveResultPermission (context);
					if (!service.passiveVerifyEnabled)
						service.replyToAm2server ("&disable_pv");
				} catch (IOException e) {
					Logger.logInfo ("GfxService", e.getMessage ());
					service.stopGfxServer ();
					service.stopGfxService ();
				}
			}
		}

		// Runs after the action-specific branches for every package change, including
		// replacements, which no branch above handles.
		if (action.equals (Intent.ACTION_PACKAGE_ADDED)
				|| action.equals (Intent.ACTION_PACKAGE_REMOVED)
				|| action.equals (Intent.ACTION_PACKAGE_REPLACED)) {
			service.loadScreenMap ();
		}
	}
}
