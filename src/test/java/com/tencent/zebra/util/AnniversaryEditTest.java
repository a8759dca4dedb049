/*
 * Exercises the anniversary editor on the camera screen. open sends message 10009 to the camera
 * activity's handler and returns the dialog it shows, pickDate drives the date picker that the
 * date field opens, and EditorDialogs.confirm saves the result. The watermark's logic keys in
 * WaterMarkDictionary change some time after saving, so awaitLogic polls them while idling. show
 * installs a one-item watermark list for a sid, and shownWords reads the visible text elements of
 * that sid's cached parse. Tests check the saved anniversary in DataManager, the day count and
 * phrase keys, the words on screen, the baby's age, and the list of names used before.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarDialog;
import com.tencent.watermark.NodeElement;
import com.tencent.watermark.TextElement;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.WatermarkViewTag;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.data.database.WatermarkItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

/** The anniversary element (message 10009): a name and a date, counted in days on the watermark. */
@RunWith(RobolectricTestRunner.class)
public class AnniversaryEditTest {

    private CameraActivity camera;

    @Before
    public void setUp() throws Exception {
        camera = CameraScreenFixture.start().get();
    }

    private ActionBarDialog open() {
        // Idling afterwards runs the handler, which shows the editor that EditorDialogs.latest
        // then returns.
        CameraScreenFixture.handler(camera).sendEmptyMessage(10009);
        CameraScreenFixture.idle();
        ActionBarDialog dialog = EditorDialogs.latest();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Picks the date through the date picker the date field opens. */
    private static void pickDate(ActionBarDialog dialog, Calendar day) {
        // The date field's tap shows a DatePickerDialog as the latest dialog; the positive button
        // applies the date, and the idle lets the posted result reach the editor.
        EditorDialogs.click(dialog, R.id.date_text_view);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and updateDate both count months from zero, so no conversion is needed.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraScreenFixture.idle();
    }

    /**
     * Polls every 20 ms for up to 5 s, idling between reads, and returns the last value seen
     * whether or not it matched, so the caller's assertEquals shows the real value on timeout.
     */
    private static String awaitLogic(String key, String value) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        String now = WaterMarkDictionary.getInstance().getSingleLogicData(key);
        while (!value.equals(now) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            CameraScreenFixture.idle();
            now = WaterMarkDictionary.getInstance().getSingleLogicData(key);
        }
        return now;
    }

    /**
     * Shows the watermark sid, as a category switch to it does, its endless swing animation
     * already seen.
     */
    private static void show(String sid) {
        // commit() writes synchronously, so the flag is stored before the watermark is refreshed
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences("animator_pres", 0).edit()
                .putBoolean(sid, true).commit();
        // The resource path and main file are both named after the sid, e.g. "memorialDay" and
        // "memorialDay.xml".
        WatermarkItem mark = new WatermarkItem();
        mark.setSid(sid);
        mark.setResPath(sid);
        mark.setMainFileName(sid + ".xml");
        ArrayList<WatermarkItem> marks = new ArrayList<WatermarkItem>();
        marks.add(mark);
        // A list of one item makes index 0 this watermark; moving the pager there and refreshing
        // puts it on screen.
        WatermarkDataManager.getInstance().resetData(marks);
        WatermarkDataManager.getInstance().setCurrentWatermarkIndex(0);
        WatermarkShow.getInstance().movePageToPos(0);
        WatermarkShow.getInstance().refreshData();
    }

    /** The words the watermark sid shows: its text elements that are on screen. */
    private static String shownWords(String sid) {
        CameraScreenFixture.idle();
        StringBuilder words = new StringBuilder();
        // Only direct children of the root element are read, and the values are joined with no
        // separator, so callers test with contains.
        for (NodeElement e : CacheManager.getInstance().getWatermarkDomDataFromCache(sid).rootElement.getChildList()) {
            if (e instanceof TextElement && e.mView.isShown()) {
                words.append(((TextElement) e).mTextValue);
            }
        }
        return words.toString();
    }

