/*
 * Maps one weather record between an SQLite row and a Java object: SQL_CREATE_TABLE defines the
 * table, loadFromCursor fills the fields from the current cursor row, and getContentValues turns
 * them back into column values for an insert or update. Most string getters return an empty string
 * instead of null, so callers can show the values directly. The city code and the forecast and
 * alarm arrays are held only in memory and are never read from or written to the row. Wind power
 * and direction are derived on each call from the first forecast entry, using either its daytime
 * or its night value.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.data.local.WeatherAlarmInfo;
import com.tencent.zebra.util.data.local.WeatherForecastInfo;
import com.tencent.zebra.util.logging.Logger;

/**
 * The overridden loadFromCursor and getContentValues are the DataBaseNode hooks through which a
 * row is read into this object and written back out.
 */
public class WeatherInfoItem implements DataBaseNode {
    private static final String TAG = "WeatherInfoItem";
    public static final String TABLE_NAME = "TABLE_WEATHER_INFO";

    public static final String COLUMN_CITY_NAME = "CITY_NAME";
    public static final String COLUMN_POST_CODE = "POST_CODE";
    public static final String COLUMN_SUN_RISE_TIME = "SUN_RISE_TIME";
    public static final String COLUMN_SUN_SET_TIME = "SUN_SET_TIME";
    public static final String COLUMN_WIND_DIRECTION = "WIND_DIRECTION";
    public static final String COLUMN_WIND_POWER = "WIND_POWER";
    public static final String COLUMN_AIR_HUMIDITY = "AIR_HUMIDITY";
    public static final String COLUMN_AIR_POLLUTION = "AIR_POLLUTION";
    public static final String COLUMN_HIGH_TEMPERATURE = "HIGH_TEMPERATURE";
    public static final String COLUMN_LOW_TEMPERATURE = "LOW_TEMPERATURE";
    public static final String COLUMN_REAL_TIME_TEMPERATURE = "REAL_TIME_TEMPERATURE";
    public static final String COLUMN_WEATHER_PHENOMENA = "WEATHER_PHENOMENA";
    public static final String COLUMN_PM2_5 = "PM2_5";
    public static final String COLUMN_TIME_STAMP = "TIME_STAMP";
    public static final String COLUMN_CATEGORY = "CATEGORY";
    public static final String COLUMN_UV = "UV";

    /**
     * Every column is TEXT except TIME_STAMP, which holds the long from setTimeStamp. Reads and
     * writes go by column name, so this column order does not have to match the field order.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " +
            TABLE_NAME +
            " ( " +
            COLUMN_CITY_NAME + " TEXT, " +
            COLUMN_POST_CODE + " TEXT, " +
            COLUMN_SUN_RISE_TIME + " TEXT, " +
            COLUMN_SUN_SET_TIME + " TEXT, " +
            COLUMN_WIND_DIRECTION + " TEXT, " +
            COLUMN_WIND_POWER + " TEXT, " +
            COLUMN_AIR_HUMIDITY + " TEXT, " +
            COLUMN_AIR_POLLUTION + " TEXT, " +
            COLUMN_HIGH_TEMPERATURE + " TEXT, " +
            COLUMN_LOW_TEMPERATURE + " TEXT, " +
            COLUMN_REAL_TIME_TEMPERATURE + " TEXT, " +
            COLUMN_WEATHER_PHENOMENA + " TEXT, " +
            COLUMN_PM2_5 + " TEXT, " +
            COLUMN_TIME_STAMP + " LONG, " +
            COLUMN_CATEGORY + " TEXT, " +
            COLUMN_UV + " TEXT" +
            ")";

    private String cityName;
    private String postcode;
    private String sunRiseTime;
    private String sunSetTime;
    private String airHumidity;
    private String airPollution;
    private String highTemperature;
    private String lowTemperature;
    private String realTimeTemperature;
    private String weatherPhenomena;
    private String pm2_5;
    private long timeStamp;
    private String category;
    private String ultraviolet;

    /**
     * Forecast entries keyed by an int. SparseArray keeps its keys sorted ascending, so keyAt(0)
     * in the wind getters picks the entry with the smallest key.
     */
    private SparseArray<WeatherForecastInfo> mForecastInfo;
    private SparseArray<WeatherAlarmInfo> mAlarmInfo;
    /**
     * Like the two arrays above, cityCode is not part of the table and stays 0 until setCityCode
     * is called.
     */
    private int cityCode;

