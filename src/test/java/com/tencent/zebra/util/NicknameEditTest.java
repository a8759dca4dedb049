/*
 * Checks the nickname edit flow on a CameraActivity started by CameraScreenFixture. Message 10047
 * sent to the activity's handler opens an ActionBarDialog, and EditorDialogs confirms it. A
 * confirmed name is written both to DataManager's personal-info JSON under nickName and to the
 * NickNameString key of WaterMarkDictionary, and reopening the dialog reads it back.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarDialog;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.mgr.DataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The nickname element (message 10047): the profile edit dialog with the bundle the camera screen builds. */
@RunWith(RobolectricTestRunner.class)
public class NicknameEditTest {

    private CameraActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = CameraScreenFixture.start().get();
    }

    /** The tap on the nickname element: the engine's message 10047 to the camera screen. */
    private ActionBarDialog open() {
        // idle() runs the queued message so that the dialog exists before EditorDialogs.latest()
        // looks it up.
        CameraScreenFixture.handler(activity).sendEmptyMessage(10047);
        CameraScreenFixture.idle();
        ActionBarDialog dialog = EditorDialogs.latest();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void editNickname_savedToProfile_andShown() throws Exception {
        ActionBarDialog dialog = open();
        EditText edit = (EditText) dialog.findViewById(R.id.edit_text);
        // On the first open nothing is stored, so the field shows the
        // setting_profile_nickname_hint resource as its hint.
        assertEquals(activity.getString(R.string.setting_profile_nickname_hint), edit.getHint().toString());
        edit.setText("Annie");
        EditorDialogs.confirm(dialog);

        assertFalse(dialog.isShowing());
        // The profile is kept as a JSON string, so it is parsed to read nickName.
        assertEquals("Annie", new JSONObject(DataManager.getInstance().getPersonalInfo()).getString("nickName"));
        assertEquals("Annie", WaterMarkDictionary.getInstance().getSingleLogicData("NickNameString"));

        // opened again, the dialog shows the saved name
        dialog = open();
        assertEquals("Annie", ((EditText) dialog.findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void clearedNickname_showsTheDefaultText() {
        // A non-empty name is saved first so that clearing it is a real change from a stored
        // value.
        ActionBarDialog dialog = open();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Ann");
        EditorDialogs.confirm(dialog);
        dialog = open();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("");
        EditorDialogs.confirm(dialog);
        // An empty confirmation doesn't leave the watermark blank: NickNameString falls back to
        // nickname_default_text.
        assertEquals(activity.getString(R.string.nickname_default_text),
                WaterMarkDictionary.getInstance().getSingleLogicData("NickNameString"));
        // the default text comes back as an empty field
        dialog = open();
        assertEquals("", ((EditText) dialog.findViewById(R.id.edit_text)).getText().toString());
    }
}
