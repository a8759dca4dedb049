package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarDialog;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.mgr.DataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The nickname element (message 10047): the profile edit dialog with the bundle the camera screen builds. */
@RunWith(RobolectricTestRunner.class)
public class NicknameEditTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DataManager.getInstance().initWithContext(activity, null);
        WaterMarkDictionary.getInstance().removeLogicData("NickNameString");
    }

    private ActionBarDialog open(String nickname) {
        Bundle bundle = new Bundle();
        bundle.putString("defaultTxtValue", nickname);
        bundle.putString("keyName", "NickNameString");
        bundle.putString("refKeyName", "nickName");
        bundle.putString("hint", activity.getString(R.string.setting_profile_nickname_hint));
        return EditorDialogs.show((ActionBarDialog) DialogUtils.createProfileEditDialog(activity,
                activity.getString(R.string.setting_profile_nickname), bundle));
    }

    @Test
    public void editNickname_savedToProfile_andShown() throws Exception {
        ActionBarDialog dialog = open("Ann");
        EditText edit = (EditText) dialog.findViewById(R.id.edit_text);
        assertEquals("Ann", edit.getText().toString());
        edit.setText("Annie");
        EditorDialogs.confirm(dialog);

        assertFalse(dialog.isShowing());
        assertEquals("Annie", new JSONObject(DataManager.getInstance().getPersonalInfo()).getString("nickName"));
        assertEquals("Annie", WaterMarkDictionary.getInstance().getSingleLogicData("NickNameString"));

        // opened again, the dialog shows the saved name
        dialog = open("");
        assertEquals("Annie", ((EditText) dialog.findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void clearedNickname_showsTheDefaultText() {
        ActionBarDialog dialog = open("Ann");
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("");
        EditorDialogs.confirm(dialog);
        assertEquals(activity.getString(R.string.nickname_default_text),
                WaterMarkDictionary.getInstance().getSingleLogicData("NickNameString"));
        // the default text comes back as an empty field
        dialog = open("");
        assertEquals("", ((EditText) dialog.findViewById(R.id.edit_text)).getText().toString());
    }
}
