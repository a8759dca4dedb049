/*
 * Shows one checkbox bound to the "isNewWatermarkNotify" flag in the private "setting_infos"
 * preferences, which counts as enabled when the flag is unset. Each change of the checkbox is
 * written back at once.
 */
package com.tencent.zebra.ui.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.logging.Logger;

public class SettingNotificationActivity extends Activity {

    private ActionBar actionBar;
    private CheckBox watermarkCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!DataManager.getInstance().isDataInit()) {
            Logger.log("SettingNotificationActivity", "singleton is illegal, finish this activity:" + getClass().getName());
            setResult(RESULT_CANCELED);
            finish();
        }

        setContentView(R.layout.setting_notification);

        initViews();
    }

    private void initViews() {
        actionBar = (ActionBar) findViewById(R.id.title_bar);

        watermarkCheckBox = (CheckBox) findViewById(R.id.setting_watermark_notify_check);
        // The listener below uses the same file name and key, so the stored value and the shown
        // state stay in step.
        SharedPreferences prefs = getSharedPreferences("setting_infos", MODE_PRIVATE);
        boolean isWaterMarkNotifyEnable = prefs.getBoolean("isNewWatermarkNotify",true);
        watermarkCheckBox.setChecked(isWaterMarkNotifyEnable);

        watermarkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.v("New water mark notification: ", String.valueOf(isChecked));
                SharedPreferences prefs = getSharedPreferences("setting_infos", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isNewWatermarkNotify", isChecked);
                // commit writes to storage synchronously on the UI thread before it returns.
                editor.commit();
            }
        });
    }


}
