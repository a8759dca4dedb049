/*
 * Settings page that shows the app version in its title text and counts taps on the action bar
 * title. The version comes from QPUtil.getAppVersionName, and an empty or null name is shown as an
 * empty string in the formatted title.
 */
package com.tencent.zebra.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.LL.BackPressHandler;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.logging.Logger;

public class SettingAboutActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (!DataManager.getInstance().isSingletonLegal())
		{
			Logger.i("SettingAboutActivity", "singleton is illegal, finish this activity:" + this.getClass().getName());
			setResult(RESULT_CANCELED);
			finish();
		}

		setContentView(R.layout.setting_about_ver);
		init();
	}

	/**
	 * The count is shared across taps for the life of this activity instance. It resets to 0 on
	 * the tenth tap, so a toast appears on every tenth tap.
	 */
	private int clickCount = 0;
	private void init()
	{
		final String TAG = "SettingAboutActivity";
		Log.d(TAG, "About");

		ActionBar actionBar = (ActionBar) findViewById(R.id.title_bar);
		TextView textView = actionBar.getTitleView();
		// The action bar may expose no title view, in which case no tap counting is set up.
		if(textView != null) {
	        textView.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View paramView)
	            {
	              try {
	            	  SettingAboutActivity.this.clickCount++;
	            	  if(SettingAboutActivity.this.clickCount >= 10) {
	            		  SettingAboutActivity.this.clickCount = 0;
		            	  // Duration 0 is Toast.LENGTH_SHORT.
		            	  Toast.makeText(SettingAboutActivity.this, "app_source_id", 0).show();
	            	  }
	              } catch (Exception localException) {
	              	  localException.printStackTrace();
	              }
	            }
	        });
		}

		TextView mAboutTitle = (TextView) findViewById(R.id.about_ver_title);
		String versionName = QPUtil.getAppVersionName(this);
		mAboutTitle.setText(getString(R.string.setting_about_version_title, TextUtils.isEmpty(versionName) ? "" : versionName));
	}

	@Override
	public void onBackPressed()
	{
		BackPressHandler.handle(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
}
