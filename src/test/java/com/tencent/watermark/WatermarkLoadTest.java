/*
 * Checks how watermark pages load and fill. The current mark is laid out over the preview with
 * live dictionary values. A mark without its file keeps a progress view while the next mark still
 * loads. Marks written as XML into the app's files folder are parsed and drawn. The width of an
 * element's drawn bitmap shows whether a value reached the screen. showDownloaded writes the file
 * before registering the WatermarkItem, so the file exists when the screen is asked to show it.
 */
package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.R;
import com.tencent.zebra.util.data.database.WatermarkItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WatermarkLoadTest {

    @After
    public void closeScreen() {
        WatermarkScreen.stop();
    }

    private static int width(View element) {
        // Casts the element's bm drawable to BitmapDrawable; the bitmap's width grows with the
        // text drawn into it.
        return ((BitmapDrawable) ((com.tencent.zebra.foundation.widget.PowerImageView) element).bm).getBitmap().getWidth();
    }

    @Test
    public void theCurrentMarkIsLaidOutOverThePreviewWithLiveValues() throws Exception {
        CameraActivity camera = WatermarkScreen.start();
        WatermarkScreen.showMarks("easyTime", "textMark");
        String sid = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
        // The first sid given to showMarks becomes the current mark.
        assertEquals("easyTime", sid);
        WMRelativeLayout page = WatermarkScreen.page(sid);
        assertNotNull(page);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(page.getWidth() > 0 && page.getHeight() > 0);
        // the observer has put the clock into the dictionary and the page shows it
        String time = WaterMarkDictionary.getInstance().getSingleLogicData("time");
        // Two digits, a colon and two digits, as the clock writes them; the message shows the
        // value on failure.
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));
        int shown = width(WatermarkScreen.element(page, "time"));
        // A width over 40 pixels shows text was drawn, not an empty bitmap.
        assertTrue("" + shown, shown > 40);

        // Much longer than the five-character clock, so a redraw shows as a width jump of more
        // than 40 pixels.
        WaterMarkDictionary.getInstance().updateLogicData("time", "12:34 on a long day");
        // Message 10023 to the camera screen's handler; the next assert depends on it redrawing
        // the page from the dictionary.
        CameraScreenFixture.handler(camera).sendEmptyMessage(10023);
        WatermarkScreen.settle();
        int after = width(WatermarkScreen.element(WatermarkScreen.page(sid), "time"));
        assertTrue(shown + " -> " + after, after > shown + 40);
    }

    @Test
    public void aMarkWithoutItsFileKeepsWaitingAndTheNextOneLoads() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("noSuchMark", "textMark");
        WMRelativeLayout missing = WatermarkScreen.page("noSuchMark");
        // No children means nothing was laid out for the missing file, and the progress view is
        // still in the page's parent.
        assertEquals(0, missing.getChildCount());
        assertNotNull(((View) missing.getParent()).findViewById(R.id.parse_progress));

        WMRelativeLayout next = WatermarkScreen.page("textMark");
        assertTrue(next.getChildCount() > 0);
        // The loaded page's parent has no progress view left, so its parsing finished
        // independently of the missing mark.
        assertNull(((View) next.getParent()).findViewById(R.id.parse_progress));
        assertNotNull(WatermarkScreen.element(next, "textMarkString").bm);
    }

    /** A downloaded mark: its file in a folder of its own, shown as the current category. */
    private static void showDownloaded(String sid, String body) throws Exception {
        // Each mark gets its own folder under marks/ in the app's files folder, with its main file
        // named after the sid.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "marks/" + sid);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, sid + ".xml"));
        // A minimal watermark root with a frame at (10, 300), 300 wide and 110 high; body supplies
        // the elements inside it.
        out.write(("<watermark title=\"" + sid + "\" a_watermarkIDVersion=\"1\" a_watermarkCoreVersion=\"1\">"
                + "<frame><origin x=\"10\" y=\"300\"/><size width=\"300\" height=\"110\"/></frame>"
                + body + "</watermark>").getBytes("UTF-8"));
        // Closed before the item is shown, so the whole file is on disk when the screen parses it.
        out.close();
        WatermarkItem item = new WatermarkItem();
        item.setSid(sid);
        // Puts the item in the "featured" category, the one shown as current.
        item.setTid("featured");
        item.setResPath(dir.getPath());
        item.setMainFileName(sid + ".xml");
        ArrayList<WatermarkItem> items = new ArrayList<WatermarkItem>();
        items.add(item);
        WatermarkScreen.showItems(items);
    }

    /**
     * One text element 26 high at y 56 in the given width, font size 18. more adds attributes to
     * the opening tag, for example numberoflines.
     */
    private static String text(String keyname, String type, String value, int width, String more) {
        return "<text keyname=\"" + keyname + "\" type=\"" + type + "\" textvalue=\"" + value + "\" align=\"left\""
                + " maxlen=\"1024\"" + more + "><frame><origin x=\"0\" y=\"56\"/><size width=\"" + width
                + "\" height=\"26\"/></frame><font size=\"18\"/><textcolor red=\"1\" green=\"1\" blue=\"1\" alpha=\"1\"/></text>";
    }

    @Test
    public void aLogicCaseNamingItsKeyIsParsedAndTheMarkShown() throws Exception {
        WatermarkScreen.start();
        // The logic block for key "mood" has a case that repeats keyname on its moodString element
        // and a default that does not; both forms must parse and the mark must show.
        showDownloaded("moodMark", text("moodString", "text", "Calm", 300, "")
                + "<logic key=\"mood\"><case value=\"1\"><moodString keyname=\"moodString\" textvalue=\"Glad\"/></case>"
                + "<default><moodString textvalue=\"Calm\"/></default></logic>");
        WMRelativeLayout page = WatermarkScreen.page("moodMark");
        // No progress view in the parent means parsing finished for the downloaded mark.
        assertNull(((View) page.getParent()).findViewById(R.id.parse_progress));
        assertNotNull(WatermarkScreen.element(page, "moodString").bm);
    }

    @Test
    public void aLongTextWordWiderThanItsFrameIsLaidOut() throws Exception {
        WatermarkScreen.start();
        // A frame only 10 wide for the word "Go" at font size 18, allowed two lines, so the word
        // is wider than its frame.
        showDownloaded("noteMark", text("noteString", "longText", "Go", 10, " numberoflines=\"2\""));
        WMRelativeLayout page = WatermarkScreen.page("noteMark");
        assertNull(((View) page.getParent()).findViewById(R.id.parse_progress));
        assertNotNull(WatermarkScreen.element(page, "noteString").bm);
    }
}
