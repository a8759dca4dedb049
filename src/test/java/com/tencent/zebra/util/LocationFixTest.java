/*
 * Drives the camera's location path under Robolectric. setUp starts StandinServer and then the
 * data layer through startCameraData. deliverFix feeds GPS fixes through the shadow
 * LocationManager until both SosoMapLocation and DataManager hold results. awaitKey polls
 * WaterMarkDictionary for values the observer thread writes in the background. tearDown runs
 * stopCameraData so the DataManager, WatermarkDataObserver and SosoMapLocation singletons carry no
 * state into the next test, and the static helpers are public so other tests can reuse the same
 * start-up and fix delivery.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.camera.CameraActivity;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.mgr.DataStartupTest;
import com.tencent.zebra.logic.mgr.VersionManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.StandinServer;

/**
 * Location: a fix from the location stand-in, place name and nearby places from the stand-in
 * server, the chosen place, the history of places and the keys the watermark shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFixTest {

    /**
     * The DataManager singleton as startCameraData left it; both tests share it, and tearDown
     * shuts it down.
     */
    private DataManager mData;

    @Before
    public void setUp() throws Exception {
        // The server starts before the data layer so that lookups made after a fix have something
        // to answer them.
        StandinServer.start();
        mData = startCameraData();
    }

    @After
    public void tearDown() {
        stopCameraData();
    }

    /** The camera's start-up of the data layer and its observer, as CameraActivity runs it. */
    public static DataManager startCameraData() {
        Application app = RuntimeEnvironment.getApplication();
        // From here on, Robolectric's shadow application reports ACCESS_FINE_LOCATION as granted
        // to every permission check.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // a camera screen of an earlier test may have left its observer behind
        WatermarkDataObserver.getInstance().destroy();
        // VersionManager and DataManager get the same main-looper handler, and VersionManager is
        // initialised first.
        Handler handler = new Handler(Looper.getMainLooper());
        VersionManager.getInstance().init(app, handler);
        DataManager data = DataManager.getInstance();
        data.initWithContext(app, handler);
        // get() without create() gives an activity instance whose lifecycle never ran; the
        // observer is bound to it and started only after DataManager is initialised.
        WatermarkDataObserver.getInstance().init(Robolectric.buildActivity(CameraActivity.class).get());
        WatermarkDataObserver.getInstance().start();
        return data;
    }

    public static void stopCameraData() {
        // Background workers are drained first so nothing writes into the observer or dictionary
        // after they are destroyed; the data layer is stopped last because the others were started
        // on top of it.
        DataStartupTest.awaitWorkers();
        WatermarkDataObserver.getInstance().destroy();
        SosoMapLocation.getInstance().destroy();
        DataStartupTest.stopDataLayer();
    }

    /** Hands a GPS fix to the location stand-in until it holds the fix and places have arrived. */
    public static void deliverFix(DataManager data, double lat, double lon) throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The fix carries both wall-clock time and elapsed-realtime nanos taken now, so it reads
        // as current.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(52);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Re-sends the same fix every 50 ms for at most 200 rounds (about 10 s) until the place
        // list is non-empty and SosoMapLocation reports this latitude. The exact != compare works
        // because the latitude comes from the same double. On timeout it returns silently, and the
        // caller's asserts fail instead.
        for (int i = 0; i < 200 && (data.getLocationInfo().getLocList().isEmpty()
                || SosoMapLocation.getInstance().getLatitude() != lat); i++) {
            shadowOf(lm).simulateLocation(fix);
            Thread.sleep(50);
        }
    }

    /** Waits (bounded) for the observer thread to write the value under the key. */
    public static String awaitKey(String key, String value) throws InterruptedException {
        WaterMarkDictionary dict = WaterMarkDictionary.getInstance();
        // Polls every 20 ms for up to 250 rounds (about 5 s) and returns whatever the key holds at
        // the end, so a failing assertEquals shows the last value seen rather than a timeout.
        for (int i = 0; i < 250 && !value.equals(dict.getSingleLogicData(key)); i++) {
            Thread.sleep(20);
        }
        return dict.getSingleLogicData(key);
    }

    @Test
    public void fixGivesPlaceNearbyPlacesAndWatermarkKeys() throws Exception {
        // The names asserted below are the answers the test expects StandinServer to give for
        // these coordinates.
        deliverFix(mData, 39.9054, 116.3975);

        LocationInfoItem info = mData.getLocationInfo();
        assertEquals(116.3975, info.getLongitude(), 1e-6);
        List<LocNameAndType> places = info.getLocList();
        // Index 0 of the place list holds the city, and the nearby places follow it.
        assertEquals("Beijing", places.get(0).name);
        assertTrue(String.valueOf(places), names(places).contains("Tian'anmen Square"));
        assertEquals("Beijing", mData.getCurrentLocInfo().name);
        // Only placeOrCity is awaited; the keys read directly after it rely on the observer having
        // written them in the same pass.
        assertEquals("Beijing", awaitKey("placeOrCity", "Beijing"));
        WaterMarkDictionary dict = WaterMarkDictionary.getInstance();
        assertEquals("China", dict.getSingleLogicData("country"));
        assertEquals("1", dict.getSingleLogicData("latitudePosition"));
        assertEquals("39°90'", dict.getSingleLogicData("formatedLatitude"));

        // the place picker hands its choice on as LocationActivity does
        LocNameAndType square = places.get(names(places).indexOf("Tian'anmen Square"));
        // History is added before the choice is set; after that, the chosen place overrides the
        // fix's city in getCurrentLocInfo and heads the records.
        mData.addUserHistoryItem(square);
        mData.setLastChosenLocInfo(square);
        assertEquals("Tian'anmen Square", mData.getCurrentLocInfo().name);
        assertEquals("Tian'anmen Square", mData.getLocationRecords().get(0).getName());
    }

    @Test
    public void historyKeepsTheNewestHundredAndMovesARepeatToTheTop() {
        // Adding 101 places overflows the limit of 100 by one: place 0, the oldest, is dropped,
        // place 100 is first, and place 1 ends up last at index 99.
        for (int i = 0; i < 101; i++) {
            LocNameAndType place = new LocNameAndType();
            place.name = "place " + i;
            mData.addUserHistoryItem(place);
        }
        assertEquals(100, mData.getLocationRecords().size());
        assertEquals("place 100", mData.getLocationRecords().get(0).getName());
        assertEquals("place 1", mData.getLocationRecords().get(99).getName());

        // A new object with an already present name counts as a repeat, so entries are matched by
        // name rather than identity: the size stays 100 and place 50 moves to index 0.
        LocNameAndType again = new LocNameAndType();
        again.name = "place 50";
        mData.addUserHistoryItem(again);
        assertEquals(100, mData.getLocationRecords().size());
        assertEquals("place 50", mData.getLocationRecords().get(0).getName());
    }

    /**
     * Keeps names in list order so that indexOf gives an index into the same places list.
     */
    private static List<String> names(List<LocNameAndType> places) {
        List<String> names = new java.util.ArrayList<String>();
        for (LocNameAndType p : places) {
            names.add(p.name);
        }
        return names;
    }
}
