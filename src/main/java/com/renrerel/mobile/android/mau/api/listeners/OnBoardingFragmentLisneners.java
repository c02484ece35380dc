package com.renrerel.mobile.android.mau.api.listeners;

/**
 * To notify the activity that on boarding fragment to close the screen
 */

public interface OnBoardingFragmentLisneners {

    /**
     *  By selecting the Done button on topics on boarding or category on boarding fragment
     *  will invoke this method.
     */
    void closeOnBoardingScreen();
}
