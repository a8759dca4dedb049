/*
 * Collects a feedback text and a contact email, then sends them with device details as a
 * FeedbackRequest and gets the outcome back through the ProtocolCallback methods this activity
 * implements. init wires the views: both text watchers enable the confirm action only while both
 * fields hold text. The confirm click checks the email against pattern and checks for a network,
 * then shows the wait dialog and calls sendFeedback. onFinish closes the wait dialog, and
 * onResponseFeedbackResult shows a toast and closes the page on success. The contact field also
 * reacts to two typed commands, handled in showTips.
 */
package com.tencent.zebra.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.LL.BackPressHandler;
import com.tencent.ibg.common.util.DensityUtil2;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarButton;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarItem;
import com.tencent.ibg.logic.protocol.json.ProtocolJsonBase;
import com.tencent.ibg.logic.protocol.json.feedback.FeedbackRequest;
import com.tencent.ibg.logic.protocol.json.feedback.ProtocolCallback;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.servermanager.PushService;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.report.DataReport;

import java.util.Locale;
import java.util.regex.Pattern;

public class SettingFeedbackActivity extends Activity implements ProtocolCallback {
    private static final String TAG = "SettingFeedbackActivity";
    /**
     * Id given to the confirm item so the action bar click listener can tell it apart from the
     * back item, which reports id -1.
     */
    private static int CONFIRM_ID = 1111;

    private ActionBar mActionBar;
    private EditText feedback;
    private EditText feedbackContact;
    private ProgressDialog dlgWait;

    /**
     * Created on the first send and reused for later sends; each send sets every field again and
     * registers this activity as a handler again.
     */
    FeedbackRequest mFeedbackRequest;

    Pattern pattern = Pattern
            .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish only schedules the close, so setContentView and init below still run in this
        // case.
        if (!DataManager.getInstance().isDataInit()) {
            Logger.log(TAG, "singleton is illegal, finish this activity:"
                    + getClass().getName());
            setResult(RESULT_CANCELED);
            finish();
        }

        setContentView(R.layout.layout_setting_feedback);

