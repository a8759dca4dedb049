/*
 * Wraps a single stWeather, which starts null until filled.
 */
package LBSClientInterfaceV2;

import com.qq.jce.JceStruct;

/**
 * LBS servant. Weather reply.
 */
public final class stGetWeatherRsp extends JceStruct {

    public stWeather stWeather;
}
