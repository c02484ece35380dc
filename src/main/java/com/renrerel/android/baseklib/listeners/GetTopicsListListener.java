/*
 * Receives the topic list as Topics objects on success, or an error string otherwise.
 */
package com.renrerel.android.baseklib.listeners;

import com.renrerel.android.baseklib.pojos.Topics;

import java.util.ArrayList;

public interface GetTopicsListListener {
    public void OnTopicListSuccess(ArrayList<Topics> topics);
    public void OnTopicsListError(String error);
}
