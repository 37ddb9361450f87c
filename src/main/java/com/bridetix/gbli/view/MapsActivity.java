/*
 * Lets the user pick a delivery point on a map and hands it on to LocationFinalActivity. The map
 * opens at the location stored by LatLong.getLatLong, a "lat__long" string. Whenever the camera
 * comes to rest, the point under the screen centre becomes lat1/long1 and its geocoded address
 * fills the address field. The current-location button and the place-autocomplete result both move
 * the camera and set the same fields. Confirming sends the address text, the incoming flagActivity
 * and the coordinates as strings, then closes this screen.
 */
package com.bridetix.gbli.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bridetix.gbli.R;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.LatLngInterpolator;
import com.bridetix.gbli.config.LatLong;
import com.bridetix.gbli.config.MarkerAnimation;
import com.bridetix.gbli.config.Utilities;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs, so handlers that can fire earlier must check it before using the
     * camera.
     */
    private GoogleMap mMap;
    EditText fullAddress;
    ImageView currentLocation;
    int firstTimeCamera = 0;
    /**
     * Matched in onActivityResult to recognise the autocomplete result.
     */
    private static final int REQUEST_CODE_AUTOCOMPLETE = 1;
    TextView mLocationText;
    SupportMapFragment mapFragment;
    /**
     * Start position built in onMapReady; the current-location handler declares its own local of
     * the same name.
     */
    LatLng locVar;
    Marker marker;
    TextView confirmAddress;
    /**
     * Coordinates sent on confirm, written by the camera-idle listener, the current-location
     * button and the autocomplete result; both hold 0.0 until one of these runs.
     */
    double lat1, long1;
    /**
     * fullAdd holds the last address from the camera-idle listener; flagActivity is passed on
     * unchanged, and is null if the caller gave no such extra.
     */
    String fullAdd = "", flagActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        flagActivity = getIntent().getStringExtra("flagActivity");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.map_activity));

        fullAddress = findViewById(R.id.Address);
        currentLocation = findViewById(R.id.currentLocation);
        mLocationText = findViewById(R.id.Locality);
        confirmAddress = findViewById(R.id.confirmAddress);

        // Check Internet
        if (!Utilities.isConnected(getApplicationContext())) {
            // The dialog is shown but setup continues, so the map still loads; with cancelling
            // disabled, neither back nor an outside touch dismisses it.
            CustomMessage customMessage = new CustomMessage(this, MapsActivity.this, getResources().getString(R.string.internet_msg));
            customMessage.show();
            customMessage.setCancelable(false);
            customMessage.setCanceledOnTouchOutside(false);
            Log.d("testsetText55", fullAdd);
        }
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered later to onMapReady on the main thread, which is where mMap and the
        // marker are first set.
        mapFragment.getMapAsync(this);

        confirmAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Address text, flagActivity and coordinates go as string extras, e.g. lat1 = 12.5
                // is sent as "12.5"; finish() removes this screen from the back stack.
                Intent i = new Intent(MapsActivity.this,LocationFinalActivity.class);
                i.putExtra("localityGet",fullAddress.getText().toString());
                i.putExtra("flagActivity",flagActivity);
                i.putExtra("lat",String.valueOf(lat1));
                i.putExtra("long",String.valueOf(long1));
                startActivity(i);
                finish();
            }
        });

        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Move the camera and the marker to the stored current location
                lat1 = Double.parseDouble(LatLong.getLatLong(MapsActivity.this).split("__")[0]);
                long1 = Double.parseDouble(LatLong.getLatLong(MapsActivity.this).split("__")[1]);
                LatLng locVar = new LatLng(lat1, long1);
                // The address field is updated before the map check, so it changes even when the
                // map is not ready yet.
                fullAddress.setText(LatLong.getCompleteAddressString(MapsActivity.this,lat1,long1));
                Log.d("testsetText1", fullAdd);
                // Until the map is ready there is no camera or marker to move.
                if (mMap == null) return;
                // The instant move sets the target right away, then the zoom animates from there.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(locVar));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(17));
                // Slides the existing marker to the new point along a spherical path rather than
                // jumping.
                MarkerAnimation.animateMarkerToICS(marker, locVar, new LatLngInterpolator.Spherical());
                Log.d("devlog",fullAddress.getText().toString());
            }
        });

        mLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the locality text opens the full-screen place search.
                openAutocompleteActivity();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Same "__" parse as the current-location button, done once per coordinate.
        locVar = new LatLng(Double.parseDouble(LatLong.getLatLong(MapsActivity.this).split("__")[0]), Double.parseDouble(LatLong.getLatLong(MapsActivity.this).split("__")[1]));
        // The marker is red and draggable, but the chosen point comes from the camera target, not
        // from the marker.
        marker = mMap.addMarker(new MarkerOptions().position(locVar).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).draggable(true));
        // Only with location permission granted, otherwise the Maps SDK throws SecurityException.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        // Starts at zoom 17, the same level the button and the autocomplete result zoom to.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locVar, 17));

        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Cleaning all the markers.
                mMap.clear();
                try {

                    // The camera target is the map centre, so the picked point is whatever lies
                    // under the middle of the screen when movement stops.
                    lat1 = mMap.getCameraPosition().target.latitude;
                    long1 = mMap.getCameraPosition().target.longitude;
                    Log.d("testsetText4",String.valueOf(lat1)+String.valueOf(long1));
                    fullAdd = LatLong.getCompleteAddressString(MapsActivity.this, lat1, long1);
                    fullAddress.setText(fullAdd);
                    Log.d("testsetText4", fullAdd);
                } catch (Exception e) {
                    // On any failure the coordinates or address keep whatever was last set, and
                    // the error is only printed.
                    e.printStackTrace();
                }
            }
        });
    }

    private void openAutocompleteActivity() {
        try {
            // The bias box has the same point for both corners, a zero-size area at the stored
            // location, so results lean toward that spot.
            Intent acivityIntent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .setBoundsBias(new LatLngBounds(
                            new LatLng(Double.parseDouble(LatLong.getLatLong(MapsActivity.this).split("__")[0]), Double.parseDouble(LatLong.getLatLong(MapsActivity.this).split("__")[1])),
                            new LatLng(Double.parseDouble(LatLong.getLatLong(MapsActivity.this).split("__")[0]), Double.parseDouble(LatLong.getLatLong(MapsActivity.this).split("__")[1]))))
                    .build(this);
            // The chosen place comes back through onActivityResult under
            // REQUEST_CODE_AUTOCOMPLETE.
            startActivityForResult(acivityIntent, REQUEST_CODE_AUTOCOMPLETE);
        } catch (GooglePlayServicesRepairableException e) {
            // Request code 0 sends any result to onActivityResult, where it fails the check
            // against REQUEST_CODE_AUTOCOMPLETE and is ignored.
            GoogleApiAvailability.getInstance()
                    .getErrorDialog(MapsActivity.this, e.getConnectionStatusCode(), 0 /* requestCode */).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Shown when the services cannot be repaired; the search screen does not open.
            Toast.makeText(this, "Google Play Services is not available: "
                    + GoogleApiAvailability.getInstance().getErrorString(e.errorCode), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_AUTOCOMPLETE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, intent);
                LatLng finalLatLong = place.getLatLng();
                // Set directly here as well, so confirm has the place coordinates even before the
                // camera-idle listener runs.
                lat1 = place.getLatLng().latitude;
                long1 = place.getLatLng().longitude;
                String add = LatLong.getCompleteAddressString(this, finalLatLong.latitude, finalLatLong.longitude);
                fullAddress.setText(add);
                // The instant move sets the target, then the zoom animates; the resulting idle
                // callback recomputes the address from the same point.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(17));
                Log.d("devlog4",fullAddress.getText().toString());
                Log.d("testsetText5", fullAddress.getText().toString());
            }
        } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
            PlaceAutocomplete.getStatus(this, intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home closes the screen without sending a location.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
