// Stand-in for com.google.android.gms.location.places.Place of the old play-services-places,
// which the registry does not serve. Not a rebuild of it: only the member MapsActivity reads.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place picked in the autocomplete screen.
 */
public interface Place {

    LatLng getLatLng();
}