    /** The transparent button laid over the anniversary's words (click type 2), under view. */
    private static View button(View view) {
        // Checks this view before its children, depth-first; for a view that is not a group the
        // loop condition fails at once.
        if (view.getTag() instanceof WatermarkViewTag && ((WatermarkViewTag) view.getTag()).clickType == 2) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void nameAndDate_savedAndCountedInDays() throws Exception {
        show("memorialDay");
        ActionBarDialog dialog = open();
        ((EditText) dialog.findViewById(R.id.event_edit_text)).setText("Wedding");
        // Nine days back from March 2 in a non-leap year is February 21, for example.
        Calendar nineDaysAgo = Calendar.getInstance();
        nineDaysAgo.add(Calendar.DAY_OF_MONTH, -9);
        pickDate(dialog, nineDaysAgo);
        // Builds year-month-day with the month converted back to one-based and no zero padding;
        // this is the form the date field, the saved anniversary and the engine share.
        String date = nineDaysAgo.get(Calendar.YEAR) + "-" + (nineDaysAgo.get(Calendar.MONTH) + 1) + "-"
                + nineDaysAgo.get(Calendar.DAY_OF_MONTH);
        assertEquals(date, ((TextView) dialog.findViewById(R.id.date_text_view)).getText().toString());
        EditorDialogs.confirm(dialog);

        assertFalse(dialog.isShowing());
        assertEquals("Wedding", DataManager.getInstance().getLastChosenAniversary(0).name);
        assertEquals(date, DataManager.getInstance().getLastChosenAniversary(0).date);
        // nine days ago: today is the tenth day of it, two digits shown
        assertEquals("-9", awaitLogic("anniversary_day_count", "-9"));
        WaterMarkDictionary dict = WaterMarkDictionary.getInstance();
        assertEquals("今天是Wedding的", dict.getSingleLogicData("memorialDayEvent"));
        String shown = shownWords("memorialDay");
        assertTrue(shown, shown.contains("的10days") && !shown.contains("-9"));

        // a day still to come counts down
        dialog = open();
        assertEquals("Wedding", ((EditText) dialog.findViewById(R.id.event_edit_text)).getText().toString());
        Calendar inFiveDays = Calendar.getInstance();
        inFiveDays.add(Calendar.DAY_OF_MONTH, 5);
        pickDate(dialog, inFiveDays);
        EditorDialogs.confirm(dialog);
        assertEquals("5", awaitLogic("anniversary_day_count", "5"));
        assertEquals("距离Wedding还有", dict.getSingleLogicData("memorialDayEvent"));
    }

    @Test
    public void babyDays_tapSetsTheBirthdayAndShowsTheAge() throws Exception {
        show("babymemorialDay");
        CameraScreenFixture.idle();
        // This watermark is opened by tapping its overlay button under the view pager, not by
        // sending 10009 directly.
        button(WatermarkShow.getInstance().getViewPager()).performClick();
        CameraScreenFixture.idle();
        ActionBarDialog dialog = EditorDialogs.latest();
        // the first of the month, a year and two months back: every month has that day
        Calendar birthday = Calendar.getInstance();
        // On the 17th, for example, days is 16 and the birthday is the 1st, one year and two
        // months back, so the expected age text is "1years2months16days".
        int days = birthday.get(Calendar.DAY_OF_MONTH) - 1;
        birthday.set(Calendar.DAY_OF_MONTH, 1);
        birthday.add(Calendar.MONTH, -2);
        birthday.add(Calendar.YEAR, -1);
        pickDate(dialog, birthday);
        EditorDialogs.confirm(dialog);

        // This key must report the birthday as already past before the age words are read.
        assertEquals("overBirth", awaitLogic("memorialDayIsBrithbabymemorialDay", "overBirth"));
        String shown = shownWords("babymemorialDay");
        assertTrue(shown, shown.contains("1years2months" + days + "days"));
    }

    @Test
    public void recordList_fillsANameAndDateUsedBefore() throws Exception {
        // The first save stores "First date" in the record list for the second dialog to find.
        ActionBarDialog dialog = open();
        ((EditText) dialog.findViewById(R.id.event_edit_text)).setText("First date");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        pickDate(dialog, day);
        EditorDialogs.confirm(dialog);

        dialog = open();
        ((EditText) dialog.findViewById(R.id.event_edit_text)).setText("");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.event_record).getVisibility());
        EditorDialogs.click(dialog, R.id.event_record);
        ActionBarDialog records = EditorDialogs.latest();
        ListView list = (ListView) records.findViewById(R.id.list);
        // Scans the adapter for an enabled row with that name, skipping rows that are not enabled;
        // the last match wins, and a row must be found.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (list.getAdapter().isEnabled(i)
                    && "First date".equals(((com.tencent.zebra.util.data.database.MemorialDayHistoryItem) item).name)) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // Choosing the row must close the record list and write its name into the first dialog's
        // field.
        list.performItemClick(null, row, row);
        CameraScreenFixture.idle();
        assertFalse(records.isShowing());
        assertEquals("First date", ((EditText) dialog.findViewById(R.id.event_edit_text)).getText().toString());
    }
}
