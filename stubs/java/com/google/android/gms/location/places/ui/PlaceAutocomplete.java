// Stand-in for com.google.android.gms.location.places.ui.PlaceAutocomplete of the old
// play-services-places, which the registry does not serve (and whose service is retired). Not a
// rebuild of it: only the members MapsActivity uses. There is no place picker here, so build()
// always reports Google Play services as missing.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The place autocomplete screen: its intent and how to read its result.
 */
public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    /**
     * Result code of the screen when it failed; getStatus tells why.
     */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    private PlaceAutocomplete() {
    }

    /**
     * The place in a RESULT_OK result; null when the intent carries none, which is always the
     * case here since no picker can be started.
     */
    public static Place getPlace(Context context, Intent intent) {
        return null;
    }

    /**
     * The error in a RESULT_ERROR result; null when the intent carries none, which is always the
     * case here.
     */
    public static Status getStatus(Context context, Intent intent) {
        return null;
    }

    /**
     * Builds the intent that starts the autocomplete screen.
     */
    public static class IntentBuilder {

        /**
         * The mode and the bounds are not kept: build() never makes an intent.
         */
        public IntentBuilder(int mode) {
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            return this;
        }

        /**
         * Always throws GooglePlayServicesNotAvailableException with SERVICE_MISSING: the
         * autocomplete screen does not exist here.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
        }
    }
}
