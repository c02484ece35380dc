/*
 * A WebView that hosts one webblock page (slide, whiteboard, appshare or transcript) of a kapsule
 * session and drives it from native playback calls. initWebblock must come first: it stores the
 * activity, clears the ready flag, applies settings and clients through configureWebblock, then
 * loads the URL chosen by media type from the session's playback info. The page reports back in
 * two ways: navigations carrying a method query parameter are caught by handleUrlChange, and calls
 * to the kpointjsInterface bridge reach onCurrentState; both forward states to the session's state
 * manager. Control calls (pause, resume, stop, seek, timeUpdate) check readiness and then post
 * fugu.* JavaScript to the UI thread, and reset clears this state.
 */
package com.renrerel.android.kapsule.view.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.MediaSource;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.IWebblockViewer;
import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.ui.listeners.IKPointJSListener;

import java.util.HashMap;
import java.util.Map;

public class WebblockViewer extends WebView implements IWebblockViewer, IKPointJSListener {

    private static final String TAG = WebblockViewer.class.getName();

    /**
     * Last state reported through onCurrentState; set to "wait" by configureWebblock and cleared
     * by reset. handleUrlChange uses a local of the same name and does not update this field.
     */
    private String currentState;
    private KapsuleViewUtil.MediaType webblockType;
    private IKapsuleViewSession kvSession;

    private IKapsuleObjectStateListener mKapsuleObjectStateListener;
    private Activity activity;

    /**
     * Boxed flag: null after reset, false from initWebblock, true once the page sends
     * method=ready. timeUpdate unboxes it, so initWebblock must have run before it is called.
     */
    private Boolean amIReady;

