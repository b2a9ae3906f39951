package com.velronex.GfxEngine.Control;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velronex.GfxEngine.util.Logger;

final class LoadProgressClient extends WebChromeClient {
    private final GfxEngine engine;

    public LoadProgressClient(GfxEngine engine) {
        this.engine = engine;
    }

    public final void onProgressChanged(WebView view, int newProgress) {
        if (100 == newProgress) {
            Logger.logInfo("JSHook", "Load completed: " + view.getUrl());
            this.engine.hideDialog();
        }
    }
}
