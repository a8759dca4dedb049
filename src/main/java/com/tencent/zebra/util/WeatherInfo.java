/*
 * Fetches weather for the device's position from the LBS GetWeather service and hands the result
 * to a WeatherReqCallback as a WeatherInfoItem. Creating the object is the request: the
 * constructor reads longitude and latitude from SosoMapLocation and calls doJceRequest at once.
 * doJceRequest encodes a UniPacket and starts an HttpUtil on a new thread. The reply arrives
 * through the HttpListener methods: the byte-array success method decodes it, copies the current
 * conditions, forecast map and alarm map, and calls onGetWeatherInfo. Every failure path reports a
 * pair of integer codes through onGetWeatherInfoFail.
 */
package com.tencent.zebra.util;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import LBSClientInterfaceV2.AlarmInfo;
import LBSClientInterfaceV2.ForecastInfo;
import LBSClientInterfaceV2.GPSTYPE;
import LBSClientInterfaceV2.stGPS;
import LBSClientInterfaceV2.stGetWeatherReq;
import LBSClientInterfaceV2.stGetWeatherRsp;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.qq.jce.wup.UniPacket;
import com.tencent.ibg.camera.R;
import com.tencent.zebra.logic.mgr.callbacks.WeatherReqCallback;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.data.local.WeatherForecastInfo;
import com.tencent.zebra.util.data.local.WeatherAlarmInfo;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.network.HttpListener;
import com.tencent.zebra.util.network.HttpUtil;
import com.tencent.zebra.util.network.JceUtils;

import java.net.SocketTimeoutException;

public class WeatherInfo implements HttpListener {
    private static final String TAG = WeatherInfo.class.getSimpleName();

    /**
     * Needed only later, when the weather code is turned into a localized string, so it must still
     * be usable when the reply arrives.
     */
    private Context mContext;
    /**
     * Longitude and latitude are read once in the constructor; later moves of the device do not
     * change this request.
     */
    private double mLongitude;
    private double mLatitude;
    /**
     * The response handlers check this for null before each call.
     */
    private WeatherReqCallback mWeatherReqCallback;

    public WeatherInfo(Context context, WeatherReqCallback callback) throws Exception {
        Log.d(TAG, "[WeatherInfo] Constructor + Begin");
        mContext = context;
        mWeatherReqCallback = callback;
        mLongitude = SosoMapLocation.getInstance().getLongitude();
        mLatitude = SosoMapLocation.getInstance().getLatitude();
        // The coordinates must be set before this call, because doJceRequest reads them.
        doJceRequest();
        Log.d(TAG, "[WeatherInfo] Constructor + End");
    }

    private void doJceRequest() {
        Log.d(TAG, "[doJceRequest] + Begin");
        try {
            // Exactly 0 for both coordinates counts as having no position, and no request is sent.
            // The failure pair depends on the context and location state. For example, a null
            // current context gives (1, 6).
            if (mLongitude == 0 && mLatitude == 0) {
                if (DataManager.getInstance().getCurrentContext() == null) {
                    mWeatherReqCallback.onGetWeatherInfoFail(1, 6);
                    return;
                } else {
                    // With a context, enabled location reports (1, 6), the same pair as a null
                    // context, while disabled location reports (1, 5).
                    if (SosoMapLocation.isLocationEnabled(DataManager.getInstance().getCurrentContext())) {
                        mWeatherReqCallback.onGetWeatherInfoFail(1, 6);
                        return;
                    } else {
                        mWeatherReqCallback.onGetWeatherInfoFail(1, 5);
                        return;
                    }
                }
            }

            // The servant "LBS" and function "GetWeather" here must match the names set on the
            // packet and used to build the URL.
            stReqHeader reqheader = JceUtils.buildHeader("LBS", "GetWeather", DataManager
                    .getInstance().getCurAppVerCode(), DataManager.getInstance().getDeviceImei());

            stGPS sgps = new stGPS();
            sgps.fLon = mLongitude;
            sgps.fLat = mLatitude;
            // Altitude is read at this moment rather than in the constructor, and the cast drops
            // the fractional part.
            sgps.iAlt = (int) SosoMapLocation.getInstance().getAltitude();
            sgps.eType = GPSTYPE.GPS_MARS.value();

            stGetWeatherReq req = new stGetWeatherReq();
            req.stGps = sgps;
            final int weatherForecastDate = 5;
            req.iForecastDay = weatherForecastDate; // 返回5天预报

            // The server looks up the packet entries by these key strings. The reply is decoded
            // with the same UTF-8 encoding.
            UniPacket packet = new UniPacket();
            packet.setServantName("LBS");
            packet.setFuncName("GetWeather");
            packet.setEncodeName("UTF-8");
            packet.put("stReqHeader", reqheader);
            packet.put("stGetWeatherReq", req);
            byte[] data = packet.encode();
            // The network call runs on its own thread. Results come back through this object's
            // HttpListener methods.
            new Thread(new HttpUtil(JceUtils.buildJceUrl("LBS", "GetWeather"),
                    this, data)).start();
        } catch (Exception e) {
            // Any exception while building the header, encoding the packet or starting the thread
            // is reported as (1, 5), the same pair as the location-disabled case.
            e.printStackTrace();
            if (mWeatherReqCallback != null)
                mWeatherReqCallback.onGetWeatherInfoFail(1, 5);
        }
        Log.d(TAG, "[doJceRequest] + End");
    }

