/*
 * Weather request: a point, null until set, and the forecast length, 0 by default.
 */
package LBSClientInterfaceV2;

import com.qq.jce.JceStruct;

/**
 * LBS servant. Weather at a point with a forecast of iForecastDay days.
 */
public final class stGetWeatherReq extends JceStruct {

    public stGPS stGps;
    public int iForecastDay = 0;
}
