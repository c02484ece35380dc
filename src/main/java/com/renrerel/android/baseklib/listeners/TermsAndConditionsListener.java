/*
 * Receives the terms and conditions as a response string, or an error string on failure.
 */
package com.renrerel.android.baseklib.listeners;

public interface TermsAndConditionsListener {
	 void onReceivedTermsAndConditions(String response);
        void  onFailedTermsAndConditions(String error);
}
