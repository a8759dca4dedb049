/*
 * Combined area-and-places request; stGps has no default and starts null, while the three ints
 * start at 0.
 */
package LBSClientInterfaceV2;

import com.qq.jce.JceStruct;

/**
 * LBS servant. Area and places near a point.
 */
public final class stGetLbsCombinReq extends JceStruct {

    public stGPS stGps;
    public int iReqNum = 0;
    public int iAccuracy = 0;
    public int iForecastDay = 0;
}
