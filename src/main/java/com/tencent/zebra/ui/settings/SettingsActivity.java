/*
 * Runs the main settings screen: each row click goes through the shared onClick switch to a
 * toggle, a dialog, an in-app web page, an update check or another settings activity. The shutter
 * sound and original picture checkboxes mirror codes kept by GlobalConfig: they are set from it in
 * applySettings and onResume and written back from their check-change callbacks. The temperature
 * unit is stored as a resource string in the default shared preferences, and WatermarkDataObserver
 * is told when it changes. The update check shows a progress dialog, calls DataManager.updateApp
 * and shows its outcome as dialogs or toasts on the UI thread.
 */
package com.tencent.zebra.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.LL.BackPressHandler;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.SytlizedFontCheckBox;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarDialog;
import com.tencent.zebra.logic.appupdate.AppUpdateData;
import com.tencent.zebra.logic.appupdate.AppUpdateListener;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import org.json.JSONException;

public class SettingsActivity extends Activity implements View.OnClickListener {

    /**
     * members
     */
    private final String TAG = SettingsActivity.class.getSimpleName();
    private ProgressDialog updateDialog;
    /**
     * Counts taps on the action bar title; it goes back to 0 after each tenth tap.
     */
    private int clickCount = 0;

    /**
     * Views
     */
    private ActionBar actionBar;
    private View accountView;
    private SytlizedFontCheckBox shutterSoundCheckBox;
    private View shutterSoundView;
    private SytlizedFontCheckBox originalPicCheckBox;
    private View originalPicView;
    private View cameraRotationView;
    private View feedbackView;
    private View helpView;
    private View aboutView;
    private View termsView;
    private View privacyView;
    private View temperatureView;
    /**
     * Index into the temperature options: 0 is the first option string, 1 the second. It is set
     * from the preferences when the dialog opens, changed by each radio tap and read when OK is
     * pressed.
     */
    private int temperatureChoice;
    private View rateUsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The fullscreen flags are set before setContentView, so the layout is laid out without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (!DataManager.getInstance().isDataInit()) {
            setResult(RESULT_CANCELED);
            finish();
        }

        setContentView(R.layout.layout_settings);

