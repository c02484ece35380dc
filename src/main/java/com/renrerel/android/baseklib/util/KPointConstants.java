package com.renrerel.android.baseklib.util;

/**
 * Constants shared by the KPoint library and the apps built on it.
 */
public class KPointConstants {

    /**
     * Package name of the app using the library; the app sets it when it starts.
     */
    public static String KPOINT_APP_PACKAGE_NAME = null;

    /**
     * Domain the app is bound to. The build replaces the marker below with the domain of a bound app;
     * an app built without binding keeps the marker.
     */
    public static final String KPOINT_BINDED_DOMAIN = "<<KPOINT_DOMAIN>>";

    /**
     * The domain binding marker, written in two parts so that the build's replacement leaves it as it is.
     */
    public static final String KPOINT_DOMAIN_MARKER = "<<KPOINT_" + "DOMAIN>>";

    /**
     * Domains whose users sign in with an id instead of an email address.
     */
    public static final String[] FORCE_LOGIN_BY_ID_DOMAINS = {};
}
