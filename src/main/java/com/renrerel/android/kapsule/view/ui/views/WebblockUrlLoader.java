package com.renrerel.android.kapsule.view.ui.views;

class WebblockViewerClosure3 implements Runnable {
    String url;
    WebblockViewer webblockViewer;

    @Override
    public void run() {
        webblockViewer.loadUrl(url);
    }
}
