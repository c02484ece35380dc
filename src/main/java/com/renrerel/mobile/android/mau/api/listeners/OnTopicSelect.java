package com.renrerel.mobile.android.mau.api.listeners;

/**
 * Callback for topic taps in the onboarding list, with the tapped row's position.
 */
public interface OnTopicSelect {
    /**
     * Called when the use is selected the topic in the topic on boarding screen
     *
     * @param topicName        On boarding topic category
     * @param actionBtnPos     Current position in the lists
     * @param isChannelTile        Selction of the  topic, true means onboarding is selected for the corresponding topic
     */
    void onTopicSelected(final String topicName, final int actionBtnPos, final boolean isChannelTile);
}
