/*
 * Settings screen that shows whether the Facebook and Twitter accounts are bound and lets the user
 * bind or unbind each one. onResume copies the current state from FacebookManager and
 * TwitterManager into the two tail labels and registers listeners that onPause removes. Because of
 * that pairing, asynchronous login results update the labels only while the screen is in front.
 * Tapping a row starts the provider's login when unbound, or asks for confirmation and unbinds
 * when bound. Facebook login results come back through onActivityResult and are handed on to the
 * active Session.
 */
package com.tencent.zebra.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.tencent.LL.BackPressHandler;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.logic.sharemodule.FacebookListener;
import com.tencent.ibg.camera.logic.sharemodule.FacebookManager;
import com.tencent.ibg.camera.logic.sharemodule.TwitterListener;
import com.tencent.ibg.camera.logic.sharemodule.TwitterManager;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

public class BindAccountActivity extends Activity implements View.OnClickListener
{
	private ActionBar actionBar;
	private RelativeLayout facebookLayout;
	private RelativeLayout twitterLayout;
	private TextView facebookTail;
	private TextView twitterTail;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A failed singleton check cancels and finishes the activity, returning RESULT_CANCELED to
		// any caller.
		if (!DataManager.getInstance().isSingletonLegal())
		{
			Logger.d("QQImage", "singleton is illegal, finish this activity:" + this.getClass().getName());
			setResult(RESULT_CANCELED);
			finish();
		}

		setContentView(R.layout.layout_bind_account);

		findViews();
		setListeners();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Labels are refreshed here rather than in onCreate, so that returning from a login or
		// from another screen shows the current binding. A bound account shows its name in the
		// bound color; otherwise the not-bound text appears in gray.
		if (FacebookManager.getInstance().isLoggedIn(this))
		{
			facebookTail.setText(FacebookManager.getUserName());
			facebookTail.setTextColor(0xff4dd963);
		}
		else
		{
			facebookTail.setText(R.string.bind_account_notbound);
			facebookTail.setTextColor(0xffababab);
		}

		if (TwitterManager.getInstance().isAuthorized())
		{
			twitterTail.setText(TwitterManager.getInstance().getScreenName());
			twitterTail.setTextColor(0xff4dd963);
		}
		else
		{
			twitterTail.setText(R.string.bind_account_notbound);
			twitterTail.setTextColor(0xffababab);
		}