        init();

    }

    private void init() {
        mActionBar = (ActionBar) findViewById(R.id.id_action_bar);
        // The new confirm button is disabled further down and stays disabled until both fields
        // hold text.
        final ActionBarItem item = mActionBar.addItem(ActionBarButton.class);
		item.setPadding(0, 0, DensityUtil2.dip2px(20.0F), 0);
		item.setIconRes(R.drawable.btn_done_selector);
		item.setTitle("Confirm");
        mActionBar.setItem(item, CONFIRM_ID);

        feedback = (EditText) findViewById(R.id.setting_content);

        feedbackContact = (EditText) findViewById(R.id.setting_contact);

        feedbackContact.requestFocus();

        item.getView().setEnabled(false);

        feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Checked again on every edit of the content field, so clearing it disables
                // confirm at once.
                item.getView().setEnabled(enableSendBtn());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        feedbackContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                item.getView().setEnabled(enableSendBtn());

                // showTips compares the whole contact text after each change, so a command fires
                // only when the field equals it exactly.
                showTips(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mActionBar
                .setOnItemClickListener(new ActionBar.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index, int id, View v) {

                        // Back item: finish comes first so that the transition set in
                        // FeedbackPageExitAnim applies to this close.
                        if (id == -1) {
                            finish();
                            FeedbackPageExitAnim();
                        } else if (id == CONFIRM_ID) {
                            String email = feedbackContact.getText().toString();
                            // The pattern is anchored with ^ and $, so find acts as a whole-string
                            // match; on a mismatch nothing is sent.
                            if (!pattern.matcher(email).find()) {
                                Toast.makeText(getApplicationContext(),
                                        R.string.feedback_invalid_email,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Stops before any dialog is shown, so a missing network costs only a
                            // toast.
                            if (Util.hasNetworkConnection(SettingFeedbackActivity.this) == false) {
                                Toast.makeText(SettingFeedbackActivity.this,
                                        R.string.feedback_send_failed,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Reused while one exists; onFinish sets it back to null so the next
                            // send builds a new one. The last two arguments make it indeterminate
                            // and cancelable by back, and it ignores outside touches.
                            if (dlgWait == null) {
                                dlgWait = ProgressDialog
                                        .show(SettingFeedbackActivity.this,
                                                null,
                                                getResources()
                                                        .getString(
                                                                R.string.feedback_progress_dlg_content),
                                                true, true);
                                dlgWait.setCanceledOnTouchOutside(false);
                            }

                            sendFeedback();
                        }
                    }
                });

    }

    private void showTips(CharSequence s) {

        // Case-insensitive: typing "//uid" in the contact field puts the device id from DataReport
        // into the content field, which also makes the content non-empty.
        if (s.toString().equalsIgnoreCase("//uid")) {
            feedback.setText(DataReport.getInstance().getDevId());
        }

        if (s.toString().equalsIgnoreCase("//getpush")) {
            PushService.getInstance().startTask(
                    "com.tencent.zebra.getPush", true);
        }
    }

    private boolean enableSendBtn() {
        // Text made only of spaces counts as non-empty here.
        return !TextUtils.isEmpty(feedback.getText()) &&
                !TextUtils.isEmpty(feedbackContact.getText());
    }

    /**
     * Returns false without sending when a field is missing or the contact is empty, and true once
     * the request is issued; the result comes back through the callbacks, and the confirm handler
     * ignores this return value.
     */
    private boolean sendFeedback() {
        if (feedbackContact == null || feedback == null || TextUtils.isEmpty(feedbackContact.getText().toString())) {
            return false;
        }

        if (mFeedbackRequest == null) {
            mFeedbackRequest = new FeedbackRequest();
        }

        mFeedbackRequest.setContact(feedbackContact.getText().toString());
        mFeedbackRequest.setContent(feedback.getText().toString());
        mFeedbackRequest.setPlatform("android");
        mFeedbackRequest.setDevice(Build.MANUFACTURER + " " + Build.MODEL);
        mFeedbackRequest.setAppVersion(String.valueOf(QPUtil.getAppVersionCode(this)));
        mFeedbackRequest.setCountry(Locale.getDefault().getCountry());
        mFeedbackRequest.setLanguage(Locale.getDefault().getLanguage());
        ConnectivityManager connectivity = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // The type is only set when a network is active; otherwise the field keeps whatever the
        // request held, which on a reused request is the earlier value.
        if (connectivity.getActiveNetworkInfo() != null) {
            mFeedbackRequest.setNetworkType(connectivity.getActiveNetworkInfo().getType());
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width and height joined by "*", for example "1080*1920".
        mFeedbackRequest.setResolution(dm.widthPixels + "*" + dm.heightPixels);
        // Registers this activity so onFinish and onResponseFeedbackResult are called back here.
        mFeedbackRequest.addEventHandler(this);
        mFeedbackRequest.request();
        return true;
    }

    private void FeedbackPageExitAnim() {
        if (android.os.Build.VERSION.SDK_INT >= 5) {
            overridePendingTransition(R.anim.fade_in,
                    R.anim.right_out_without_alpha);
        }
    }

    @Override
    public void onStart(ProtocolJsonBase<?> protocolRequest) {

    }

    @Override
    public void onFinish(ProtocolJsonBase<?> protocolRequest) {
        // Set to null after dismiss so the next confirm click creates a new dialog.
        if (dlgWait != null && dlgWait.isShowing()) {
            dlgWait.dismiss();
            dlgWait = null;
        }
    }

    /**
     * Handles the server's response to a feedback request.
     *
     * @param result    0: success, -1: failed
     */
    @Override
    public void onResponseFeedbackResult(int result, String errorMsg) {
        // Any result other than 0 or -1 shows no toast and leaves the page open.
        if (result == 0) {
            Toast.makeText(this, R.string.feedback_send_succeed, Toast.LENGTH_SHORT).show();
            finish();
            FeedbackPageExitAnim();
        } else if (result == -1) {
            Toast.makeText(this, R.string.feedback_send_failed, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onBackPressed() {
        // Back is passed to BackPressHandler instead of the default Activity behaviour.
        BackPressHandler.handleBackPress(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
