/*
 * Relays the "command" string extra of each broadcast to the headless service. The command is
 * dropped when the extra is missing, when the service has timed out, or when it equals "PING".
 */
package com.velronex.GfxEngine.Control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CommandReceiver extends BroadcastReceiver {
    private GfxHeadlessService service;

    CommandReceiver(GfxHeadlessService service) {
        this.service = service;
    }

    public final void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if ((command != null) && (this.service.timedOut == false)&& (!command.equals("PING"))) {
            this.service.sendCommand(command);
        }
    }
}