    /**
     * Taken from the session in configureWebblock; it also serves as the object state listener,
     * and pause, resume, stop and seek ask it for readiness.
     */
    private IKapsuleStateManager mKapsuleStateManager;
    /**
     * Routes in-page navigations through handleUrlChange; a true result keeps the WebView from
     * loading that URL, so state URLs act as messages rather than pages.
     */
    private WebViewClient mWebViewClient = new  WebViewClient(){
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrlChange(url);
        }
    };

    public WebblockViewer(Context context) {
        super(context);
    }

    public WebblockViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebblockViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Maps the media type to a name used in log messages; any other type gives an empty string.
     * webblockType must be non-null, since a switch on a null enum throws.
     */
    private String getWebblockType() {
        String wbType;

        switch (webblockType) {
            case Slide: {
                wbType = "Slide";
            }
            break;
            case Whiteboard: {
                wbType = "Whiteboard";
            }
            break;
            case Appshare: {
                wbType = "Appshare";
            }
            break;
            case Transcript: {
                wbType = "Transcript";
            }
            break;

            default: {
                wbType = "";
            }
        }

        return wbType;
    }

    /**
     * Picks the page URL for this media type from the session's playback info; for any other type
     * the result stays null.
     */
    private String getWebblockUrl() {
        String url = null;

        switch (webblockType) {
            case Slide: {
                url = kvSession.getKapPlaybackInfo().getSlides_wb_url();
            }
            break;

            case Whiteboard: {
                url = kvSession.getKapPlaybackInfo().getWhiteboard_wb_url();
            }
            break;

            case Appshare: {
                url = kvSession.getKapPlaybackInfo().getAppshare_wb_url();
            }
            break;

            case Transcript: {
                url = kvSession.getKapPlaybackInfo().getTranscript_wb_url();
            }
            break;

            default: {
            }
        }

        Log.v(TAG, "Loading webblock from : " + url);

        return url;
    }

    /**
     * Posts the script to the UI thread, where WebView methods must run, so control calls can be
     * made from any thread. Needs the activity set by initWebblock; the script's result is
     * discarded.
     */
    private void runJavaScript(final String js)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }

    /**
     * Stores the session and type, sets the state to wait, and sets up JavaScript, caching, the
     * KPoint user agent, the URL-routing client and a chrome client that logs console output. The
     * state listener comes from the session, so handleUrlChange and onCurrentState only act after
     * this runs. initWebblock calls it before loading the URL, so the bridge is in place for the
     * first page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void configureWebblock(final IKapsuleViewSession kvSession, final KapsuleViewUtil.MediaType webblockType) {
        this.webblockType = webblockType;
        this.kvSession = kvSession;

        currentState = "wait";

        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportMultipleWindows(false);
        getSettings().setNeedInitialFocus(false);
        getSettings().setSupportZoom(false);
        getSettings().setAllowFileAccess(false);

        // Page resources are cached under the context's cache directory, set just below, with
        // normal cache use.
        getSettings().setAppCacheEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        final String cacheDirPath = getContext().getCacheDir().getAbsolutePath();
        getSettings().setAppCachePath(cacheDirPath);

        getSettings().setUserAgentString(
                BaseKLibUtil.getKPointUserAgent()
        );

        setWebViewClient(mWebViewClient);
        setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cmsg) {

                Log.i(TAG, "onConsoleMessage:" + cmsg.message()
                        + " : " + cmsg.lineNumber() + " : " + cmsg.sourceId());

                // Returning true marks the console message as handled by this client.
                return true;
            }
        });

        mKapsuleStateManager = this.kvSession.getKapsuleStateManager();
        // The state manager also acts as the listener, so state reports and readiness checks go to
        // one object.
        mKapsuleObjectStateListener = mKapsuleStateManager;

        // Exposes onCurrentState to page scripts as kpointjsInterface; reset removes it under the
        // same name.
        addJavascriptInterface(new KPointJavaScriptInterface(this), "kpointjsInterface");
    }


    /**
     * Handles state URLs from the webblock page, read from the "method" query parameter.
     */
    protected boolean handleUrlChange(final String url) {

        Log.v(TAG, "handleUrlChange(): webblocktype: " + getWebblockType() + " url " + url);

        // Before configureWebblock has run, returning false lets the WebView load the URL
        // normally.
        if (mKapsuleObjectStateListener == null) {
            Log.e(TAG, "handleUrlChange(): kapsule object state listener is not initialized");
            return false;
        }

        int currentPos = 0;
        // This local shadows the field; the state read here is not stored in currentState.
        String currentState = "";

        Uri uri = Uri.parse(url);
        Log.v(TAG, "handleUrlChange(): URI method Parameter: " + uri.getQueryParameter("method"));

        currentState = uri.getQueryParameter("method");

        // URLs without a method, such as ordinary links, return false so the WebView loads them.
        if ((currentState == null) || (currentState.length() == 0)) {
            Log.w(TAG, "handleUrlChange(): webblocktype: " + getWebblockType() + " method is not set");
            return false;
        }

        Log.v(TAG, "handleUrlChange#currentState: " + currentState);

        // Matching ignores case, so READY is accepted too. Other method values fall through and
        // still return true, so the URL is consumed without effect.
        if (currentState.equalsIgnoreCase("ready")) {
            mKapsuleObjectStateListener.onStateChanged(this, currentState);

            amIReady = true;
        } else if (currentState.equalsIgnoreCase("seek")) {

            // Example: ?method=seek&time=42&artifactSeek=true sends seek 42 to the listener;
            // without artifactSeek the seek is consumed but not forwarded. time must be a whole
            // number, as parseInt throws on a decimal or a missing value.
            Boolean artifactSeekFlag = uri.getBooleanQueryParameter("artifactSeek", false);
            currentPos = Integer.parseInt(uri.getQueryParameter("time"));

            if (artifactSeekFlag) {
                Map<String, Object> bundle = new HashMap<String, Object>();
                bundle.put("seek", currentPos);
                mKapsuleObjectStateListener.onStateChanged(this, "seek", bundle);
            }

        }
        return true;
    }


    /**
     * Bridge object registered on the page; scripts can call only its annotated method, which runs
     * on a WebView background thread. It drops empty states and reports arriving after reset, then
     * passes the state to the listener, which is this viewer.
     */
    public class KPointJavaScriptInterface {

        KPointJavaScriptInterface(IKPointJSListener jsListener) {
            this.jsListener = jsListener;
        }

        private IKPointJSListener jsListener;

        @JavascriptInterface
        public void onCurrentState(final String currentState) {

            if (jsListener == null) {
                Log.e(TAG, "onCurrentState(): js listener is not set");
                return;
            }

            if ((currentState == null) || (currentState.length() == 0)) {
                Log.e(TAG, "onCurrentState(): current state is null or empty");
                return;
            }

            // reset sets webblockType to null, so later calls from the page are ignored here.
            if (webblockType == null) {
                return;
            }

            Log.d("WebBlock", currentState + " : " + getWebblockType());
            jsListener.onCurrentState(currentState);

        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
    }

    /**
     * Clears session, listeners, type and ready flag and detaches the bridge and both clients,
     * leaving the view unconfigured; initWebblock must run again before the view is reused.
     */
    @Override
    public void reset() {
        amIReady = null;
        currentState = null;
        webblockType = null;
        kvSession    = null;
        mKapsuleStateManager = null;
        mKapsuleObjectStateListener  = null;
        mWebViewClient = null;

        this.removeJavascriptInterface("kpointjsInterface");

        // Detaching the clients is wrapped so that a failure only logs a warning.
        try {
            this.setWebViewClient(null);
            this.setWebChromeClient(null);
            this.removeAllViewsInLayout();
        } catch (Exception e) {
            Log.w(TAG, "Failed to remove views from webview");
        }

    }


    /**
     * Sets the activity that runJavaScript posts through, so it must run before any control call.
     * The ready flag starts false and becomes true only when the page sends method=ready.
     */
    @Override
    public void initWebblock(Activity activity, IKapsuleViewSession kvSession, KapsuleViewUtil.MediaType webblockType) {
        Log.d(TAG, "initWebblock(): initializing...");
        this.activity = activity;

        amIReady = false;
        configureWebblock(kvSession, webblockType);
        loadUrl(getWebblockUrl());

        Log.i(TAG, "initWebblock(): initialized " + getWebblockType());
    }

    /**
     * Stubs: the view accepts any source, reports zero time and duration and no media at any time,
     * and ignores playback parameters.
     */
    @Override
    public Boolean prepareToPlay(MediaSource source) {
        return true;
    }

    @Override
    public double currentTime() {
        return 0;
    }

    @Override
    public double getDuration() {
        return 0;
    }

    @Override
    public boolean isMediaPresentAtTime(double time) {
        return false;
    }

    @Override
    public void setPlaybackParameters(@Nullable PlaybackParameters params) {
    }

    /**
     * Checks readiness of this object alone, while resume, stop and seek require the whole kapsule
     * to be ready.
     */
    @Override
    public Boolean pause() {

        if (!mKapsuleStateManager.isObjectReady(this)) {
            Log.w(TAG, "pause(): i m not ready:" + getWebblockType());
            return false;
        }

        Log.v(TAG, "pause(): pausing kapsule:" + getWebblockType());
        runJavaScript("javascript:fugu.pause()");

        return true;
    }

    @Override
    public Boolean resume() {

        if (!mKapsuleStateManager.isKapsuleReady()) {
            Log.w(TAG, "resume(): i m not ready");
            return false;
        }

        runJavaScript("javascript:fugu.play()");

        return true;
    }

    @Override
    public Boolean stop() {

        if (!mKapsuleStateManager.isKapsuleReady()) {
            Log.w(TAG, "stop(): i m not ready:" + getWebblockType());
            return false;
        }

        runJavaScript("javascript:fugu.stop()");

        return true;
    }

    /**
     * The time is written with String.valueOf, e.g. 12.5 gives fugu.seek(12.5) and 12 gives
     * fugu.seek(12.0).
     */
    @Override
    public Boolean seek(double time) {

        if (!mKapsuleStateManager.isKapsuleReady()) {
            Log.w(TAG, "seek(): i m not ready:" + getWebblockType());
            return false;
        }

        Log.v(TAG, "seek(): sent to: " + getWebblockType() + " at " + time);

        runJavaScript("javascript:fugu.seek(" + String.valueOf(time) + ")");

        return true;
    }

    /**
     * Gated on the page's own ready message rather than the state manager, so updates can flow
     * before the whole kapsule is ready.
     */
    @Override
    public void  timeUpdate(double time) {

        if (!amIReady) {
            Log.w(TAG, "timeUpdate(): i m not ready:" + getWebblockType());
            return;
        }

        runJavaScript("javascript:fugu.timeupdate(" + String.valueOf(time) + ")");
    }

    /**
     * Reached from the JavaScript bridge; records the state and forwards it to the state listener,
     * which is set only between configureWebblock and reset.
     */
    @Override
    public void onCurrentState(String state) {

        if ((state == null) || (state.length() == 0)) {
            Log.w(TAG, "onCurrentState(): current state is null or empty:" + getWebblockType());
            return;
        }

        Log.v(TAG, "onCurrentState():" + getWebblockType() + "'s state: " + state);

        currentState = state;
        mKapsuleObjectStateListener.onStateChanged(this, state);
    }

}
