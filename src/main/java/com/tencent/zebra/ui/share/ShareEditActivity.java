/*
 * Lets the user edit a caption and post an image to Facebook or Twitter. The image path, platform
 * code and account name arrive as intent extras. The screen shows the image and a count of
 * characters left out of 140, and its done button calls share(), which sends the post to
 * FacebookManager or TwitterManager according to the platform code. Listeners added in onResume
 * and removed in onPause get the managers' progress and result callbacks: a "doing" callback opens
 * a progress dialog and queues a 60-second timeout message, and a success or failure callback
 * cancels that message and closes the screen.
 */
package com.tencent.zebra.ui.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.tencent.LL.BackPressHandler;
import com.tencent.ibg.common.util.DensityUtil2;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.logic.sharemodule.FacebookListener;
import com.tencent.ibg.camera.logic.sharemodule.FacebookManager;
import com.tencent.ibg.camera.logic.sharemodule.TwitterListener;
import com.tencent.ibg.camera.logic.sharemodule.TwitterManager;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarButton;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.lang.ref.WeakReference;

public class ShareEditActivity extends Activity {
	private static final String TAG = "ShareEditActivity";

	private int platform;
	private String screenName;
	private String imagePath;
	private ActionBar actionBar;
	private TextView titleView;
	private EditText contentEdit;
	private TextView numView;
	private TextWatcher textWatcher;
	private ImageView imageView;
	private ProgressDialog progressDialog;
	/**
	 * Both the counter and the done-button check subtract the current text length from this limit,
	 * so a 25-character caption shows 115 and a 150-character one shows -10.
	 */
	private static int maxTextLength = 140;

	/**
	 * Keeps the activity only through a weak reference, so a timeout message still queued for up
	 * to a minute does not hold a finished activity through this handler.
	 */
	private Handler handler = new SendTimeoutHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Util.fixKilledBySystem returns true for the saved state, setup stops before the
		// extras are read or the layout is inflated.
		if (Util.fixKilledBySystem(savedInstanceState, this)) {
			return;
		}
		// A missing "platform" extra gives 0, which matches neither branch in share(), so the done
		// button posts nothing and the default caption text is used.
		platform = getIntent().getIntExtra("platform", 0);
		screenName = getIntent().getStringExtra("screenname");
		imagePath = getIntent().getStringExtra("path");
		if (!DataManager.getInstance().isSingletonLegal()) {
			Logger.info(TAG, "singleton is illegal, finish this activity:" + getClass().getName());
			setResult(RESULT_CANCELED);
			finish();
		}

		// The layout must be set before findViews, because setupContent and setupActionBar use the
		// view fields it fills.
		setContentView(R.layout.layout_editshare);


		findViews();
		setupContent();
		setupActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		platform = getIntent().getIntExtra("platform", 0);
		screenName = getIntent().getStringExtra("screenname");
		imagePath = getIntent().getStringExtra("path");
		maxTextLength = 140;
		// The first counter value is set here, because setupContent sets the initial text before
		// the watcher is attached, so that text never triggers the watcher.
		numView.setText(Integer.toString(maxTextLength - this.contentEdit.getText().length()));
		// LengthFilter rejects edits that would push the text past maxTextLength characters, and
		// setFilters replaces any filters set earlier.
		limitInput(contentEdit, maxTextLength);

		titleView.setText(screenName);
		// The preview bitmap is loaded again from imagePath on every resume.
		Bitmap bitmap = QPUtil.getOrResizeBitmap(imagePath, true);
		imageView.setImageBitmap(bitmap);

