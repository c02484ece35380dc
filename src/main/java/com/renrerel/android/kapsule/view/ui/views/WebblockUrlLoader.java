/*
 * Runnable that, when run, loads its url field into its webblockViewer.
 */
package com.renrerel.android.kapsule.view.ui.views;

class WebblockUrlLoader implements Runnable {
    String url;
    WebblockViewer webblockViewer;

    @Override
    public void run() {
        webblockViewer.loadUrl(url);
    }
}