		// The managers hold these listeners only between resume and pause.
		FacebookManager.getInstance().addEventHandler(facebookListener);
		TwitterManager.getInstance().addEventHandler(twitterListener);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		FacebookManager.getInstance().removeEventHandler(facebookListener);
		TwitterManager.getInstance().removeEventHandler(twitterListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook's login runs through another activity, and its result must reach the active
		// Session for the login to finish. No session may exist when a result arrives from some
		// other request.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Each row toggles. A bound account gets an unbind confirmation; an unbound one logs a
			// report event and starts the provider's login, whose outcome arrives later through
			// the listeners.
			case R.id.bind_facebook_account:
			{
				if (FacebookManager.getInstance().isLoggedIn(this))
				{
					showUnbindFacebookDialog();
				}
				else
				{
					DataReport.getInstance().report(ReportInfo.create(5, 1));
					FacebookManager.getInstance().login(this);
				}
			}
				break;
			case R.id.bind_twitter_account:
			{
				if (TwitterManager.getInstance().isAuthorized())
				{
					showUnbindTwitterDialog();
				}
				else
				{
					DataReport.getInstance().report(ReportInfo.create(5, 2));
					TwitterManager.getInstance().authorize(this);
				}
			}
				break;
		}
	}

	private void findViews()
	{
		actionBar = (ActionBar) findViewById(R.id.id_action_bar);
		facebookLayout = (RelativeLayout) findViewById(R.id.bind_facebook_account);
		facebookTail = (TextView) findViewById(R.id.bind_facebook_tail);
		twitterLayout = (RelativeLayout) findViewById(R.id.bind_twitter_account);
		twitterTail = (TextView) findViewById(R.id.bind_twitter_tail);
	}

	private void setListeners()
	{
		actionBar.setOnActionListener(new ActionBar.OnActionListener()
		{
			@Override
			public void onAction(int start, int end, View view)
			{
				// An end value of -1 from the action bar closes the screen.
				// overridePendingTransition exists only from API level 5, hence the version check.
				if (end == -1)
				{
					finish();

					if (Build.VERSION.SDK_INT >= 5)
					{
						overridePendingTransition(R.anim.fade_in, R.anim.right_out_without_alpha);
					}
				}
			}
		});
		facebookLayout.setOnClickListener(this);
		twitterLayout.setOnClickListener(this);
	}

	private void showUnbindFacebookDialog()
	{
		DialogInterface.OnClickListener positiveBtnDlgListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int position)
			{
				DataReport.getInstance().report(ReportInfo.create(5, 3));

				// The label is reset right away instead of waiting for a listener callback.
				FacebookManager.getInstance().logout();

				facebookTail.setText(R.string.bind_account_notbound);
				facebookTail.setTextColor(0xffababab);
			}
		};

		// Back presses and outside taps cannot dismiss the dialog. The negative button has no
		// listener and just closes it, leaving the binding unchanged.
		new AlertDialog.Builder(this).setTitle("Facebook").setMessage(R.string.unbind_facebook_dialog_msg)
				.setPositiveButton(R.string.unbind_dialog_positive_btn, positiveBtnDlgListener).setNegativeButton(R.string.unbind_dialog_negative_btn, null)
				.setCancelable(false).create().show();
	}

	private void showUnbindTwitterDialog()
	{
		DialogInterface.OnClickListener positiveBtnDlgListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int position)
			{
				DataReport.getInstance().report(ReportInfo.create(5, 4));

				TwitterManager.getInstance().removeAccessToken();

				twitterTail.setText(R.string.bind_account_notbound);
				twitterTail.setTextColor(0xffababab);
			}
		};

		new AlertDialog.Builder(this).setTitle("Twitter").setMessage(R.string.unbind_twitter_dialog_msg)
				.setPositiveButton(R.string.unbind_dialog_positive_btn, positiveBtnDlgListener).setNegativeButton(R.string.unbind_dialog_negative_btn, null)
				.setCancelable(false).create().show();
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

	/**
	 * Only a successful authorization changes the screen. Its callback posts to the UI thread
	 * because views may only be touched there, whatever thread TwitterManager calls from.
	 */
	private TwitterListener twitterListener = new TwitterListener()
	{
		@Override
		public void onTwitterShareSucceed()
		{
		}

		@Override
		public void onTwitterShareFail()
		{
		}

		@Override
		public void onTwitterShareDoing()
		{
		}

		@Override
		public void onTwitterAuthorizeSucceed()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					twitterTail.setText(TwitterManager.getInstance().getScreenName());
					twitterTail.setTextColor(0xff4dd963);
				}
			});
		}

		@Override
		public void onTwitterAuthorizeFail()
		{
		}
	};

	private FacebookListener facebookListener = new FacebookListener()
	{
		@Override
		public void onFacebookShareSucceed()
		{
		}

		@Override
		public void onFacebookShareDoing()
		{
		}

		@Override
		public void onFacebookAuthorizeSucceed()
		{
		}

		// The name shown comes from this callback rather than from onFacebookAuthorizeSucceed,
		// which does nothing here; the update is posted to the UI thread.
		@Override
		public void onFacebookRequestUsername()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					facebookTail.setText(FacebookManager.getUserName());
					facebookTail.setTextColor(0xff4dd963);
				}
			});
		}

		@Override
		public void onFacebookRequestPublicPermission()
		{
		}
	};

}
