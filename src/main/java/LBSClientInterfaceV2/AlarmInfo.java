/*
 * Alarm record: type and level come both as text and as ints, issue and relieve times as ints, and
 * the position as float latitude and longitude.
 */
package LBSClientInterfaceV2;

import com.qq.jce.JceStruct;

/**
 * LBS servant. A weather alarm issued by a station.
 */
public final class AlarmInfo extends JceStruct {

    public long stationId = 0;
    public String stationName = "";
    public String signalType = "";
    public String signalLevel = "";
    public int issueTime = 0;
    public int relieveTime = 0;
    public String issueContent = "";
    public float lat = 0;
    public float lon = 0;
    public int signalTypeInt = 0;
    public int signalLevelInt = 0;
}
