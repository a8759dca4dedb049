package com.tencent.zebra.logic.observer;

import static com.tencent.zebra.util.LocationFixTest.awaitKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.LocationFixTest;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.detector.DetectorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import standin.server.StandinServer;

/**
 * The live values the observer writes for the watermark: clock and date, lunar date and solar
 * term, memorial and baby days, sunrise and sunset, altitude, hometown distance, sound level,
 * speed and heading.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveValuesTest {

    /**
     * The default zone found before the test, put back in tearDown so the UTC override does not
     * leak into other test classes.
     */
    private TimeZone mZone;
    private DataManager mData;
    private WatermarkDataObserver mObserver;

    @Before
    public void setUp() throws Exception {
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        StandinServer.start();
        mData = LocationFixTest.startCameraData();
        mObserver = WatermarkDataObserver.getInstance();
    }

    @After
    public void tearDown() {
        LocationFixTest.stopCameraData();
        // Removes the audio source installed by soundLevelFromTheMicrophone so later tests do not
        // read its constant samples.
        ShadowAudioRecord.clearSource();
        TimeZone.setDefault(mZone);
    }

    /**
     * Sets the observer's capture time and asks it to refresh. The month is 1-based here and is
     * shifted down by one because Calendar counts months from zero, so (2026, 2, 4, 12, 5) becomes
     * 4 February 2026 12:05 in the UTC zone set in setUp.
     */
    private void showCaptureTime(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // Clearing drops the current seconds and milliseconds, which set() would otherwise keep
        // from the moment of the call.
        cal.clear();
        cal.set(year, month - 1, day, hour, minute);
        mObserver.setCaptureState(true, cal.getTime());
        mObserver.updateCaptureInfo();
    }

    @Test
    public void clockDateLunarTermAndAnniversaries() throws Exception {
        MemorialDayHistoryItem wedding = new MemorialDayHistoryItem();
        wedding.name = "Wedding";
        wedding.date = "2025-02-04";
        // Slots 0 and 1 get different items; the asserts below read the second one's values
        // through the keys ending in babymemorialDay.
        mData.setLatestChosenAnniversary(wedding, 0);
        MemorialDayHistoryItem baby = new MemorialDayHistoryItem();
        baby.name = "Baby";
        baby.date = "2024-12-01";
        mData.setLatestChosenAnniversary(baby, 1);

        showCaptureTime(2026, 2, 4, 12, 5);
        // awaitKey is given the key and the expected value; the assertion then compares what it
        // returns with that same value.
        assertEquals("12:05 PM", awaitKey("time12", "12:05 PM"));
        WaterMarkDictionary dict = WaterMarkDictionary.getInstance();
        assertEquals("PM", dict.getSingleLogicData("momentEN"));
        assertEquals("12", dict.getSingleLogicData("hour"));
        // The day is zero-padded, so the 4th is written as 04.
        assertEquals("04", dict.getSingleLogicData("day"));
        assertEquals("节气立春", awaitKey("lunarCalendar", "节气立春"));

        mObserver.onAnniversaryEdit();
        // The wedding date 2025-02-04 lies exactly 365 days before the capture date 2026-02-04,
        // and the observer reports that span as -365.
        assertEquals("-365", awaitKey("anniversary_day_count", "-365"));
        assertEquals("3", dict.getSingleLogicData("memorialDay2"));
        assertEquals("overBirth", awaitKey("memorialDayIsBrithbabymemorialDay", "overBirth"));
        // From 2024-12-01 to 2026-02-04 is 1 year, 2 months and 3 days, which are the three values
        // asserted for the baby.
        assertEquals("1", dict.getSingleLogicData("memorialDayYearbabymemorialDay"));
        assertEquals("2", dict.getSingleLogicData("memorialDayMonthbabymemorialDay"));
        assertEquals("3", dict.getSingleLogicData("memorialDayDaybabymemorialDay"));

        // the Spring Festival: no solar term, the lunar date
        showCaptureTime(2026, 2, 17, 0, 30);
        assertEquals("12:30 AM", awaitKey("time12", "12:30 AM"));
        assertEquals("正月初一", awaitKey("lunarCalendar", "正月初一"));
    }

    @Test
    public void sunriseAltitudeAndHometownDistanceFollowTheFix() throws Exception {
        // The hometown is given as a name plus latitude and longitude strings. The fix below is in
        // Beijing, about 1,067 km from these coordinates along the great circle, hence the 1050 to
        // 1080 range asserted later.
        mData.setPrefsHometown("Shanghai", "31.2304", "121.4737");
        LocationFixTest.deliverFix(mData, 39.9054, 116.3975);

        WaterMarkDictionary dict = WaterMarkDictionary.getInstance();
        // the hometown is written last on a location update
        for (int i = 0; i < 250 && !String.valueOf(dict.getSingleLogicData("longDistanceCityDistance")).matches("\\d+"); i++) {
            // Polls up to 250 rounds of 20 ms, about five seconds, until the distance reads as
            // digits only; the assertions below run even if it never does.
            Thread.sleep(20);
        }
        // Beijing's sunrise falls on the evening before in UTC, its sunset in the morning
        assertTrue(dict.getSingleLogicData("sunrise"), dict.getSingleLogicData("sunrise").matches("2[0-3]:[0-5]\\d"));
        assertTrue(dict.getSingleLogicData("sunset"), dict.getSingleLogicData("sunset").matches("(08|09|10|11):[0-5]\\d"));
        assertEquals("Shanghai", dict.getSingleLogicData("longDistanceCity"));
        String km = dict.getSingleLogicData("longDistanceCityDistance");
        assertTrue(km, Integer.parseInt(km) > 1050 && Integer.parseInt(km) < 1080);

        // the altitude watermark's timer reads the fix's altitude
        mObserver.startAltitudeTimer();
        assertEquals("52.0", awaitKey("gps.altitudeValue", "52.0"));
    }

    @Test
    public void soundLevelFromTheMicrophone() throws Exception {
        // Every read fills the requested range with the constant sample 1000 and reports the full
        // size as read, so the recorder sees a steady amplitude of 1000.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 1000);
                return size;
            }
        });
        mObserver.collectDecibel();
        // Polls up to five seconds, idling the main looper each round so results posted to it are
        // handled. A constant amplitude of 1000 matches 20 × log10(1000) = 60, the level expected.
        for (int i = 0; i < 250 && !"60".equals(WaterMarkDictionary.getInstance().getSingleLogicData("db")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("60", WaterMarkDictionary.getInstance().getSingleLogicData("db"));
        // dbfive is checked at 12, one fifth of the 60 level.
        assertEquals("12", WaterMarkDictionary.getInstance().getSingleLogicData("dbfive"));
    }

    @Test
    public void speedAndHeadingFromSuccessiveFixes() throws Exception {
        // A detector bound to the main looper; stopDetect in finally releases it even when an
        // assertion fails.
        DetectorManager detector = new DetectorManager(new Handler(Looper.getMainLooper()),
                RuntimeEnvironment.getApplication());
        detector.startDetect();
        try {
            headNorth(4);
            // The fixes move only in latitude, so they head due north, which the heading key
            // reports as 0.
            assertEquals("0", awaitKey("eight_square", "0"));
            String speed = WaterMarkDictionary.getInstance().getSingleLogicData("speedString");
            assertTrue(speed, speed.matches("\\d+ KM/h"));
            // The number is the text before the first space, for example 40 from "40 KM/h".
            int kmh = Integer.parseInt(speed.substring(0, speed.indexOf(' ')));
            // Successive fixes are about 22 m apart, with the clock advanced 2 s each time. 22 m
            // in 2 s is about 40 km/h, well inside the wide 15 to 90 range.
            assertTrue(speed, kmh >= 15 && kmh <= 90);
        } finally {
            detector.stopDetect();
        }
    }

    @Test
    public void speedComesOnceGpsIsSwitchedOn() throws Exception {
        // Clears the static speedDetector so this test builds a fresh one instead of reusing one
        // from an earlier test; finally clears it again.
        ReflectionHelpers.setStaticField(DetectorManager.class, "speedDetector", null);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS starts disabled, so detection begins with no GPS provider available.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        DetectorManager detector = new DetectorManager(new Handler(Looper.getMainLooper()),
                RuntimeEnvironment.getApplication());
        detector.startDetect();
        try {
            // GPS off at the start, then on; then off and on again while detecting
            for (int i = 0; i < 2; i++) {
                shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                shadowOf(Looper.getMainLooper()).idle();
                // Writes 9 first so the awaited 0 has to be freshly written by this round's fixes
                // rather than left over from the previous round.
                WaterMarkDictionary.getInstance().updateLogicData("eight_square", "9");
                headNorth(4);
                assertEquals("0", awaitKey("eight_square", "0"));
                shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
                // Idling lets the provider being disabled be handled before the next round
                // re-enables it.
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            detector.stopDetect();
            ReflectionHelpers.setStaticField(DetectorManager.class, "speedDetector", null);
        }
    }

    /** GPS fixes heading north, about 22 m apart and at least a second apart. */
    public static void headNorth(int fixes) throws InterruptedException {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < fixes; i++) {
            // Advancing the shadowed clock by 2 s per fix keeps successive fixes more than a
            // second apart in elapsed time.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Each step adds 0.0002 degrees of latitude, about 22 m, with longitude fixed.
            fix.setLatitude(39.9000 + i * 0.0002);
            fix.setLongitude(116.3975);
            // Both the wall time and the elapsed-realtime stamp are taken after the clock advance,
            // so each fix is newer than the one before.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            // Idling delivers the fix to listeners on the main looper; the real 1.1 s sleep leaves
            // time for work done off it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1100);
        }
    }
}