    /**
     * A String reply is ignored; only the byte-array overload below produces a result.
     */
    @Override
    public void onGetResponseSucceed(String result, int identify) {

    }

    @Override
    public void onGetResponseSucceed(byte[] bytedata, int identify) {

        try {
            // A null or empty body, an unusable header, a missing weather block and any exception
            // all report the same pair, (3, 4).
            if (bytedata == null || bytedata.length == 0) {
                if (mWeatherReqCallback != null)
                    mWeatherReqCallback.onGetWeatherInfoFail(3, 4);
                return;
            }

            // 解包
            UniPacket packet = new UniPacket();
            packet.setEncodeName("UTF-8");
            packet.decode(bytedata);

            // A missing key gives null, which the checks below handle. A wrong type throws, and
            // the catch at the end reports it.
            stRspHeader rspheader = (stRspHeader) packet.get("stRspHeader");
            stGetWeatherRsp rsp = (stGetWeatherRsp) packet.get("stGetWeatherRsp");

            // A nonzero iRet stops processing before the body is used. The header is logged only
            // after it passes.
            if (rspheader == null || rspheader.iRet != 0) {
                if (mWeatherReqCallback != null)
                    mWeatherReqCallback.onGetWeatherInfoFail(3, 4);

                return;
            }
            Logger.debug(TAG, "stRspHeader Weather header = " + rspheader.iRet + ", " + rspheader.sErrmsg);
            if (rsp == null || rsp.stWeather == null) {
                if (mWeatherReqCallback != null)
                    mWeatherReqCallback.onGetWeatherInfoFail(3, 4);

                return;
            } else {
                WeatherInfoItem weatherInfo = new WeatherInfoItem();

                weatherInfo.setCityCode(rsp.stWeather.iCityCode); // 城市编码
                weatherInfo.setCityName(rsp.stWeather.strCityName); // 城市名称

                // The numeric weather code goes through the Weather enum. An unknown code becomes
                // DEFAULT, which yields "". The category is set to the same localized text.
                weatherInfo.setWeatherPhenomena(Weather.mapCodeToValue(rsp.stWeather.iWeather).toString(mContext)); // 天气
                weatherInfo.setCategory(weatherInfo.getWeatherPhenomena()); // 天气图标
                // Temperatures are stored as text, so -3 becomes "-3".
                weatherInfo.setRealTimeTemperature(String.valueOf(rsp.stWeather.iTempCurr));// 当前气温
                weatherInfo.setHightTemperature(String.valueOf(rsp.stWeather.iTempMax));// 最高气温
                weatherInfo.setLowTemperature(String.valueOf(rsp.stWeather.iTempMin));// 最低气温

                weatherInfo.setSunRiseTime(rsp.stWeather.strSunriseTime);// 日出时间
                weatherInfo.setSunSetTime(rsp.stWeather.strSunsetTime);// 日落时间

                weatherInfo.setPm2_5(String.valueOf(rsp.stWeather.iPM2p5)); // PM2.5数值
                if(rsp.stWeather.mapForecastInfo!= null) {
                    // The map is keyed by Short, so the key must be boxed as a short. A plain
                    // get(0) would box an Integer and find nothing. Entry 0 supplies today's UV
                    // index.
                    ForecastInfo today = rsp.stWeather.mapForecastInfo.get(Short.valueOf((short)0));
                    if(today!=null) {
                        weatherInfo.setUltraviolet(Integer.toString(today._uv_idx));// 今日UV_IDX
                    }
                }

                if (rsp.stWeather.mapForecastInfo != null && rsp.stWeather.mapForecastInfo.size() > 0) {
                    // 获取ForeCastInfo
                    SparseArray<WeatherForecastInfo> array = new SparseArray<WeatherForecastInfo>();

                    // Each Short key is reused as the SparseArray key, widened to int, so the
                    // order of iteration does not affect where entries land.
                    java.util.Set<Short> keyvalues = rsp.stWeather.mapForecastInfo.keySet();
                    for (Short key : keyvalues) {
                        WeatherForecastInfo forecastData = new WeatherForecastInfo();

                        ForecastInfo info = rsp.stWeather.mapForecastInfo.get(key);
                        // A null forecast entry is skipped, which leaves a gap at that key in the
                        // SparseArray.
                        if (info != null) {
                            Logger.debug(TAG, "onGetResponseSucceed, key = " + key + ", date = " + info._date);
                            forecastData.weatherDaytime = info._bwea; // 开始天气
                            forecastData.weatherNight = info._ewea; // 结束天气
                            forecastData.windDirectionDaytime = info._bwd; // 开始风向
                            forecastData.windDirectionNight = info._ewd; // 结束风向
                            forecastData.windPowerDaytime = info._bws; // 开始风力
                            forecastData.windPowerNight = info._ews; // 结束风力
                            forecastData.maxTemperature = info._tmax; // 最高气温
                            forecastData.minTemperature = info._tmin; // 最低气温

                            forecastData.dressing = info._ct; // 穿衣指数
                            forecastData.dressingDetail = info._ct_n; // 穿衣指数描述

                            forecastData.catchCode = info._co; // 感冒指数
                            forecastData.catchColdDetail = info._co_n; // 感冒指数描述

                            forecastData.morningExe = info._cl;
                            forecastData.morningExeDetail = info._cl_n;

                            forecastData.airCond = info._ac; // 空调开启指数
                            forecastData.airCondDetail = info._ac_n; // 空调开启指数描述

                            forecastData.carWash = info._xc; // 洗车指数
                            forecastData.carWashDetail = info._xc_n; // 洗车指数描述

                            forecastData.umbrella = info._ys;
                            forecastData.umbrellaDetail = info._ys_n;

                            forecastData.polution = info._pl;
                            forecastData.polutionDetail = info._pl_n;

                            forecastData.beer = info._pj;
                            forecastData.beerDetail = info._pj_n;

                            forecastData.drying = info._ls; // 晾晒指数
                            forecastData.dryingDetail = info._ls_n; // 晾晒指数描述

                            forecastData.shopping = info._gj; // 逛街指数
                            forecastData.shoppingDetail = info._gj_n; // 逛街指数描述

                            forecastData.uv = info._uv; // 紫外线强度指数
                            forecastData.uvDetail = info._uv_n; // 紫外线强度指数描述

                            forecastData.heatstroke = info._zs; // 中暑指数
                            forecastData.heatstrokeDetail = info._zs_n; // 中暑指数描述

                            array.put(key, forecastData);
                        }
                    }
                    weatherInfo.setForecastInfo(array);
                }

                if (rsp.stWeather.mapAlarminfo != null && rsp.stWeather.mapAlarminfo.size() > 0) {
                    SparseArray<WeatherAlarmInfo> array = new SparseArray<WeatherAlarmInfo>();

                    // Alarm keys are Strings and cannot key a SparseArray, so step renumbers the
                    // alarms 0, 1, 2 in keySet order. A null entry does not use up an index: keys
                    // A, B and C with B null give indices 0 and 1.
                    int step = 0;
                    java.util.Set<String> keyvalues = rsp.stWeather.mapAlarminfo.keySet();
                    for (String key : keyvalues) {
                        AlarmInfo info = rsp.stWeather.mapAlarminfo.get(key);
                        if (info != null) {
                            Logger.debug(TAG, "onGetResponseSucceed, key = " + key + ", signalType = "
                                    + info.signalType);
                            WeatherAlarmInfo alarmData = new WeatherAlarmInfo();
                            alarmData.stationId = info.stationId; // 预警站ID
                            alarmData.stationName = info.stationName; // 预警站名称
                            alarmData.signalType = info.signalType; // 预警信号类型
                            alarmData.signalLevel = info.signalLevel; // 预警信号等级
                            alarmData.issueTime = info.issueTime; // 发布时间
                            // The service's relieveTime field is stored as remissionTime.
                            alarmData.remissionTime = info.relieveTime; // 解除时间
                            alarmData.issueContent = info.issueContent; // 发布内容
                            alarmData.lat = info.lat; // 纬度
                            alarmData.lon = info.lon; // 经度
                            alarmData.signalTypeInt = info.signalTypeInt; // 预警信号类型
                            alarmData.signalLevelInt = info.signalLevelInt; // 预警信号等级

                            array.put(step, alarmData);
                            step++;
                        }
                    }
                    weatherInfo.setAlarmInfo(array);
                }

                Logger.debug(TAG, "weather info:" + weatherInfo.toString());
                Logger.debug(TAG, "mWeatherReqCallback:" + mWeatherReqCallback);

                // hasWeather is set only when a callback exists, and only after onGetWeatherInfo
                // returns.
                if (mWeatherReqCallback != null) {
                    mWeatherReqCallback.onGetWeatherInfo(weatherInfo);
                    SosoMapLocation.getInstance().hasWeather = true;
                }

            }
        } catch (Exception e) {
            // Decode errors, casts and unexpected nulls all end here and report (3, 4).
            e.printStackTrace();
            if (mWeatherReqCallback != null)
                mWeatherReqCallback.onGetWeatherInfoFail(3, 4);
        }
    }

