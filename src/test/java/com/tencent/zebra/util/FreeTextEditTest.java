package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.ibg.camera.R;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkTextViewTag;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.logic.mgr.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Free text of a watermark (message 10007, click types 1/3/5/13/15/17): the dialog the camera
 * screen's handler opens with the tapped element's tag.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeTextEditTest {

    private Activity activity;
    private Handler cameraHandler;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        cameraHandler = new Handler(Looper.getMainLooper());
        DataManager.getInstance().initWithContext(activity, cameraHandler);
        EditorDialogs.focus("moodNote");
    }

    /** The tag the engine puts on a text element: key, shown text, limit 20 with the counter. */
    private static WatermarkTextViewTag tag(String text) {
        WatermarkTextViewTag tag = new WatermarkTextViewTag();
        tag.clickType = 1;
        tag.keyName = "moodText";
        tag.textValue = text;
        tag.maxLength = 1020;
        tag.keyboardType = 1;
        tag.isPersistent = true;
        return tag;
    }

    private Dialog open(String text) {
        Dialog dialog = DialogUtils.createTextEditorDialog(activity, tag(text));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void editAndConfirm_watermarkGetsTheNewText() {
        Dialog dialog = open("Good\nday");
        EditText edit = (EditText) dialog.findViewById(R.id.edit_text);
        assertEquals("Goodday", edit.getText().toString());
        assertEquals("7/20", ((TextView) dialog.findViewById(R.id.tooltip)).getText().toString());

        edit.setText("Sunny walk");
        assertEquals("10/20", ((TextView) dialog.findViewById(R.id.tooltip)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("Sunny walk", WaterMarkDictionary.getInstance().getSingleLogicData("moodText"));
        assertEquals("10", WaterMarkDictionary.getInstance().getSingleLogicData("moodTextLength"));
        assertEquals("Sunny walk", GlobalConfig.getCostomizeWatermarkWords("moodText"));
        assertTrue(cameraHandler.hasMessages(10023));
    }

    @Test
    public void emptyText_resetsToTheDefault() {
        CacheManager.getInstance().getWatermarkCache().addWatermarkDomToCache("moodNote", new WaterMarkDomData());
        Dialog dialog = open("Sunny walk");
        dialog.findViewById(R.id.btn_clear).performClick();
        dialog.findViewById(R.id.confirm).performClick();

        assertEquals("", WaterMarkDictionary.getInstance().getSingleLogicData("moodText"));
        assertEquals("0", WaterMarkDictionary.getInstance().getSingleLogicData("moodTextLength"));
        assertNull(GlobalConfig.getCostomizeWatermarkWords("moodText"));
        // the scene is parsed again, so its own default text shows
        assertNull(CacheManager.getInstance().getWatermarkCache().getWatermarkDomFromCache("moodNote"));
        assertTrue(cameraHandler.hasMessages(10023));
    }

    @Test
    public void unchangedText_orCancel_leavesTheWatermark() {
        Dialog dialog = open("Same");
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(cameraHandler.hasMessages(10023));

        dialog = open("Same");
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Other");
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(cameraHandler.hasMessages(10023));
        assertFalse("Other".equals(WaterMarkDictionary.getInstance().getSingleLogicData("moodText")));
    }
}