    @Override
    public String toString() {

        // Reads the raw fields rather than the getters, so unset values print as the word null.
        return "cityCode:" + cityCode + "|cityName:" + cityName + "|postcode:" + postcode + "|sunRiseTime:" + sunRiseTime
                + "|sunSetTime:" + sunSetTime + "|airHumidity:" + airHumidity + "|airPollution:" + airPollution + "|highTemp:" + highTemperature
                + "|lowTemp:" + lowTemperature + "|realTimeTemp:" + realTimeTemperature + "|weatherPhenomena:" +
                weatherPhenomena + "|pm2_5:" + pm2_5 + "|timestamp:" + timeStamp + "uv:" + ultraviolet ;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // getColumnIndexOrThrow raises IllegalArgumentException when the cursor's projection lacks
        // a column, so the query must select these columns and the cursor must already be
        // positioned on a row.
        this.cityName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CITY_NAME));
        this.postcode = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_POST_CODE));
        this.sunRiseTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SUN_RISE_TIME));
        this.sunSetTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SUN_SET_TIME));
        this.airHumidity = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_AIR_HUMIDITY));
        this.airPollution = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_AIR_POLLUTION));
        this.highTemperature = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HIGH_TEMPERATURE));
        this.lowTemperature = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LOW_TEMPERATURE));
        this.realTimeTemperature = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_REAL_TIME_TEMPERATURE));
        this.weatherPhenomena = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WEATHER_PHENOMENA));
        this.pm2_5 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PM2_5));
        this.category = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CATEGORY));
        // TIME_STAMP and UV are looked up with getColumnIndex, which returns -1 instead of
        // throwing when the column is absent.
        this.timeStamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TIME_STAMP));
        this.ultraviolet = cursor.getString(cursor.getColumnIndex(COLUMN_UV));

    }

    @Override
    public ContentValues getContentValues() {
        // WIND_DIRECTION and WIND_POWER are not put here, so those columns get no value from this
        // object. Null fields are stored as SQL NULL.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_CITY_NAME, cityName);
        contentValues.put(COLUMN_POST_CODE, postcode);
        contentValues.put(COLUMN_SUN_RISE_TIME, sunRiseTime);
        contentValues.put(COLUMN_SUN_SET_TIME, sunSetTime);
        contentValues.put(COLUMN_AIR_HUMIDITY, airHumidity);
        contentValues.put(COLUMN_AIR_POLLUTION, airPollution);
        contentValues.put(COLUMN_HIGH_TEMPERATURE, highTemperature);
        contentValues.put(COLUMN_LOW_TEMPERATURE, lowTemperature);
        contentValues.put(COLUMN_REAL_TIME_TEMPERATURE, realTimeTemperature);
        contentValues.put(COLUMN_WEATHER_PHENOMENA, weatherPhenomena);
        contentValues.put(COLUMN_PM2_5, pm2_5);
        contentValues.put(COLUMN_TIME_STAMP, timeStamp);
        contentValues.put(COLUMN_CATEGORY, category);
        contentValues.put(COLUMN_UV, ultraviolet);

        return contentValues;
    }

    public String getUltraviolet() {
        // Maps null to an empty string. The field can be null after loadFromCursor when the UV
        // column holds NULL.
        return ultraviolet == null ? "" : ultraviolet;
    }

    public void setUltraviolet(String ultraviolet) {
        this.ultraviolet = ultraviolet;
    }

    public String getCityName() {
        return cityName == null ? "" : cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPostcode() {
        return postcode == null ? "" : postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * Returns the raw field, which can be null after loadFromCursor even though the setter stores
     * an empty string for null input.
     */
    public String getSunRiseTime() {
        return sunRiseTime;
    }

    public void setSunRiseTime(String sunRiseTime) {
        // Turns null into an empty string when the value is written, whereas the other setters
        // store null as given.
        this.sunRiseTime = (null == sunRiseTime ? "" : sunRiseTime);
    }

    public String getSunSetTime() {
        return sunSetTime == null ? "" : sunSetTime;
    }

    public void setSunSetTime(String sunSetTime) {
        this.sunSetTime = sunSetTime;
    }

    public String getAirHumidity() {
        return airHumidity == null ? "" : airHumidity;
    }

    public void setAirHumidity(String airHumidity) {
        this.airHumidity = airHumidity;
    }

    public String getAirPollution() {
        return airPollution == null ? "" : airPollution;
    }

    public void setAirPollution(String airPollution) {
        this.airPollution = airPollution;
    }

    public String getHightTemperature() {
        return highTemperature == null ? "" : highTemperature;
    }

    public void setHightTemperature(String highTemperature) {
        this.highTemperature = highTemperature;
    }

    public String getLowTemperature() {
        return lowTemperature == null ? "" : lowTemperature;
    }

    public void setLowTemperature(String lowTemperature) {
        this.lowTemperature = lowTemperature;
    }

    public String getRealTimeTemperature() {
        // Unlike most getters this returns null when the value is unset, because both branches of
        // the conditional yield the field itself.
        return null == realTimeTemperature ? null : realTimeTemperature;
    }

    public void setRealTimeTemperature(String realTimeTemperature) {
        this.realTimeTemperature = realTimeTemperature;
    }

    public String getWeatherPhenomena() {
        return weatherPhenomena == null ? "" : weatherPhenomena;
    }

    public void setWeatherPhenomena(String weatherPhenomena) {
        this.weatherPhenomena = weatherPhenomena;
    }

    public String getPm2_5() {
        return pm2_5 == null ? "" : pm2_5;
    }

    public void setPm2_5(String pm2_5) {
        this.pm2_5 = pm2_5;
    }

    /**
     * Written to TIME_STAMP as a long. It is 0 until it is set or loaded.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category == null ? "" : category;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public SparseArray<WeatherForecastInfo> getForecastInfo() {
        return mForecastInfo;
    }

    public void setForecastInfo(SparseArray<WeatherForecastInfo> forecastInfo) {
        mForecastInfo = forecastInfo;
    }

    /**
     * Returns null when there is no forecast. Otherwise it takes the entry with the smallest key
     * and returns windPowerDaytime when DateUtils.isDayOrNight() is true, or windPowerNight when
     * it is false. Example: keys added as 3 then 1 are held as 1, 3, so entry 1 is used.
     */
    public String getWeatherWindPower() {
        String weatherWindPower = null;
        Logger.d(TAG, "getWeatherWindPower(), mForecastInfo = " + mForecastInfo);
        if (mForecastInfo != null && mForecastInfo.size() > 0) {
            Logger.d(TAG, "getWeatherWindPower(), mForecastInfo = " + mForecastInfo);
            if (DateUtils.isDayOrNight()) {
                Logger.d(TAG, "getWeatherWindPower(), mForecastInfo = " + mForecastInfo.size());
                weatherWindPower = mForecastInfo.get(mForecastInfo.keyAt(0)).windPowerDaytime;
            } else {
                Logger.d(TAG, "getWeatherWindPower(), mForecastInfo = " + mForecastInfo);
                weatherWindPower = mForecastInfo.get(mForecastInfo.keyAt(0)).windPowerNight;
            }
        } else {
            Logger.e(TAG, "[updateWeatherData] mForecastInfo is null");
        }

        return weatherWindPower;
    }

    public String getWeatherWindDirection() {
        String weatherWindDirection = null;
        // Uses the same selection as getWeatherWindPower, but logs a null array and an empty array
        // separately. Both cases return null.
        if (mForecastInfo != null) {
            if (mForecastInfo.size() > 0) {
                if (DateUtils.isDayOrNight()) {
                    weatherWindDirection = mForecastInfo.get(mForecastInfo.keyAt(0)).windDirectionDaytime;
                } else {
                    weatherWindDirection = mForecastInfo.get(mForecastInfo.keyAt(0)).windDirectionNight;
                }
            } else {
                Logger.e(TAG, "[updateWeatherData] mForecastInfo size <= 0");
            }
        } else {
            Logger.e(TAG, "[updateWeatherData] mForecastInfo is null");
        }

        return weatherWindDirection;
    }

    /**
     * Alarm entries are only carried in memory alongside the row data. Nothing here reads or
     * persists them.
     */
    public SparseArray<WeatherAlarmInfo> getAlarmInfo() {
        return mAlarmInfo;
    }

    public void setAlarmInfo(SparseArray<WeatherAlarmInfo> alarmInfo) {
        mAlarmInfo = alarmInfo;
    }
}
