/*
 * Runs the weather path without the camera screen. DataManager is initialised with no handler, and
 * SosoMapLocation.init takes one Answers object as both location and weather callback. A single
 * simulated GPS fix near central Beijing should end in onGetWeatherInfo. The test first waits for
 * a location listener to register, then waits for an answer or a failure while idling the main
 * looper, and checks the city, current values, three forecast days and the first alarm. tearDown
 * destroys SosoMapLocation so its listener doesn't outlive the test.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.mgr.callbacks.LocationReqCallback;
import com.tencent.zebra.logic.mgr.callbacks.WeatherReqCallback;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.data.local.WeatherAlarmInfo;
import com.tencent.zebra.util.data.local.WeatherForecastInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandinServer;

/** A location fix asks for the weather of the nearest city, with its forecast and alarms. */
@RunWith(RobolectricTestRunner.class)
public class WeatherLookupTest {

    /** What the lookups answer, as DataManager's callbacks receive it. */
    static class Answers implements LocationReqCallback, WeatherReqCallback {
        /**
         * volatile because the callback may set it on a different thread from the one the test
         * polls on.
         */
        volatile WeatherInfoItem mWeather;
        /**
         * Each failure is kept as errorType,errorCode, so an unexpected failure shows its codes in
         * the assert message.
         */
        final List<String> mFailures = new ArrayList<String>();

        /**
         * Location results are ignored; only the weather answer matters here.
         */
        public void onGetLocationInfoFail(int errorType, int errorCode) {
        }

        public void onGetLocationInfo(LocationInfoItem item) {
        }

        public void onGetWeatherInfoFail(int errorType, int errorCode) {
            mFailures.add(errorType + "," + errorCode);
        }

        public void onGetWeatherInfo(WeatherInfoItem item) {
            mWeather = item;
        }
    }

    @After
    public void tearDown() {
        SosoMapLocation.getInstance().destroy();
    }

    @Test
    public void fixGivesWeatherForecastAndAlarms() throws Exception {
        StandinServer.start();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled on the shadow manager so there is a provider to request updates from.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DataManager.getInstance().initWithContext(context, null);
        Answers answers = new Answers();
        SosoMapLocation.getInstance().init(context, answers, answers);

        // the device reports a fix near Tian'anmen once the location SDK listens
        for (int i = 0; i < 500 && shadowOf(lm).getLocationUpdateListeners().isEmpty(); i++) {
            Thread.sleep(10);
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9050);
        fix.setLongitude(116.3970);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Stops at the first answer or failure, after at most about 5 s; idling the main looper
        // each round lets callbacks posted there run.
        for (int i = 0; i < 500 && answers.mWeather == null && answers.mFailures.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        WeatherInfoItem weather = answers.mWeather;
        // Checked before the weather fields, so a failure shows its codes instead of a
        // NullPointerException on weather.
        assertEquals("[]", answers.mFailures.toString());
        assertEquals(101010100, weather.getCityCode());
        assertEquals("Beijing", weather.getCityName());
        assertEquals("12", weather.getRealTimeTemperature());
        assertEquals("3", weather.getUltraviolet());
        assertEquals(3, weather.getForecastInfo().size());
        // Index 1 is read as tomorrow, so the forecast list is expected in day order starting with
        // today.
        WeatherForecastInfo tomorrow = weather.getForecastInfo().get(1);
        assertEquals("Cloudy", tomorrow.weatherDaytime);
        // The cast keeps the comparison numeric against the short field.
        assertEquals((short) 16, tomorrow.maxTemperature);
        WeatherAlarmInfo alarm = weather.getAlarmInfo().get(0);
        assertEquals("Haze", alarm.signalType);
        assertEquals("Beijing Weather Station", alarm.stationName);
    }
}