		// Paired with removeEventHandler in onPause, so the listeners are registered only between
		// resume and pause.
		TwitterManager.getInstance().addEventHandler(twitterListener);
		FacebookManager.getInstance().addEventHandler(facebookListener);
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes activity results to the active Facebook SDK session, so a login or permission
		// request started with this activity as host can finish.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TwitterManager.getInstance().removeEventHandler(twitterListener);
		FacebookManager.getInstance().removeEventHandler(facebookListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private void findViews() {
		actionBar = (ActionBar)findViewById(R.id.id_action_bar);
		titleView = actionBar.getTitleView();
		contentEdit = (EditText)findViewById(R.id.content);
		numView = (TextView)findViewById(R.id.num);
		imageView = (ImageView)findViewById(R.id.iv);
	}

	private void setupContent() {
		titleView.setTextSize(30);

		// 输入框内容
		textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String num = Integer.toString(maxTextLength - contentEdit.getText().length());
				numView.setText(num);
			}
		};
		contentEdit.setText(getShareTextResId());
		contentEdit.addTextChangedListener(textWatcher);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks the input method to open the keyboard for the caption field.
		imm.showSoftInput(contentEdit, 0);

	}

	// platform 3 is Facebook, 16 is Twitter
	private int getShareTextResId() {
		// Any platform code other than 3 or 16 keeps this default caption.
		int resId = R.string.saveshare_item_other_content;
		switch (platform) {
			case 3:
				resId = R.string.facebook_share_text;
				break;
			case 16:
				resId = R.string.twitter_share_text;
				break;
			default:
				break;
		}

		return resId;
	}

	private void share() {
		String content = contentEdit.getText().toString();
		if (content == null) {
			Logger.debug(TAG, "content = " + content);
			return;
		}
		// Facebook gets a full bitmap decoded from the file. Without publish permission it first
		// asks for it, and onFacebookRequestPublicPermission then calls share() again.
		if (platform == 3) {
			if (FacebookManager.getInstance().hasPublishPermission()) {
				FacebookManager.getInstance().share(ShareEditActivity.this, content, BitmapFactory.decodeFile(imagePath));
			} else {
				FacebookManager.getInstance().requestPublishPermission(ShareEditActivity.this);
			}
		} else if (platform == 16) {
			// Twitter gets the file path instead of a bitmap. Any other platform code posts
			// nothing.
			TwitterManager.getInstance().shareTwitter(content, imagePath);
		}
	}


	private void setupActionBar() {
		// The button's item id is the drawable id passed to addItem, which onItemClick compares
		// against.
		ActionBarButton publish = actionBar.newItem(ActionBarButton.class);
		publish.setImageResource(R.drawable.btn_done_selector);
		publish.setPadding(0, 0, DensityUtil2.dip2px(20), 0);
		actionBar.addItem(publish, R.drawable.btn_done_selector);
		actionBar.setOnItemClickListener(new ActionBar.OnItemClickListener() {
			@Override
			public void onItemClick(int position, int itemId, View itemView) {
				// -1 is the back button of the action bar
				if (itemId == -1) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(contentEdit.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
					// The keyboard is hidden before finish so it does not stay open over the
					// previous screen.
					finish();
				} else if (itemId == R.drawable.btn_done_selector) {
					// A negative remaining count means the text is over the limit, so a dialog
					// lets the user send it anyway or cancel.
					if (maxTextLength - contentEdit.getText().length() < 0) {
						Logger.info(TAG, "Share text too long. Give warning.");
						new AlertDialog.Builder(ShareEditActivity.this)
								.setTitle(R.string.share_edit_text_too_long_title)
								.setMessage(R.string.share_edit_text_too_long_message)
								.setPositiveButton(R.string.share_edit_button_submit, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Logger.info(TAG, "Send a too long text anyway.");
										share();
									}
								})
								.setNegativeButton(R.string.share_edit_button_cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.setCancelable(true)
								.create()
								.show();
					} else {
						share();
					}
				}
			}
		});
	}

	private void limitInput(EditText editText, int maxLength) {
		editText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(maxLength)
		});
		editText.setCursorVisible(true);
		editText.setFocusable(true);
		editText.requestFocus();
	}

	private static class TimeOutHandler extends Handler {

		WeakReference<ShareEditActivity> mActivityReference;

		public TimeOutHandler(ShareEditActivity reference) {
			mActivityReference = new WeakReference<ShareEditActivity>(reference);
		}

		@Override
		public void handleMessage(Message msg) {

			final ShareEditActivity reference = mActivityReference.get();
			if (reference == null)
				return;

			try {
				switch (msg.what) {
					case SEND_TIME_OUT_MSG:
						DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(10, 40));//发送超时
						if (reference.progressDialog != null && reference.progressDialog.isShowing()) {
							reference.progressDialog.dismiss();
						}
						Toast.makeText(reference, reference.getResources().getString(R.string.toast_send_fail),
								Toast.LENGTH_LONG).show();
						break;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	// facebook callback
	private FacebookListener facebookListener = new FacebookListener() {

		@Override
		public void onFacebookAuthorizeSucceed() {
		}


		@Override
		public void onFacebookShareSucceed() {
			// Posted to the UI thread because the dialog, the toast and finish all change the UI.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(8, 1)); //fb
						// The pending timeout is removed first, so it cannot show a failure toast
						// after the share has succeeded.
						cancelTimeout();
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(ShareEditActivity.this,
								getResources().getString(R.string.toast_send_succeed), Toast.LENGTH_SHORT)
								.show();
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		}

		@Override
		public void onFacebookShareDoing() {
			try {
				// The dialog is indeterminate and can be closed with back, but the next line stops
				// it from closing on taps outside it.
				progressDialog = ProgressDialog.show(ShareEditActivity.this, "",
						getResources().getString(R.string.wait_dlg_sending), true, true);
				// The timeout is queued together with the dialog. If no success or failure
				// callback cancels it within 60 seconds, SendTimeoutHandler closes the dialog and
				// reports a failure.
				startTimeout(SEND_TIME_OUT_DELAY, progressDialog);
				progressDialog.setCanceledOnTouchOutside(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFacebookRequestUsername() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The name fetched from Facebook replaces the screenname extra in the title.
					screenName = FacebookManager.getUserName();
					titleView.setText(screenName);
				}
			});
		}

		@Override
		public void onFacebookRequestPublicPermission() {
			// Runs share() again once permission has been requested, so the post goes out if
			// hasPublishPermission now returns true.
			share();
		}
	};

	// twitter callback
	private TwitterListener twitterListener = new TwitterListener() {
		@Override
		public void onTwitterAuthorizeSucceed() {
		}

		@Override
		public void onTwitterAuthorizeFail() {

		}

		@Override
		public void onTwitterShareSucceed() {
			Logger.debug(TAG, "onWeiboShareSucceed");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(8, 2)); //twitter
						cancelTimeout();
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(ShareEditActivity.this,
								getResources().getString(R.string.toast_send_succeed), Toast.LENGTH_LONG)
								.show();
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		}

		@Override
		public void onTwitterShareFail() {
			try {
				// On failure the timeout is cancelled, the dialog is closed, a failure toast is
				// shown and the activity finishes.
				cancelTimeout();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(ShareEditActivity.this,
						getResources().getString(R.string.toast_send_fail), Toast.LENGTH_LONG)
						.show();
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTwitterShareDoing() {
			try {
				progressDialog = ProgressDialog.show(ShareEditActivity.this, "",
						getResources().getString(R.string.wait_dlg_sending), true, true);
				startTimeout(SEND_TIME_OUT_DELAY, progressDialog);
				progressDialog.setCanceledOnTouchOutside(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back is handled by BackPressHandler instead of the default behaviour of the superclass.
		BackPressHandler.onBackPressed(this);
	}

	/**
	 * SEND_TIME_OUT_MSG is the message code used both to post and to remove the timeout.
	 * SEND_TIME_OUT_DELAY is 60000 ms, which is 60 seconds.
	 */
	private static final int SEND_TIME_OUT_MSG = 20481;
	private static final int SEND_TIME_OUT_DELAY = 60000;
	private static class SendTimeoutHandler extends Handler {
		WeakReference<ShareEditActivity> activityReference;

		public SendTimeoutHandler(ShareEditActivity activity) {
			activityReference = new WeakReference<ShareEditActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ShareEditActivity activity = activityReference.get();
			// If the activity has already been collected, the timeout message is dropped.
			if (activity == null) {
				return;
			}
			try {
				switch (msg.what) {
					case SEND_TIME_OUT_MSG:
						// The timeout reports the event, closes the dialog and shows the failure
						// toast. Unlike the failure callback, it does not finish the activity, so
						// the caption remains for another try.
						DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(10, 40));//发送超时
						if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
							activity.progressDialog.dismiss();
						}
						Toast.makeText(activity, activity.getResources().getString(R.string.toast_send_fail),
								Toast.LENGTH_LONG).show();
						break;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startTimeout(long delay, ProgressDialog progressDialog) {
		// Each "doing" callback queues another message, and removeMessages in cancelTimeout
		// removes every pending message with this code at once.
		Message msg = handler.obtainMessage(SEND_TIME_OUT_MSG);
		handler.sendMessageDelayed(msg, delay);
	}

	private void cancelTimeout() {
		handler.removeMessages(SEND_TIME_OUT_MSG);
	}
}
