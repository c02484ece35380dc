/*
 * Receives the server response or an error string for a GDPR request.
 */
package com.renrerel.android.baseklib.listeners;

public interface GDPRListener {
	 void onGDPRSuccess(String response);
         void  onGDPRFailure(String error);
}
