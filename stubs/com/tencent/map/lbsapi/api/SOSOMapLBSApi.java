// Stand-in for the SOSO location SDK (com.tencent.map.lbsapi.api): hands location requests on to
// Android's LocationManager (GPS and network providers) and reports each fix as a result.
package com.tencent.map.lbsapi.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

public class SOSOMapLBSApi {
    private static SOSOMapLBSApi instance;

    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    public static synchronized SOSOMapLBSApi getInstance() {
        if (instance == null) {
            instance = new SOSOMapLBSApi();
        }
        return instance;
    }

    /** The app's registration: the stand-in has no server to ask, so it takes any given pair. */
    public boolean verifyRegCode(String appId, String regCode) {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(regCode);
    }

    /**
     * Starts fixes for the listener on the calling thread's looper (the main looper if it has none).
     * @return 0 when at least one provider is enabled, else 1 (and the listener gets error 1)
     */
    public synchronized int requestLocationUpdate(Context context, final SOSOMapLBSApiListener listener) {
        removeLocationUpdate();
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                SOSOMapLBSApiResult result = new SOSOMapLBSApiResult();
                result.isMars = true;
                result.Longitude = location.getLongitude();
                result.Latitude = location.getLatitude();
                result.Altitude = location.getAltitude();
                result.Accuracy = location.getAccuracy();
                listener.onLocationUpdate(result);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusUpdate(status);
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        long minTime = listener.reqDelay * 1000L;
        int started = 0;
        String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
        for (String provider : providers) {
            try {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, minTime, 0f, mLocationListener, looper);
                    started++;
                }
            } catch (SecurityException e) {
                // no permission for this provider
            } catch (IllegalArgumentException e) {
                // no such provider on this device
            }
        }
        if (started == 0) {
            SOSOMapLBSApiResult result = new SOSOMapLBSApiResult();
            result.ErrorCode = 1;
            listener.onLocationUpdate(result);
            return 1;
        }
        return 0;
    }

    public synchronized void removeLocationUpdate() {
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        mLocationListener = null;
    }
}
