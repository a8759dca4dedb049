/*
 * Plain holder for one weather alarm record, whose public fields are filled in directly and which
 * is kept in the alarm array of WeatherInfoItem.
 */
package com.tencent.zebra.util.data.local;

public class WeatherAlarmInfo {
    public long              stationId;
    public String            stationName;
    public String            signalType;
    public String            signalLevel;
    public int               issueTime;
    public int               remissionTime;
    public String            issueContent;
    public float             lon;
    public float             lat;
    public int               signalTypeInt;
    public int               signalLevelInt;

    /**
     * Builds a debug string in which text fields are wrapped in single quotes, so an empty value
     * shows as '' and a null one as 'null'.
     */
    @Override
    public String toString() {
        return "WeatherAlarmInfo{" +
                "stationId=" + stationId +
                ", stationName='" + stationName + '\'' +
                ", signalType='" + signalType + '\'' +
                ", signalLevel='" + signalLevel + '\'' +
                ", issueTime=" + issueTime +
                ", remissionTime=" + remissionTime +
                ", issueContent='" + issueContent + '\'' +
                ", lon=" + lon +
                ", lat=" + lat +
                ", signalTypeInt=" + signalTypeInt +
                ", signalLevelInt=" + signalLevelInt +
                '}';
    }
}
