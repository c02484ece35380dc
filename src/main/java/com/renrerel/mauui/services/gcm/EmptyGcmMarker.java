/*
 * Final class with no fields or behavior beyond a public no-argument constructor.
 */
package com.renrerel.mauui.services.gcm;

public final class EmptyGcmMarker {
    // Default constructor
    public EmptyGcmMarker() {

    }

}
