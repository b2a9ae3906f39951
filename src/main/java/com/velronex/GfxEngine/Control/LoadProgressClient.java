package com.velronex.GfxEngine.Control;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velronex.GfxEngine.logging.Logger;

final class LoadProgressClient extends WebChromeClient {
    private final GfxEngine engine;

    public LoadProgressClient(GfxEngine engine) {
        this.engine = engine;
    }

    public final void onProgressChanged(WebView view, int newProgress) {
        // the progress bar: value (19), shown while loading (20), hidden at the end (21)
        this.engine.handler.obtainMessage(19, Integer.valueOf(newProgress)).sendToTarget();
        this.engine.handler.sendEmptyMessage(100 == newProgress ? 21 : 20);
        if (100 == newProgress) {
            Logger.logInfo("JSHook", "Load completed: " + view.getUrl());
            this.engine.onPageLoaded();
            // the screen is ready: show the WebView and release the session
            this.engine.handler.sendEmptyMessage(2);
        }
    }
}
