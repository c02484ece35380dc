/*
 * Single callback that tells registered listeners which settings change happened, such as network
 * state, domain, login state, user info or OKAP expiry.
 */
package com.renrerel.android.baseklib.listeners;

public interface IKPointSettingsChangedListener {
    /**
     * Each constant carries a readable description from getDescription. For example, OKAP_EXPIRY
     * gives "okap expired" and DEFAULT_DOMAIN gives "default_domain".
     */
    public enum KPointSettingsChangedEvent {
        NETWORK_CONNECTED("Connected"),
        NETWORK_DISCONNECTED("Disconnected"),
        DOMAIN_CHANGED("domain changed"),
        USER_LOGGED_IN("user logged in"),
        USER_LOGGED_OUT("user logged out"),
        USER_INFO("user info"),
        OKAP_EXPIRY("okap expired"),
        DEFAULT_DOMAIN("default_domain");
        private String description;

        KPointSettingsChangedEvent(String description) {
            this.description = description;
        }

        public String getDescription() {
            return this.description;
        }
    }
    public void onKPointSettingsChangedEvent(KPointSettingsChangedEvent event);
}
