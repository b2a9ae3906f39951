/*
 * Describes an activity or service to launch by package and class name, and links entries into a
 * singly linked list that is searched, extended and pruned by key. Extras go into a bundle created
 * on the first put and attached when start builds the intent. start launches through the owning
 * GfxService and keeps the intent, so that stop can stop a service and then clear it.
 */
package com.velronex.GfxEngine.Control;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.velronex.GfxEngine.logging.Logger;

final class LaunchEntry {
    Bundle extras;
    LaunchEntry next;
    final String className;
    final String key;
    final String label;
    final String packageName;
    private Intent intent;
    final boolean isService;
    private GfxService service;

    public LaunchEntry(GfxService service, String label, String key, String packageName, String className,
                       boolean isService) {
        this.service = service;
        this.intent = null;
        this.label = label;
        this.key = key;
        this.packageName = packageName;
        this.className = className;
        this.extras = null;
        this.next = null;
        this.isService = isService;
    }

    /**
     * Walks from this entry onward and returns the first key match, or null once the tail is
     * passed without one.
     */
    public final LaunchEntry findByKey(String key) {
        LaunchEntry le = this;
        while (!le.key.equals(key)) {
            if (le.next == null) {
                return null;
            }
            le = le.next;
        }
        return le;
    }

    /**
     * Links the entry after the current tail without checking keys, so with duplicates findByKey
     * returns the earlier one.
     */
    public final void append(LaunchEntry entry) {
        LaunchEntry le = this;
        while (le.next != null) {
            le = le.next;
        }
        le.next = entry;
    }

    public final void putExtraInt(String name, int value) {
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        this.extras.putInt(name, value);
    }

    public final void putExtraString(String name, String value) {
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        // Strings are stored trimmed, so " 5 " is kept as "5".
        this.extras.putString(name, value.trim());
    }

    public final void putExtraBoolean(String name, boolean value) {
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        this.extras.putBoolean(name, value);
    }

    public final boolean start() {
        this.intent = new Intent();
        this.intent.setComponent(new ComponentName(this.packageName, this.className));
        // Activities get the MAIN action and start in a new task excluded from recents; services
        // use the plain component intent.
        if (!this.isService) {
            this.intent.setAction("android.intent.action.MAIN");
            this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        if (this.extras != null) {
            this.intent.putExtras(this.extras);
        }
        try {
            Logger.logInfo("DEBUG", "Starting activity/service '" + this.packageName + "/" + this.className + "'");
            if (this.isService) {
                this.service.startService(this.intent);
            }
            else {
                this.service.startActivity(this.intent);
            }
            return true;
        }
        catch (ActivityNotFoundException ex) {
            this.intent = null;
            Logger.logInfo("GfxService", "gfxEngine entry '" + this.key + "' FAILED TO START");
            return false;
        }
    }

    /**
     * For an activity the intent is only cleared; stopService errors are logged and the intent is
     * cleared anyway.
     */
    public final void stop() {
        if (this.intent != null) {
            if (this.isService) {
                try {
                    this.service.stopService(this.intent);
                }
                catch (Exception ex) {
                    Logger.logWarning("GfxService", "Exception stopping service: " + ex);
                }
            }
            this.intent = null;
        }
    }

    /**
     * Looks only at entries after this one, so the entry it is called on is never removed; only
     * the first match is unlinked.
     */
    public final void removeByKey(String key) {
        LaunchEntry le = this;
        while (le.next != null) {
            if (le.next.key.equals(key)) {
                le.next = le.next.next;
                return;
            }
            le = le.next;
        }
    }
}
