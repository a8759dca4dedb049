/*
 * Covers four text choosers opened by handler messages that carry a WatermarkTextViewTag. setUp
 * starts the camera screen and records the current watermark sid. recommend stores recommended
 * words for that sid in WaterMarkDictionary; open sends the message and returns the shown
 * ActionBarDialog; pickRow clicks a row of its android.R.id.list. Results are read back as logic
 * data under the tag's key. recommend runs before open in every test, and row 0 of each list is a
 * header, so the first recommended word sits at row 1.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.R;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarDialog;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkTextViewTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The choosers the camera screen's handler opens for long text (10019), lunar words (10029),
 * dialect (10026) and lyrics (10044): pick a recommended entry or type one.
 */
@RunWith(RobolectricTestRunner.class)
public class TextChooserTest {

    private CameraActivity camera;
    /**
     * Static because the static recommend helper reads it; every setUp reassigns it.
     */
    private static String sid;

    @Before
    public void setUp() throws Exception {
        camera = CameraScreenFixture.start().get();
        sid = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
    }

    /** The tap: the engine's message with the element's tag to the camera screen. */
    private ActionBarDialog open(int what, WatermarkTextViewTag tag) {
        CameraScreenFixture.handler(camera).obtainMessage(what, tag).sendToTarget();
        CameraScreenFixture.idle();
        ActionBarDialog dialog = EditorDialogs.latest();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Every tag is persistent; the one-key choosers pass -1 as subMaxLength, and the two-key ones
     * pass a positive value.
     */
    private static WatermarkTextViewTag tag(int clickType, String key, String text, int max, int subMax) {
        WatermarkTextViewTag tag = new WatermarkTextViewTag();
        tag.clickType = clickType;
        tag.keyName = key;
        tag.textValue = text;
        tag.maxLength = max;
        tag.subMaxLength = subMax;
        tag.isPersistent = true;
        return tag;
    }

    /** The recommended words a watermark brings, as the engine records them when it parses it. */
    private static void recommend(String key, String... words) {
        WaterMarkDictionary.getInstance().setRecomData(sid, key, new ArrayList<String>(Arrays.asList(words)));
    }

    private static void pickRow(ActionBarDialog dialog, int row) {
        // idle lets the work posted by the click finish before any result is read.
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        list.performItemClick(null, row, row);
        CameraScreenFixture.idle();
    }

    private static String logic(String key) {
        return WaterMarkDictionary.getInstance().getSingleLogicData(key);
    }

    @Test
    public void longText_pickOrType() {
        recommend("poemText", "Spring rain", "Autumn moon");
        ActionBarDialog dialog = open(10019, tag(16, "poemText", "Old line", 1030, -1));
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        // Two recommended words plus the header give 3 entries, so row 2 is the second word.
        assertEquals(3, list.getAdapter().getCount());
        pickRow(dialog, 2);
        assertFalse(dialog.isShowing());
        assertEquals("Autumn moon", logic("poemText"));

        // Reopened with the picked text as the tag's value, so the editor starts from it.
        dialog = open(10019, tag(16, "poemText", "Autumn moon", 1030, -1));
        // R.id.editor opens a second ActionBarDialog with the edit field; confirming it closes
        // both dialogs.
        EditorDialogs.click(dialog, R.id.editor);
        ActionBarDialog editor = EditorDialogs.latest();
        EditText edit = (EditText) editor.findViewById(R.id.edit_text);
        assertEquals("Autumn moon", edit.getText().toString());
        edit.setText("My own line");
        EditorDialogs.confirm(editor);
        assertFalse(editor.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals("My own line", logic("poemText"));
    }

    @Test
    public void lunarWords_offerTheCurrentSolarTerm() {
        // The first and third recommended words carry the same bracketed prefix as the term in
        // lunarCalendar, and only those two are listed after the header.
        WaterMarkDictionary.getInstance().updateLogicData("lunarCalendar", "\u519c\u5386\u6e05\u660e");
        recommend("lunarWords", "[\u6e05\u660e]Rain on the graves", "[\u8c37\u96e8]Seeds wake",
                "[\u6e05\u660e]Willows green");
        ActionBarDialog dialog = open(10029, tag(12, "lunarWords", "", 1030, -1));
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        // the header and the two words of Qingming
        assertEquals(3, list.getAdapter().getCount());
        pickRow(dialog, 2);
        // Row 2 is the third recommended word, stored without its bracketed prefix.
        assertEquals("Willows green", logic("lunarWords"));
    }

    @Test
    public void dialect_pickStoresSentenceAndLanguage() {
        // The sentence and language lists run in parallel: the picked row's index selects from
        // both.
        recommend("fangyanStr", "Nong hao", "Lei ho");
        recommend("fangyanStrLanguage", "Shanghainese", "Cantonese");
        ActionBarDialog dialog = open(10026, tag(11, "fangyanStr", "Nong hao", 1020, 1006));
        // Row 2 is the second pair, so both keys take their second entries.
        pickRow(dialog, 2);
        assertEquals("Lei ho", logic("fangyanStr"));
        assertEquals("Cantonese", logic("fangyanStrLanguage"));
    }

    @Test
    public void lyrics_pickStoresLyricsAndTitle() {
        recommend("lyricText", "Row row row your boat", "Twinkle twinkle little star");
        recommend("lyricTitle", "Boat song", "Star song");
        ActionBarDialog dialog = open(10044, tag(19, "lyricText", "", 1040, 1010));
        pickRow(dialog, 2);
        // The lyric is stored with a leading newline, while the title is stored as given.
        assertEquals("\nTwinkle twinkle little star", logic("lyricText"));
        assertEquals("Star song", logic("lyricTitle"));
    }
}
