/*
 * Shows the bound account's screen name saved in the default shared preferences and lets the user
 * unbind it. Logging out clears every WebView cookie, sets the stored weibo_authorized flag to
 * false and closes the screen. loadScreenName must run first, because it sets up the prefs and
 * editor that clearAuthorized later uses.
 */
package com.tencent.zebra.ui.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.LL.BackPressHandler;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

public class BindSinaActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = "BindSinaActivity";
	private TextView screenNameView;
	private Button logoutButton;
	private ActionBar titleBar;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!DataManager.getInstance().isSingletonLegal())
		{
			Logger.i(TAG, "singleton is illegal, finish this activity:" + this.getClass().getName());
			setResult(RESULT_CANCELED);
			finish();
		}
		setContentView(R.layout.bind_sina_layout);
		findViews();
		setListeners();
		loadScreenName();
	}

	private void findViews()
	{
		titleBar = (ActionBar) findViewById(R.id.title_bar);
		screenNameView = (TextView) findViewById(R.id.bound_screenname);
		logoutButton = (Button) findViewById(R.id.logout_btn);
	}

	private void setListeners()
	{
		logoutButton.setOnClickListener(this);
	}

	private void loadScreenName()
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		// With no saved screen_name, only the label text is shown, without a trailing name.
		String screenName = prefs.getString("screen_name", null);
		if (screenName != null)
		{
			screenNameView.setText(getResources().getString(R.string.bound_screenname_text) + " " + screenName);
		}
		else
		{
			screenNameView.setText(getResources().getString(R.string.bound_screenname_text));
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.logout_btn:
				DataReport.getInstance().report(ReportInfo.create(5, 12));

				Log.d(TAG, "unbind sina, clearing cookies");
				Logger.i(TAG, "unbind sina, clearing cookies");
				// CookieSyncManager.getInstance() needs createInstance to have been called first.
				// sync() then writes the cookie removal to persistent storage.
				CookieSyncManager.createInstance(this.getApplicationContext());

				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				CookieSyncManager.getInstance().sync();

				clearAuthorized();
				finish();
				break;
			default:
				break;
		}
	}

	private void clearAuthorized()
	{
		// The flag is written only when it is currently true. commit() writes synchronously, so
		// the change is stored before finish() runs.
		boolean authorized = prefs.getBoolean("weibo_authorized", false);
		if (true == authorized)
		{
			prefsEditor.putBoolean("weibo_authorized", false);
			prefsEditor.commit();
		}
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
