/*
 * Handler whose handleMessage runs the base Handler's handling and then passes every message to
 * the target preference activity's processMessage, on the handler's thread.
 */
package com.velronex.GfxEngine.Control;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
    private GfxPreferenceActivity owner;
    private GfxPreferenceActivity target;

    public MessageHandler(GfxPreferenceActivity owner, GfxPreferenceActivity target) {
        super();
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        this.target.processMessage(msg);
    }
}
