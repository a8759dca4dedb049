// Stand-in for the SOSO location SDK (com.tencent.map.lbsapi.api): the app's listener of fixes.
package com.tencent.map.lbsapi.api;

public abstract class SOSOMapLBSApiListener {
    /** Seconds between two fixes; the type, geo type and level make no difference here. */
    final int reqDelay;

    public SOSOMapLBSApiListener(int reqType, int reqGeoType, int reqLevel, int reqDelay) {
        this.reqDelay = reqDelay;
    }

    public abstract void onLocationUpdate(SOSOMapLBSApiResult result);

    public abstract void onStatusUpdate(int statusCode);
}
