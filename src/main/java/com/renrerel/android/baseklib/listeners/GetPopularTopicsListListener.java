/*
 * Receives popular topics as a list of Topics on success, or an error string.
 */
package com.renrerel.android.baseklib.listeners;

import com.renrerel.android.baseklib.pojos.Topics;

import java.util.ArrayList;

public interface GetPopularTopicsListListener {
    public void OnPopularTopicListSuccess(ArrayList<Topics> topics);
    public void OnPopularTopicListError(String error);
}
