package com.renrerel.android.basekvlib.interfaces;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;

import com.renrerel.android.basekvlib.util.KapsuleViewUtil;

/**
 * A web page (webblock) that plays a media of the kapsule in sync with it.
 * The view methods are those of the WebView that implements it.
 */
public interface IWebblockViewer extends IMediaSession {
    void initWebblock(Activity activity, IKapsuleViewSession kvSession, KapsuleViewUtil.MediaType webblockType);
    void configureWebblock(IKapsuleViewSession kvSession, KapsuleViewUtil.MediaType webblockType);
    void stopLoading();
    void reset();

    void setVisibility(int visibility);
    void setOnTouchListener(View.OnTouchListener listener);
    void setLayoutParams(ViewGroup.LayoutParams params);
    WebBackForwardList saveState(Bundle outState);
}
