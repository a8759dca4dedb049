// Stand-in for the SOSO location SDK (com.tencent.map.lbsapi.api): the result of one fix.
package com.tencent.map.lbsapi.api;

public class SOSOMapLBSApiResult {
    /** True when the coordinates are in the map's (GCJ-02) frame. */
    public boolean isMars;
    public double Longitude;
    public double Latitude;
    public double Altitude;
    public double Accuracy;
    /** 0 for a fix; 1 when no provider is enabled. */
    public int ErrorCode;

    @Override
    public String toString() {
        return "SOSOMapLBSApiResult{isMars=" + isMars + ", Longitude=" + Longitude + ", Latitude=" + Latitude
                + ", Altitude=" + Altitude + ", Accuracy=" + Accuracy + ", ErrorCode=" + ErrorCode + "}";
    }
}
