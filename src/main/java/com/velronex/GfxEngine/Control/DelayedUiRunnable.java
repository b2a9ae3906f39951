/*
 * Sleeps two seconds, then posts the activity's enroll-again runnable to the UI thread; an
 * interrupt during the sleep skips the post.
 */
package com.velronex.GfxEngine.Control;

final class DelayedUiRunnable implements Runnable {
    private GfxHandsActivity activity;

    DelayedUiRunnable(GfxHandsActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            Thread.sleep(2000);
            this.activity.runOnUiThread(this.activity.enrollAgainRunnable);
        } catch (InterruptedException e) {
        }
    }
}
