/*
 * Tests the free-text editor that the camera screen opens when its handler receives message 10007
 * carrying a WatermarkTextViewTag. open builds a persistent tag for the key "moodText", posts it,
 * idles, and returns the dialog now showing. Confirming writes the text and its length to
 * WaterMarkDictionary and stores the words in GlobalConfig; clearing resets these and the current
 * watermark's cached parse; cancel leaves them as they were. sid is read in setUp so the cache
 * test can target the watermark on screen.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.R;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkTextViewTag;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.memory.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Free text of a watermark (message 10007, click types 1/3/5/13/15/17): the dialog the camera
 * screen's handler opens with the tapped element's tag.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeTextEditTest {

    private CameraActivity camera;
    private String sid;

    @Before
    public void setUp() throws Exception {
        camera = CameraScreenFixture.start().get();
        // The sid of the watermark shown at start, whose cached parse the empty-text test
        // replaces.
        sid = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
    }

    /** The tag the engine puts on a text element: key, shown text, limit 20 with the counter. */
    private static WatermarkTextViewTag tag(String text) {
        // isPersistent is set so that confirming also stores the words, which the tests read back
        // through GlobalConfig.
        WatermarkTextViewTag tag = new WatermarkTextViewTag();
        tag.clickType = 1;
        tag.keyName = "moodText";
        tag.textValue = text;
        tag.maxLength = 1020;
        tag.keyboardType = 1;
        tag.isPersistent = true;
        return tag;
    }

    /** The tap on the element: the engine's message to the camera screen, which opens the editor. */
    private Dialog open(String text) {
        // The tag travels as the message's obj; the handler opens the editor filled with its text.
        CameraScreenFixture.handler(camera).obtainMessage(10007, tag(text)).sendToTarget();
        CameraScreenFixture.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        CameraScreenFixture.idle();
    }

    @Test
    public void editAndConfirm_watermarkGetsTheNewText() {
        // The newline is dropped from the initial text, so "Good\nday" shows as "Goodday" with a
        // counter of 7/20.
        Dialog dialog = open("Good\nday");
        EditText edit = (EditText) dialog.findViewById(R.id.edit_text);
        assertEquals("Goodday", edit.getText().toString());
        assertEquals("7/20", ((TextView) dialog.findViewById(R.id.tooltip)).getText().toString());

        // "Sunny walk" has 10 characters, which gives 10/20 here and "10" for the length key after
        // confirming.
        edit.setText("Sunny walk");
        assertEquals("10/20", ((TextView) dialog.findViewById(R.id.tooltip)).getText().toString());
        click(dialog, R.id.confirm);

        assertFalse(dialog.isShowing());
        assertEquals("Sunny walk", WaterMarkDictionary.getInstance().getSingleLogicData("moodText"));
        assertEquals("10", WaterMarkDictionary.getInstance().getSingleLogicData("moodTextLength"));
        assertEquals("Sunny walk", GlobalConfig.getCostomizeWatermarkWords("moodText"));
    }

    @Test
    public void emptyText_resetsToTheDefault() {
        // An empty parse is planted so the test can see whether clearing drops it or replaces it.
        CacheManager.getInstance().getWatermarkCache().addWatermarkDomToCache(sid, new WaterMarkDomData());
        Dialog dialog = open("Sunny walk");
        click(dialog, R.id.btn_clear);
        click(dialog, R.id.confirm);

        assertEquals("", WaterMarkDictionary.getInstance().getSingleLogicData("moodText"));
        assertEquals("0", WaterMarkDictionary.getInstance().getSingleLogicData("moodTextLength"));
        assertNull(GlobalConfig.getCostomizeWatermarkWords("moodText"));
        // the stale parse is dropped: the scene is parsed again and shows its own default text
        assertTrue(CacheManager.getInstance().getWatermarkCache().getWatermarkDomFromCache(sid) == null
                || CacheManager.getInstance().getWatermarkCache().getWatermarkDomFromCache(sid).rootElement != null);
    }

    @Test
    public void cancel_leavesTheWatermark() {
        // After cancel, the typed "Other" must not reach the dictionary.
        Dialog dialog = open("Same");
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Other");
        click(dialog, R.id.cancel);
        assertFalse(dialog.isShowing());
        assertFalse("Other".equals(WaterMarkDictionary.getInstance().getSingleLogicData("moodText")));
    }
}
