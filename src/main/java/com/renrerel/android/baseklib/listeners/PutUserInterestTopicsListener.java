/*
 * Receives the server response or an error string after saving user interest topics.
 */
package com.renrerel.android.baseklib.listeners;

public interface PutUserInterestTopicsListener {
		public void onTopicInterestSuccess (String response);
		public void onTopicInterestFailure (String error);
}
