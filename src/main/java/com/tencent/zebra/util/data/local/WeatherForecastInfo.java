/*
 * A plain data holder for one forecast day: weather, wind and temperature for daytime and night,
 * followed by life-index fields that mostly come in pairs of a short rating and a longer detail
 * text. There is no constructor logic or validation, so every field is public and starts as null,
 * or 0 for the temperatures. toString writes every field into one string.
 */
package com.tencent.zebra.util.data.local;

import java.util.Date;

/**
 * 天气预报信息
 *
 */
public class WeatherForecastInfo {
    /**
     * Public and mutable. Nothing here copies the Date, so holders that share one Date object see
     * each other's changes.
     */
    public Date date; // 日期
    public String weatherDaytime; // 白天天气描述
    public String weatherNight; // 夜间天气描述
    public String windDirectionDaytime; // 白天风向描述
    public String windDirectionNight; // 夜间风向描述
    public String windPowerDaytime; // 白天风力等级描述
    public String windPowerNight; // 夜间风力等级描述
    /**
     * Both temperatures are short values that default to 0. A forecast whose temperatures were
     * never set cannot be told apart from one reporting 0.
     */
    public short maxTemperature; // 最高温度
    public short minTemperature; // 最低温度
    /**
     * From here on, most indices are a *Detail text paired with a short value of the same stem.
     * The _gm/_gm_n and _bp/_bp_n pairs follow their own comments instead.
     */
    public String dressingDetail; // 穿衣指数详细
    public String dressing; // 穿衣指数
    public String catchColdDetail; // 感冒指数详情
    /**
     * This value pairs with catchColdDetail above, and toString prints it under the key catchCode.
     */
    public String catchCode; // 感冒指数
    public String morningExeDetail; // 晨练指数详情
    public String morningExe; // 晨练指数
    public String _gm; // 化妆指数等级描述
    public String _gm_n; // 化妆指数描述
    public String airCondDetail; // 空调指数详情
    public String airCond; // 空调指数
    public String carWashDetail; // 洗车指数详情
    public String carWash; // 洗车指数
    public String umbrellaDetail; // 雨伞指数详情
    public String umbrella; // 雨伞指数
    public String polutionDetail; // 污染指数详情
    public String polution; // 污染指数
    public String beerDetail; // 啤酒指数详情
    public String beer; // 啤酒指数
    public String dryingDetail; // 晾晒指数详情
    public String drying; // 晾晒指数
    public String tourDetail; // 旅游指数详情
    public String tour; // 旅游指数
    public String shoppingDetail; // 购物指数详情
    public String shopping; // 购物指数
    public String uvDetail; // 紫外线指数等级详情
    public String uv; // 紫外线指数
    public String heatstrokeDetail; // 中暑指数详情
    public String heatstroke; // 中暑指数
    public String _bp; // 血压指数等级描述
    public String _bp_n; // 血压指数描述

    /**
     * String fields are printed inside single quotes, while date and the two temperatures are
     * printed bare. A null string shows as 'null' because of Java string concatenation, for
     * example weatherNight='null'. The date is formatted by Date.toString, which uses the JVM's
     * default time zone.
     */
    @Override
    public String toString() {
        return "WeatherForecastInfo{" +
                "date=" + date +
                ", weatherDaytime='" + weatherDaytime + '\'' +
                ", weatherNight='" + weatherNight + '\'' +
                ", windDirectionDaytime='" + windDirectionDaytime + '\'' +
                ", windDirectionNight='" + windDirectionNight + '\'' +
                ", windPowerDaytime='" + windPowerDaytime + '\'' +
                ", windPowerNight='" + windPowerNight + '\'' +
                ", maxTemperature=" + maxTemperature +
                ", minTemperature=" + minTemperature +
                ", dressingDetail='" + dressingDetail + '\'' +
                ", dressing='" + dressing + '\'' +
                ", catchColdDetail='" + catchColdDetail + '\'' +
                ", catchCode='" + catchCode + '\'' +
                ", morningExeDetail='" + morningExeDetail + '\'' +
                ", morningExe='" + morningExe + '\'' +
                ", _gm='" + _gm + '\'' +
                ", _gm_n='" + _gm_n + '\'' +
                ", airCondDetail='" + airCondDetail + '\'' +
                ", airCond='" + airCond + '\'' +
                ", carWashDetail='" + carWashDetail + '\'' +
                ", carWash='" + carWash + '\'' +
                ", umbrellaDetail='" + umbrellaDetail + '\'' +
                ", umbrella='" + umbrella + '\'' +
                ", polutionDetail='" + polutionDetail + '\'' +
                ", polution='" + polution + '\'' +
                ", beerDetail='" + beerDetail + '\'' +
                ", beer='" + beer + '\'' +
                ", dryingDetail='" + dryingDetail + '\'' +
                ", drying='" + drying + '\'' +
                ", tourDetail='" + tourDetail + '\'' +
                ", tour='" + tour + '\'' +
                ", shoppingDetail='" + shoppingDetail + '\'' +
                ", shopping='" + shopping + '\'' +
                ", uvDetail='" + uvDetail + '\'' +
                ", uv='" + uv + '\'' +
                ", heatstrokeDetail='" + heatstrokeDetail + '\'' +
                ", heatstroke='" + heatstroke + '\'' +
                ", _bp='" + _bp + '\'' +
                ", _bp_n='" + _bp_n + '\'' +
                '}';
    }
}