        initViews();
        bindListeners();
        // initViews must run first, because bindListeners and applySettings use the view fields it
        // fills.
        applySettings();
    }

    private void applySettings() {
        // Silent code 1 means silent, so the sound box is unchecked only for 1; the original
        // picture box is checked only for code 1.
        shutterSoundCheckBox.setChecked(GlobalConfig.getSilentCode() != 1);
        originalPicCheckBox.setChecked(GlobalConfig.getOriginPicCode() == 1);

        // Casts the application context to GalleryAppImpl; in camera-only mode the account row is
        // hidden.
        if (((GalleryAppImpl) getApplicationContext()).isCameraOnly()) {
            accountView.setVisibility(View.GONE);
        }
    }

    private void initViews() {

        actionBar = (ActionBar)findViewById(R.id.id_action_bar);

        TextView titleTextView = actionBar.getTitleView();
        // The title view may be absent, so the tap counter is attached only when it exists.
        if(null != titleTextView) {
        	titleTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try{
			    		clickCount ++;
			    		// The tenth tap shows the toast and resets the count, so the toast shows
			    		// again on every further tenth tap.
			    		if(clickCount >= 10)
			    		{
			    			clickCount = 0;
			    			Toast.makeText(SettingsActivity.this, "app_source_id", Toast.LENGTH_LONG).show();
			
			    		}
			    	}catch(Exception e){
			    		e.printStackTrace();
			    	}
				}
			});
        }
        

        accountView = findViewById(R.id.setting_account);
        shutterSoundCheckBox = (SytlizedFontCheckBox) findViewById(R.id.setting_shutter_sound_checkbox);
        shutterSoundView = findViewById(R.id.setting_shutter_sound);
        originalPicCheckBox = (SytlizedFontCheckBox) findViewById(R.id.setting_original_pic_checkbox);
        originalPicView = findViewById(R.id.setting_original_pic);
        cameraRotationView = findViewById(R.id.setting_camera_rotation);
        feedbackView = findViewById(R.id.setting_feedback);
        helpView = findViewById(R.id.setting_help);
        aboutView = findViewById(R.id.setting_about);
        termsView = findViewById(R.id.setting_terms_of_service);
        privacyView = findViewById(R.id.setting_privacy_policy);
        temperatureView = findViewById(R.id.setting_temperature);
        rateUsView = findViewById(R.id.setting_rate_us);
    }

    private void bindListeners() {

        accountView.setOnClickListener(this);

        temperatureView.setOnClickListener(this);

        shutterSoundCheckBox.setOnCheckedChangeListener(new SytlizedFontCheckBox.OnCheckedChangeCallback() {

            @Override
            public void onCheckedChanged2(SytlizedFontCheckBox checkBox,
                                          boolean isChecked) {
                // Checked gives code 2 and unchecked gives 1; only the change to 1 shows the
                // silent-mode toast.
                int type = isChecked ? 2 : 1;
                GlobalConfig.setSilentCode(type);
                if (type == 1) {//选中表示出声，不选中表示不出声
                    Toast.makeText(SettingsActivity.this,
                            R.string.setting_silent_toast, Toast.LENGTH_LONG).show();
                }
            }
        });
        shutterSoundView.setOnClickListener(this);

        originalPicCheckBox.setOnCheckedChangeListener(new SytlizedFontCheckBox.OnCheckedChangeCallback() {

            @Override
            public void onCheckedChanged2(SytlizedFontCheckBox checkBox,
                                          boolean isChecked) {
                // 1 when checked and 2 otherwise, which matches the == 1 test used when the box is
                // set from GlobalConfig.
                GlobalConfig.setOriginPicCode(isChecked?1:2);
            }
        });
        originalPicView.setOnClickListener(this);
        cameraRotationView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        // The terms and privacy rows are null-checked because the layout may lack them; the other
        // rows are used without a check.
        if(termsView!=null)
        termsView.setOnClickListener(this);
        if(privacyView!=null)
        privacyView.setOnClickListener(this);
        rateUsView.setOnClickListener(this);
        // The update row is never stored in a field; its clicks reach the setting_updating case in
        // onClick.
        findViewById(R.id.setting_updating).setOnClickListener(this);

        actionBar.setOnItemClickListener(new ActionBar.OnItemClickListener() {
            @Override
            public void onItemClick(int index, int id, View v) {
                // Index -1 is the back item.
                if (index == -1) {
                    finish();
                }
            }
        });
    }

    private void showTemperatureDialog() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String tempStr = prefs.getString("save_temperature", getString(R.string.setting_temperature_1));
        // A stored string equal to the first option gives 0 and any other string gives 1; with
        // nothing stored, the default is the first option, so the choice is 0.
        this.temperatureChoice = !getString(R.string.setting_temperature_1).equals(tempStr)?1:0;

        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_temperature)
                .setSingleChoiceItems(R.array.setting_select_temperature, this.temperatureChoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only remembers the selection; nothing is saved until OK, and Cancel
                        // leaves the preferences unchanged.
                        SettingsActivity.this.temperatureChoice = which;
                    }
                })
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataReport.getInstance().report(ReportInfo.create(9, 1));
                        String tempStr = temperatureChoice == 0 ? getResources().getString(R.string.setting_temperature_1)
                                : getResources().getString(R.string.setting_temperature_2);
                        // Saves the shown option string, not the index, so reading it back depends
                        // on comparing against the same string resource.
                        prefs.edit().putString("save_temperature", tempStr).commit();
                        // Tells the watermark observer to refresh, so the chosen unit applies
                        // without a restart.
                        WatermarkDataObserver.getInstance().updateTemperatureUnit();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onClick(View v) {

        // One switch serves every row that bindListeners registered with this activity; unknown
        // ids fall through to default.
        switch (v.getId()) {

            case R.id.setting_account: {
                Intent intent = new Intent();
                intent.setClass(this, BindAccountActivity.class);
                startActivity(intent);
                if (android.os.Build.VERSION.SDK_INT >= 5) {
                    overridePendingTransition(R.anim.right_in_without_alpha,
                            R.anim.fade_out);
                }
                break;
            }

            case R.id.setting_temperature: {
                showTemperatureDialog();
                break;
            }

            case R.id.setting_original_pic: {
                // Tapping anywhere on the row toggles the checkbox, so the whole row acts as the
                // switch.
                originalPicCheckBox.toggle();
                break;
            }

            case R.id.setting_shutter_sound: {
                shutterSoundCheckBox.toggle();
                // The report is sent for taps on the row only, not for taps on the checkbox
                // itself.
                DataReport.getInstance().report(ReportInfo.create(9, 32));
                break;
            }

            case R.id.setting_camera_rotation: {
                Intent intent = new Intent();
                intent.setClass(this, SettingCameraRotationActivity.class);
                startActivity(intent);
                if (android.os.Build.VERSION.SDK_INT >= 5) {
                    overridePendingTransition(R.anim.right_in_without_alpha,
                            R.anim.fade_out);
                }
                break;
            }

            case R.id.setting_rate_us: {
                // startActivity throws when no app can handle the store link, and the catch turns
                // that into a toast.
                try {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("market://details?id=com.tencent.ibg.camera"));
                    // NEW_TASK opens the store in its own task instead of on top of this
                    // activity's stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    // 未安装应用市场
                    Toast.makeText(this, "No market exists", Toast.LENGTH_LONG).show();
                }
                break;
            }

            case R.id.setting_help: {
                // The address is passed through AddressUtil.onServer before showWebPage loads it.
                showWebPage(getString(R.string.setting_help), AddressUtil.onServer("http://camera.wechat.com/tips/"));
                break;
            }

            case R.id.setting_feedback: {
                Intent intent = new Intent();
                intent.setClass(this, SettingFeedbackActivity.class);
                startActivity(intent);
                if (android.os.Build.VERSION.SDK_INT >= 5) {
                    overridePendingTransition(R.anim.right_in_without_alpha,
                            R.anim.fade_out);
                }
                break;
            }

            case R.id.setting_terms_of_service: {
                showWebPage(getString(R.string.setting_terms_of_service), AddressUtil.onServer("http://camera.wechat.com/terms_service.html"));
                break;
            }

            case R.id.setting_privacy_policy: {
                showWebPage(getString(R.string.setting_privacy_policy), AddressUtil.onServer("http://camera.wechat.com/privacy_policy.html"));
                break;
            }

            case R.id.setting_updating: {
                checkUpdate();
                break;
            }

            case R.id.setting_about: {
                Intent intent = new Intent();
                intent.setClass(this, SettingAboutActivity.class);
                startActivity(intent);
                if (android.os.Build.VERSION.SDK_INT >= 5) {
                    overridePendingTransition(R.anim.right_in_without_alpha,
                            R.anim.fade_out);
                }
                break;
            }

            default: {
                break;
            }

        }
    }

    private void showWebPage(final String title, final String url) {
        // The page opens in an action bar dialog; both its left and right buttons only dismiss it.
        final ActionBarDialog dialog = new ActionBarDialog(this, 1);
        ActionBar bar = dialog.getActionBarView();
        bar.setBackDrawable(getResources().getDrawable(R.drawable.btn_actionbar_home_back_selector));
        bar.setBackgroundResource(R.color.white_background_color);
        bar.setTitle(title);

        final WebView webView = new WebView(this);
        // The wide viewport together with a 50 percent initial scale zooms the page out to fit.
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(50);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back moves through the web history first; at the first page it returns false so
                // the key goes on to the dialog.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && webView.canGoBack()) {
                    webView.goBack(); // goBack()表示返回WebView的上一页面
                    return true;
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Load errors show the WebView's description in a toast, and the dialog stays
                // open.
                Toast.makeText(SettingsActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl(url);

        dialog.addContentView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The window animation slides the dialog in and out from the right.
        dialog.getWindow().setWindowAnimations(R.style.animRightInAndOut);
        dialog.show();
    }

    private void showUpdateDialog(final String message, final String url, final String title, final String ok, final String cancel) {
        // The dialog is built and shown on the UI thread, so this may be called from any thread,
        // such as the update check's callback thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button opens the update URL with a VIEW intent, so
                                // whichever app handles that URL receives it.
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                String urlStr = url;
                                Uri content_url = Uri.parse(urlStr);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    private void checkUpdate() {
        // Indeterminate progress dialog, cancelable with back but not by touching outside.
        updateDialog = ProgressDialog.show(SettingsActivity.this, getResources().getString(R.string.setting_update_dlg_title),
                getResources().getString(R.string.setting_update_dlg_processing), true, true);
        updateDialog.setCanceledOnTouchOutside(false);
        try {
            // The listener gets either onAppUpdated or onAppUpdateFailed; building the request
            // parameters may throw JSONException, which the catch below prints.
            DataManager.getInstance().updateApp(Util.generateUpdateAppParams(this),
                    new AppUpdateListener() {

                        @Override
                        public void onAppUpdated(final AppUpdateData updateResult) {
                            // The dialog is closed before any result is shown, and the isShowing
                            // test skips it if the user already cancelled it.
                            if (updateDialog != null && updateDialog.isShowing()) {
                                updateDialog.dismiss();
                            }

                            if (updateResult != null) {
                                // Ret 0 offers the update dialog, any other Ret means the app is
                                // already the newest.
                                if (updateResult.getRet() == 0) {
                                    if (updateResult != null)
                                        showUpdateDialog(updateResult.getWhatIsNew(), updateResult.getUrl(), updateResult.getTitle(),
                                                updateResult.getBtn1(), updateResult.getBtn2());
                                } else {
                                    // As in showUpdateDialog, the toast is shown on the UI
                                    // thread, not the callback's thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SettingsActivity.this, R.string.update_newest, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            } else {
                                // A null result is treated like a failure and shows the same
                                // network error toast.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SettingsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAppUpdateFailed(Exception e) {
                            // Same dialog handling as onAppUpdated; every failure shows the
                            // network error toast.
                            if (updateDialog != null && updateDialog.isShowing()) {
                                updateDialog.dismiss();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SettingsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, and it reads the codes again so changes made on
        // other screens show when the user returns.
        shutterSoundCheckBox.setChecked(GlobalConfig.getSilentCode() != 1);
        originalPicCheckBox.setChecked(GlobalConfig.getOriginPicCode() == 1);
    }

    @Override
    public void finish() {
        // Every call to finish here, the back item's included, ends with the up-in and bottom-out
        // transition.
        super.finish();
        overridePendingTransition(R.anim.up_in, R.anim.bottom_out);
    }

    @Override
    public void onBackPressed() {
        // Back is passed to BackPressHandler instead of the default Activity behaviour.
        BackPressHandler.handleBackPress(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key to the default handling unchanged.
        return super.onKeyDown(keyCode, event);
    }
}