    @Override
    public void onGetResponseFailed(Exception e, int identify) {
        // The error is logged even when there is no callback to tell.
        Logger.debugError(TAG, "[onGetResponseFailed] get weather info failed with network error", e);
        if (mWeatherReqCallback != null) {
            // A socket timeout reports (2, 2); any other network exception reports (1, 3).
            if (e instanceof SocketTimeoutException) {
                mWeatherReqCallback.onGetWeatherInfoFail(2, 2);
            } else {
                mWeatherReqCallback.onGetWeatherInfoFail(1, 3);
            }
        }
    }

    @Override
    public void onCloseReaderFailed(Exception e) {
        // Only logged; the callback is not called from here.
        Logger.debugError(TAG, "[onCloseReaderFailed] get weather info with httpUtil close reader error", e);
    }

    /**
     * 天气码值
     * */
    private enum Weather {

        /**
         * These are the integer values the service sends in iWeather. DEFAULT(-1) also serves as
         * the fallback for codes it does not list.
         */
        DEFAULT(-1), SUNSHINE(0), CLOUDY(1), OVERCAST(2), RAINY(3), SNOW(4), FOG(5), RAINANDSNOW(6), THUNDERSHOWER(
                7), SAND(8), WIND(9);

        private int mCode;

        private Weather(int code) {
            mCode = code;
        }

