/*
 * Exercises the editable elements of several watermark pages on the camera screen. Tapping an
 * element's transparent button opens a text editor, a chooser dialog or another activity. The
 * outcome is judged by comparing what is drawn for the element before and after. The helpers build
 * on each other: button finds the view by its tag's keyname, tap clicks it and returns the newest
 * dialog, type and choose build on tap, and shown, shownWidth and shownTop read the drawn element.
 * Location tests grant the permission, turn GPS on and resend a reading until SosoMapLocation
 * reports it.
 */
package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.R;
import com.tencent.zebra.ui.location.LocationActivity;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.ui.hometown.HometownActivity;
import com.tencent.zebra.util.detector.DetectorManager;
import com.tencent.zebra.util.LocationFixTest;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.logic.observer.LiveValuesTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WatermarkEditTest {

    @After
    public void closeScreen() {
        WatermarkScreen.stop();
        // the speed detector is kept with its screen's location service: gone with the process
        ReflectionHelpers.setStaticField(DetectorManager.class, "speedDetector", null);
        // The location singleton is process-wide. Destroying it keeps a later test from starting
        // with this test's position.
        SosoMapLocation.getInstance().destroy();
    }

    /** The transparent button laid over an editable element. */
    private static PowerImageView button(WMRelativeLayout page, String keyname) {
        // Scans only the page's direct children. The first child whose tag is a WatermarkViewTag
        // with this keyname wins, and null means there is no such button.
        for (int i = 0; i < page.getChildCount(); i++) {
            View v = page.getChildAt(i);
            if (v.getTag() instanceof WatermarkViewTag && keyname.equals(((WatermarkViewTag) v.getTag()).keyName)) {
                // Assumes the tagged child is a PowerImageView; any other view type throws
                // ClassCastException here.
                return (PowerImageView) v;
            }
        }
        return null;
    }

    @Test
    public void tappingEditableWordsOpensTheTextEditor() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("textMark");
        PowerImageView words = button(WatermarkScreen.page("textMark"), "textMarkString");
        assertNotNull(words);
        // The text subtype of the tag marks these words as editable text rather than a chooser or
        // picker.
        assertTrue(words.getTag() instanceof WatermarkTextViewTag);

        assertTrue(words.performClick());
        WatermarkScreen.settle();
        // The latest dialog is the one this click opened, as long as nothing else showed a dialog
        // in between.
        Dialog editor = ShadowDialog.getLatestDialog();
        assertNotNull(editor);
        assertTrue(editor.isShowing());
    }

    /** Taps the element of keyname on the page of sid; returns the dialog it opened. */
    private static Dialog tap(String sid, String keyname) {
        // A missing button gives a NullPointerException here, so the test fails at the tap rather
        // than at a later assert.
        button(WatermarkScreen.page(sid), keyname).performClick();
        WatermarkScreen.settle();
        return ShadowDialog.getLatestDialog();
    }

    private static Bitmap shown(String sid, String keyname) {
        // Reads the bitmap drawn for the element at this moment, so comparisons see what the
        // latest redraw produced.
        return WatermarkScreen.element(WatermarkScreen.page(sid), keyname).bm.getBitmap();
    }

    private static int shownWidth(String sid, String keyname) {
        return shown(sid, keyname).getWidth();
    }

    private static int shownTop(String sid, String keyname) {
        assertNotNull(shown(sid, keyname));
        // The top margin is the element's vertical place on the page; a smaller value means it
        // sits higher.
        return ((RelativeLayout.LayoutParams) WatermarkScreen.element(WatermarkScreen.page(sid), keyname)
                .getLayoutParams()).topMargin;
    }

    /** Types the words into the editor of the element and confirms them. */
    private static Dialog type(String sid, String keyname, String words) {
        Dialog editor = tap(sid, keyname);
        ((EditText) editor.findViewById(R.id.edit_text)).setText(words);
        // The confirm click applies the words, and settle lets the page redraw before callers
        // measure it.
        editor.findViewById(R.id.confirm).performClick();
        WatermarkScreen.settle();
        return editor;
    }

    @Test
    public void typedWordsAreCountedAndCutAtTheLimit() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("textMark");
        Dialog editor = type("textMark", "textMarkString", "abcdefghijklmnopqrstuvwxyz0123456789");
        // 36 characters typed against a limit of 24, which the tooltip shows as "36/24".
        assertEquals("36/24", ((TextView) editor.findViewById(R.id.tooltip)).getText().toString());
        int shown = shownWidth("textMark", "textMarkString");

        // The first 24 of the same characters. The 36 were cut to these 24, so the drawn width
        // must be the same.
        type("textMark", "textMarkString", "abcdefghijklmnopqrstuvwx");
        assertEquals(shown, shownWidth("textMark", "textMarkString"));
    }

    /** The chooser's list or grid in a dialog's views. */
    private static AdapterView<?> rows(View view) {
        // Depth-first search that returns the first AdapterView, list or grid, so choose works for
        // both kinds of chooser.
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        // The condition rechecks for ViewGroup, so for a leaf view the loop never runs and null is
        // returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = rows(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the chooser of keyname, picks a row of at least minRows; returns whether the element changed. */
    private static boolean choose(String sid, String keyname, int minRows, int row) {
        // A copy, so the baseline keeps the old pixels even if the element's bitmap is drawn over
        // later.
        Bitmap before = shown(sid, keyname).copy(Bitmap.Config.ARGB_8888, false);
        Dialog chooser = tap(sid, keyname);
        AdapterView<?> list = rows(chooser.getWindow().getDecorView());
        // Guards the row index: with fewer rows than minRows, the row to pick might not exist.
        assertTrue(list.getAdapter().getCount() >= minRows);
        // Acts as a click on that row, with a null view and the row as both position and id. The
        // chooser must close itself afterwards.
        list.performItemClick(null, row, row);
        WatermarkScreen.settle();
        assertFalse(chooser.isShowing());
        // sameAs fails on any pixel or size difference, so true means the element was redrawn
        // after the pick.
        return !before.sameAs(shown(sid, keyname));
    }

    @Test
    public void gridChooserShowsThePickedMask() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("screenMask");
        // Picks row 1 of a grid of at least two masks and expects the drawn mask to change.
        assertTrue(choose("screenMask", "mask", 2, 1));
    }

    @Test
    public void listChooserShowsThePickedRating() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("foodComment");
        // Picks row 2 of a list of at least five ratings.
        assertTrue(choose("foodComment", "foodComment", 5, 2));
    }

    @Test
    public void wordsChooserShowsThePickedLine() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("facePoem");
        // a header row, then the lines of today's solar term or, on other days, the old sayings
        assertTrue(choose("facePoem", "facePoemString", 2, 1));
    }

    @Test
    public void tappingThePlaceOpensThePlacePicker() throws Exception {
        // start returns the activity, so the intents it started can be read from its shadow.
        CameraActivity camera = WatermarkScreen.start();
        WatermarkScreen.showMarks("landmarks");
        PowerImageView place = button(WatermarkScreen.page("landmarks"), "placeOrCity");
        assertNotNull(place);

        place.performClick();
        WatermarkScreen.settle();
        // The place picker is an activity, not a dialog, so it is read from the camera's started
        // intents.
        Intent picker = shadowOf(camera).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals(LocationActivity.class.getName(), picker.getComponent().getClassName());
        // the place's tag came with the message (10011) and handed on its location type
        assertTrue(picker.hasExtra("location_type"));
    }

    /** The camera screen with the location permission given and the device's GPS on. */
    private static CameraActivity startWithGps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission and provider are set before start, so the screen's location service finds
        // both in place when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return WatermarkScreen.start();
    }

    /** The device reports a GPS fix until the location service has taken it. */
    private static void fix(double lat, double lon, double altitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(altitude);
        fix.setAccuracy(10);
        // Both time fields are set to now, so the reading is current on the wall clock and on the
        // boot clock.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Resends the reading and idles the camera screen, up to 50 rounds, until the service
        // reports exactly this latitude. If it never does, the loop ends quietly and the caller's
        // asserts fail instead.
        for (int i = 0; i < 50 && SosoMapLocation.getInstance().getLatitude() != lat; i++) {
            shadowOf(lm).simulateLocation(fix);
            CameraScreenFixture.idle();
        }
    }

    @Test
    public void hometownPickedFromTheCameraShowsWithItsDistance() throws Exception {
        CameraActivity camera = startWithGps();
        WatermarkScreen.showMarks("departure");
        // A position in Shanghai at altitude 4, the starting point for the distance.
        fix(31.2304, 121.4737, 4);
        WatermarkScreen.settle();
        // Width of the distance element before any hometown is picked; it is the baseline for the
        // final assert.
        int noDistance = shownWidth("departure", "longDistanceCityDistance");

        tap("departure", "longDistanceCity");
        Intent picker = shadowOf(camera).getNextStartedActivity();
        assertEquals(HometownActivity.class.getName(), picker.getComponent().getClassName());
        // Beijing, the first of the main cities
        HometownActivity hometown = Robolectric.buildActivity(HometownActivity.class, picker).setup().get();
        ExpandableListView cities = (ExpandableListView) hometown.findViewById(R.id.hometown_expandable_list);
        // The packed position of child 0 in group 0 is turned into a flat list position, because
        // performItemClick takes flat positions.
        cities.performItemClick(null, cities.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // Hands the hometown screen's result code back to the camera as if it had finished. The
        // data is null, so the picked city reaches the camera by a path other than the result
        // intent.
        shadowOf(camera).receiveResult(picker, shadowOf(hometown).getResultCode(), null);
        // Waits until the dictionary key holds the picked city's name.
        LocationFixTest.awaitKey("longDistanceCity", "\u5317\u4eac");
        WatermarkScreen.settle();

        WMRelativeLayout page = WatermarkScreen.page("departure");
        assertEquals("\u5317\u4eac", ((WatermarkTextViewTag) button(page, "longDistanceCity").getTag()).textValue);
        // Shanghai to Beijing, about 1067 km, shown after the city
        String km = WaterMarkDictionary.getInstance().getSingleLogicData("longDistanceCityDistance");
        // The distance is whole kilometres. The range 1000 to 1100 allows for rounding around the
        // roughly 1067 km between the two positions.
        assertTrue(km, Integer.parseInt(km) > 1000 && Integer.parseInt(km) < 1100);
        // The distance text has content only once a hometown is set, so its drawn width grows past
        // the baseline.
        assertTrue(shownWidth("departure", "longDistanceCityDistance") > noDistance);
    }

    @Test
    public void altitudeOfTheFixShowsOnTheJourneyMark() throws Exception {
        startWithGps();
        WatermarkScreen.showMarks("landmarks", "journey");
        // Page index 1 is the journey mark, the second of the two shown.
        WatermarkShow.getInstance().getViewPager().setCurrentItem(1);
        WatermarkScreen.settle();
        int before = shownWidth("journey", "gps.altitudeValue");
        // The mark's top margin before any reading is the baseline for the ruler check.
        int noFix = shownTop("journey", "altitudeMark");

        // Altitude 1520, which the dictionary is expected to hold as "1520.0".
        fix(39.9054, 116.3975, 1520);
        // the altitude timer reads the fix every two seconds
        assertEquals("1520.0", LocationFixTest.awaitKey("gps.altitudeValue", "1520.0"));
        WatermarkScreen.settle();
        assertTrue(shownWidth("journey", "gps.altitudeValue") > before);
        // the mark stands higher on the ruler
        assertTrue(shownTop("journey", "altitudeMark") < noFix);
    }

    /** The words the text elements of the watermark show on screen, each ended by "|". */
    private static String shownWords(String sid) {
        StringBuilder words = new StringBuilder();
        // Walks only the direct children of the cached root element and skips hidden views, so the
        // string matches what is on screen.
        for (NodeElement e : CacheManager.getInstance().getWatermarkDomDataFromCache(sid).rootElement.getChildList()) {
            if (e instanceof TextElement && e.mView.isShown()) {
                words.append(((TextElement) e).mTextValue).append('|');
            }
        }
        return words.toString();
    }

    @Test
    public void solarTermsMarkShowsTodaysLunarDate() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("jieqi");
        String lunar = WaterMarkDictionary.getInstance().getSingleLogicData("lunarCalendar");
        // The lunar date must be the first visible text, followed by its separator. The message
        // prints the whole string on failure.
        assertTrue(shownWords("jieqi"), shownWords("jieqi").startsWith(lunar + "|"));
    }

    @Test
    public void speedMarkShowsTheSpeedAndHeadingOfTheFixes() throws Exception {
        // a new process: no detector of an earlier test's screen
        ReflectionHelpers.setStaticField(DetectorManager.class, "speedDetector", null);
        startWithGps();
        WatermarkScreen.showMarks("landmarks", "speedDirection");
        WatermarkShow.getInstance().getViewPager().setCurrentItem(1);
        WatermarkScreen.settle();
        // headNorth(5) supplies the readings the speed detector works from, and the asserts below
        // expect North as the heading.
        LiveValuesTest.headNorth(5);
        WatermarkScreen.settle();
        String speed = WaterMarkDictionary.getInstance().getSingleLogicData("speedString");
        // A value such as "12 KM/h": digits, one space, then the unit.
        assertTrue(speed, speed.matches("\\d+ KM/h"));
        // The separators on both sides make this an exact match: the speed and the heading are
        // whole, consecutive text elements, with at least one element before them.
        assertTrue(shownWords("speedDirection"), shownWords("speedDirection").contains("|" + speed + "|North|"));
    }
}
