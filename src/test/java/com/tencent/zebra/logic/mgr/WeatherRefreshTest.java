/*
 * Drives the weather path through the LocationFixTest helpers. setUp starts StandinServer and the
 * camera's data layer; each test delivers a fix and polls DataManager or WaterMarkDictionary until
 * the server's answer shows up. The first test checks the stored row, the two-hour reuse and
 * refetch in getCurWeatherInfo, and the Fahrenheit values. The second checks that fixes in two
 * places each produce their own weather case.
 */
package com.tencent.zebra.logic.mgr;

import static com.tencent.zebra.util.LocationFixTest.awaitKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.PreferenceManager;

import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.LocationFixTest;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.WeatherInfoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import standin.server.StandinServer;

/** Weather: fetched for the fix, stored, refreshed once two hours old, shown in °C or °F. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRefreshTest {

    private DataManager mData;

    @Before
    public void setUp() throws Exception {
        StandinServer.start();
        mData = LocationFixTest.startCameraData();
    }

    @After
    public void tearDown() {
        LocationFixTest.stopCameraData();
    }

    @Test
    public void weatherIsStoredRefreshedAfterTwoHoursAndShownInTheChosenUnit() throws Exception {
        LocationFixTest.deliverFix(mData, 39.9054, 116.3975);
        // Polls up to 250 x 20 ms, about 5 s, since the weather arrives from a worker.
        for (int i = 0; i < 250 && mData.getCurWeatherInfo() == null; i++) {
            Thread.sleep(20);
        }
        WeatherInfoItem weather = mData.getCurWeatherInfo();
        assertNotNull(weather);
        assertEquals("12", weather.getRealTimeTemperature());
        assertEquals("12", awaitKey("temperature", "12"));
        // An empty selection reads the whole table, and the first row must be Beijing's.
        Cursor c = DBHelper.getInstance().query("TABLE_WEATHER_INFO", "");
        try {
            assertTrue(c.moveToFirst());
            assertEquals("Beijing", c.getString(c.getColumnIndex("CITY_NAME")));
        } finally {
            c.close();
        }

        // younger than two hours: kept; older: asked again
        weather.setTimeStamp(System.currentTimeMillis() - 3600000L);
        assertTrue(weather == mData.getCurWeatherInfo());
        weather.setTimeStamp(System.currentTimeMillis() - 3 * 3600000L);
        // This call on a three-hour-old item starts the refetch, and the loop waits for a
        // different object.
        mData.getCurWeatherInfo();
        for (int i = 0; i < 250 && mData.getCurWeatherInfo() == weather; i++) {
            Thread.sleep(20);
        }
        assertTrue(mData.getCurWeatherInfo() != weather);
        // The new item's stamp is within a minute of now, so it is a fresh fetch.
        assertTrue(System.currentTimeMillis() - mData.getCurWeatherInfo().getTimeStamp() < 60000L);

        // the settings screen switches to Fahrenheit
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("save_temperature", "°F").commit();
        // Writing the preference alone is not relied on; updateTemperatureUnit is called so the
        // observer applies the new unit.
        WatermarkDataObserver.getInstance().updateTemperatureUnit();
        // 12 °C gives 12 x 9 / 5 + 32 = 53.6, shown as 53, so the value is cut, not rounded; 41 °F
        // is 5 °C.
        assertEquals("53", awaitKey("temperature", "53"));
        assertEquals("41", awaitKey("temperatureLow", "41"));
        assertEquals("°F", awaitKey("temperatureUnit", "°F"));
    }

    @Test
    public void rainAndSunPickTheirOwnWeatherIconCases() throws Exception {
        LocationFixTest.deliverFix(mData, 31.2304, 121.4737);
        assertEquals("Rain", awaitKey("weather", "Rain"));

        // a fix in Beijing past the listener's 8 s interval, then two hours on the refresh brings
        // sun (a clear night after dark)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        LocationFixTest.deliverFix(mData, 39.9054, 116.3975);
        // Aging the current item three hours makes the next getCurWeatherInfo fetch again, now for
        // the Beijing fix.
        mData.getCurWeatherInfo().setTimeStamp(System.currentTimeMillis() - 3 * 3600000L);
        mData.getCurWeatherInfo();
        WaterMarkDictionary dict = WaterMarkDictionary.getInstance();
        for (int i = 0; i < 250 && "Rain".equals(dict.getSingleLogicData("weather")); i++) {
            Thread.sleep(20);
        }
        String sun = dict.getSingleLogicData("weather");
        // Either case is accepted, since which one appears depends on the time of day.
        assertTrue(sun, "Sunny".equals(sun) || "Clear night".equals(sun));
    }
}
