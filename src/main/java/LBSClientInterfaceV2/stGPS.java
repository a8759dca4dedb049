/*
 * Point struct; eType is a plain int, so a GPSTYPE is stored through its value(), e.g. 1 for
 * GPS_MARS.
 */
package LBSClientInterfaceV2;

import com.qq.jce.JceStruct;

/**
 * LBS servant. A point: longitude, latitude, altitude and coordinate system (GPSTYPE).
 */
public final class stGPS extends JceStruct {

    public double fLon = 0;
    public double fLat = 0;
    public int iAlt = 0;
    public int eType = 0;
}
