/*
 * Keyword search request around stGps, with distance, page and page size as ints defaulting to 0;
 * stGps starts null.
 */
package LBSClientInterfaceV2;

import com.qq.jce.JceStruct;

/**
 * LBS servant. Places near a point matching a keyword.
 */
public final class stGetPoiInfoReq extends JceStruct {

    public stGPS stGps;
    public String strKeyWord = "";
    public int iDistance = 0;
    public int iPage = 0;
    public int iNum = 0;
    public int iAccuracy = 0;
}
