package com.renrerel.android.kapsule.view.ui.seekbar;

import android.content.Context;

public class SizeUtils {

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
