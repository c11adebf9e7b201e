/*
 * Keeps one shared listener for network location updates. Each fix is geocoded to a locality, and
 * LocationChangedEvent is posted only when that locality differs from the stored city. Updates
 * start on the first getInstance call made after the coarse location permission is granted; calls
 * made before that do nothing.
 */
package com.vellador.kakang.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.List;

/**
 * Finds the user's city through the platform's location and geocoder once the location permission
 * is granted, and posts LocationChangedEvent when it changes.
 */
public class LocationConst implements LocationListener {
    /**
     * Created on first use and kept for the life of the process.
     */
    private static LocationConst instance;
    /**
     * Stops listen from registering the listener a second time.
     */
    private boolean listening = false;
    /**
     * Empty until the first fix is geocoded.
     */
    private String city = "";

    /**
     * Starts listening on the first call after the permission is granted.
     */
    public static LocationConst getInstance() {
        if (instance == null) {
            instance = new LocationConst();
        }
        // Runs on every call, so a permission granted later still starts the updates.
        instance.listen();
        return instance;
    }

    private void listen() {
        if (listening || ContextCompat.checkSelfPermission(MyApplication.mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) MyApplication.mContext.getSystemService(Context.LOCATION_SERVICE);
        // Fixes come from the network provider at least 60 s and 100 m apart, delivered on the
        // main thread.
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, this, Looper.getMainLooper());
        listening = true;
    }

    public String getCity() {
        return city;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            List<Address> addresses = new Geocoder(MyApplication.mContext)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Only a change of city is posted; repeated fixes in the same city post nothing.
            if (addresses != null && !addresses.isEmpty() && !city.equals(addresses.get(0).getLocality())) {
                city = addresses.get(0).getLocality();
                EventBus.getDefault().post(new BaseEvent.LocationChangedEvent());
            }
        } catch (IOException e) {
            // A failed lookup leaves the city as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