        private int getCode() {
            return mCode;
        }

        static Weather getDefault() {
            return DEFAULT;
        }

        /**
         * A linear scan over all constants returns the first one whose code matches; no match
         * returns DEFAULT. For example, code 12 gives DEFAULT, which displays as "".
         */
        static Weather mapCodeToValue(int code) {

            for (Weather weather : Weather.values()) {
                if (code == weather.getCode()) {
                    return weather;
                }
            }

            return getDefault();
        }

        /**
         * The switch works on the numeric code. resID stays -1 when no resource applies, as for
         * DEFAULT, and the result is then "".
         */
        public String toString(Context context) {
            int resID = -1;
            String value = "";

            switch (this.mCode) {
                case 0:
                    resID = R.string.weather_sunshine;
                    break;

                case 1:
                    resID = R.string.weather_cloudy;
                    break;

                case 2:
                    resID = R.string.weather_overcast;
                    break;

                case 3:
                    resID = R.string.weather_rainy;
                    break;

                case 4:
                    resID = R.string.weather_snow;
                    break;

                case 5:
                    resID = R.string.weather_fog;
                    break;

                case 6:
                    resID = R.string.weather_rain_and_snow;
                    break;

                case 7:
                    resID = R.string.weather_thunder_shower;
                    break;

                case 8:
                    resID = R.string.weather_sand;
                    break;

                case 9:
                    resID = R.string.weather_wind;
                    break;

                default:
                    value = "";
                    break;
            }

            // A string resource is looked up only for codes 0 to 9, through the given context.
            if (resID != -1)
                value = context.getString(resID);

            Logger.debug(TAG, "weather, code:" + mCode + "|name:" + value);

            return value;
        }

    }
}
