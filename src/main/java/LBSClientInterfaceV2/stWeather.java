/*
 * City weather: current values as ints, sunrise and sunset as strings, forecasts keyed by a Short
 * day offset and alarms keyed by String.
 */
package LBSClientInterfaceV2;

import com.qq.jce.JceStruct;
import java.util.Map;

/**
 * LBS servant. Weather of a city; forecast keys are days from today (0 = today).
 */
public final class stWeather extends JceStruct {

    public int iCityCode = 0;
    public String strCityName = "";
    public int iWeather = 0;
    public int iTempCurr = 0;
    public int iTempMax = 0;
    public int iTempMin = 0;
    public String strSunriseTime = "";
    public String strSunsetTime = "";
    public int iPM2p5 = 0;
    /**
     * A lookup needs a Short key, e.g. (short) 1 for tomorrow; a boxed Integer 1 is never equal to
     * it and finds nothing.
     */
    public Map<Short, ForecastInfo> mapForecastInfo;
    public Map<String, AlarmInfo> mapAlarminfo;
}
