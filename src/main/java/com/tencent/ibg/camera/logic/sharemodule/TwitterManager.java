/*
 * Keeps one shared Twitter session: it signs the user in through an in-app web page, stores the
 * access token in default shared preferences, and posts a message with an image. init must run
 * first, since it sets the preferences, reloads any saved token and builds the twitter4j client
 * that every later call uses. Sign-in runs in order: TwitterDialog gets a request token and shows
 * the authorization page, the callback address yields a verifier, and requestAndSaveAccessToken
 * trades that verifier for an access token off the main thread. Results reach TwitterListener
 * subscribers through fireEvent on the main thread.
 */
package com.tencent.ibg.camera.logic.sharemodule;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.ibg.camera.R;
import com.tencent.ibg.library.event.impl.EventProducerImpl;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.logging.Logger;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager extends EventProducerImpl<TwitterListener>
{
	public static final String TAG = "TwitterManager";
	private static TwitterManager instance = null;
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String DEBUG_CONSUMER_KEY = TWITTER_CONSUMER_KEY;
	private static final String DEBUG_CONSUMER_SECRET = TWITTER_CONSUMER_SECRET;
	/**
	 * Address the authorization page redirects to; TwitterDialog watches for it and picks the
	 * verifier out of its query.
	 */
	private static final String CALLBACK_URL = "http://www.callback.com";
	/**
	 * Preference keys for the three saved values; saveAccessToken writes or removes all three
	 * together.
	 */
	private static final String TWITTER_TOKEN = "twitter_token";
	private static final String TWITTER_TOKEN_SECRET = "twitter_token_secret";
	private static final String TWITTER_SCREEN_NAME = "twitter_screen_name";
	/**
	 * Cached authorization page address, reused when the dialog is reopened; init,
	 * removeAccessToken and the callback reset it to null.
	 */
	private String mAuthorizationURL;
	private String mScreenName;
	private Context mContext;
	private SharedPreferences mSettings;
	private Twitter mTwitter;
	private AccessToken mTwitterAccessToken;
	
	private TwitterManager()
	{
		
	}
	
	public static TwitterManager getInstance()
	{
		if(null == instance)
		{
			instance = new TwitterManager();
		}
		return instance;
	}
	
	/**
	 * True whenever a token object is held, whether it came from preferences or from a sign-in; it
	 * is not checked against Twitter.
	 */
	public boolean isAuthorized()
	{
		return null != mTwitterAccessToken;
	}
	
	public String getScreenName()
	{
		if(mScreenName != null)
		{
			return mScreenName;
		}
		else if(mTwitterAccessToken != null)
		{
			return mTwitterAccessToken.getScreenName();
		}
		return null;
	}
	
	/**
	 * Needs mSettings from init. The token is rebuilt only when both token and secret are stored,
	 * while the screen name is read either way.
	 */
	public void loadLocalSavedAccessToken()
	{
		String token = mSettings.getString(TWITTER_TOKEN, null);
		String tokenSecret = mSettings.getString(TWITTER_TOKEN_SECRET, null);
		mScreenName = mSettings.getString(TWITTER_SCREEN_NAME, null);
		if(token != null && tokenSecret != null)
		{
			mTwitterAccessToken = new AccessToken(token, tokenSecret);
		}
	}
	
	public void requestAndSaveAccessToken(String oauthVerifier)
	{
		// If init has not built a client yet, nothing happens and no event fires.
		if(null != mTwitter)
		{
			new AsyncTask<String, Void, AccessToken>()
			{
				@Override
				protected AccessToken doInBackground(String... args)
				{
					AccessToken l_accessToken = null;
					try
					{
						// twitter4j pairs the verifier with the request token that this same
						// client got in TwitterDialog, so rebuilding the client with init between
						// the two steps leaves it without that request token.
						l_accessToken = mTwitter.getOAuthAccessToken(args[0]);
					}
					catch(TwitterException e)
					{
						e.printStackTrace();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					// A caught exception leaves the token null, which onPostExecute reports as
					// onTwitterAuthorizeFail.
					return l_accessToken;
				}
				
				@Override
				protected void onPostExecute(AccessToken result)
				{
					if(null == result)
					{
						fireEvent().onTwitterAuthorizeFail();
					}
					else
					{
						// The token is saved before the event fires, so listeners that call
						// isAuthorized or getScreenName already see the new account.
						saveAccessToken(result);
						fireEvent().onTwitterAuthorizeSucceed();
					}
				}
			}.execute(oauthVerifier);
		}
	}
	
	public void removeAccessToken()
	{
		// Clearing the cached address makes the next dialog fetch a new request token instead of
		// reopening the old page.
		mAuthorizationURL = null;
		saveAccessToken(null);
	}
	
	private void saveAccessToken(AccessToken result)
	{
		// Passing null signs out by clearing memory and the three preference keys. commit writes
		// synchronously, so the stored values are in place when this returns.
		mTwitterAccessToken = result;
		if(mTwitterAccessToken != null)
		{
			String token = mTwitterAccessToken.getToken();
			String tokenSecret = mTwitterAccessToken.getTokenSecret();
			String screenName = mTwitterAccessToken.getScreenName();
			mScreenName = screenName;
			SharedPreferences.Editor localEditor = mSettings.edit();
			localEditor.putString(TWITTER_TOKEN, token);
			localEditor.putString(TWITTER_TOKEN_SECRET, tokenSecret);
			localEditor.putString(TWITTER_SCREEN_NAME, screenName);
			localEditor.commit();
		}
		else
		{
			mScreenName = null;
			SharedPreferences.Editor localEditor = mSettings.edit();
			localEditor.remove(TWITTER_TOKEN);
			localEditor.remove(TWITTER_TOKEN_SECRET);
			localEditor.remove(TWITTER_SCREEN_NAME);
			localEditor.commit();
		}
	}
	
	/**
	 * The saved token is loaded before the client is set up, so a stored session is reused without
	 * signing in again. Each init makes its own client with the consumer settings, and the Twitter
	 * addresses follow the server setting of AddressUtil.
	 */
	public void init(Context context)
	{
		this.mContext = context;
		mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
		loadLocalSavedAccessToken();
		ConfigurationBuilder conf = new ConfigurationBuilder()
				.setOAuthConsumerKey(TWITTER_CONSUMER_KEY)
				.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET)
				.setOAuthRequestTokenURL(AddressUtil.onServer("https://api.twitter.com/oauth/request_token"))
				.setOAuthAuthorizationURL(AddressUtil.onServer("https://api.twitter.com/oauth/authorize"))
				.setOAuthAccessTokenURL(AddressUtil.onServer("https://api.twitter.com/oauth/access_token"))
				.setOAuthAuthenticationURL(AddressUtil.onServer("https://api.twitter.com/oauth/authenticate"))
				.setRestBaseURL(AddressUtil.onServer("https://api.twitter.com/1.1/"))
				.setUploadBaseURL(AddressUtil.onServer("https://upload.twitter.com/1.1/"));
		mTwitter = new TwitterFactory(conf.build()).getInstance();
		// Any authorization address cached for an earlier client is dropped along with it.
		mAuthorizationURL = null;
		if(null != mTwitter)
		{
			if(null != mTwitterAccessToken)
			{
				// A restored token lets shareTwitter post without going through the dialog.
				mTwitter.setOAuthAccessToken(mTwitterAccessToken);
			}
		}
	}
	
	public void authorize(Context context)
	{
		// Returns at once; any result arrives later through onTwitterAuthorizeSucceed or
		// onTwitterAuthorizeFail.
		new TwitterDialog(context).show();
	}
	
	public void shareTwitter(String message, String filepath)
	{
		// onTwitterShareDoing fires at once on the calling thread; Succeed or Fail follows later
		// from onPostExecute.
		fireEvent().onTwitterShareDoing();
		new AsyncTask<String, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(String... arg0)
			{
				// Missing arguments, a missing client or a file that does not exist all end as
				// onTwitterShareFail without any network call.
				if(arg0.length < 2)
				{
					return false;
				}
				
				if(mTwitter == null)
				{
					return false;
				}
				
				String message = arg0[0];
				String filepath = arg0[1];
				
				File file = new File(filepath);
				if(!file.exists())
				{
					return false;
				}
				
				StatusUpdate status = new StatusUpdate(message);
				status.setMedia(file);
				try
				{
					mTwitter.updateStatus(status);
				}
				catch(TwitterException e)
				{
					e.printStackTrace();
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result)
			{
				if(result)
				{
					fireEvent().onTwitterShareSucceed();
				}
				else
				{
					fireEvent().onTwitterShareFail();
				}
			}
		}.execute(message, filepath);
	}
	
	/**
	 * Full-screen translucent dialog that hosts the Twitter sign-in page in a WebView and hands
	 * the callback result back to the manager.
	 */
	class TwitterDialog extends Dialog
	{
		private WebView mWebView;
		private ProgressDialog spinner;
		
		public TwitterDialog(Context context)
		{
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			spinner = new ProgressDialog(getContext());
			spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			spinner.setMessage(getContext().getString(R.string.com_facebook_loading));
			// Cancelling the loading spinner closes the whole dialog, which ends sign-in without
			// firing any event.
			spinner.setOnCancelListener(new OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					TwitterDialog.this.dismiss();
				}
			});
			FrameLayout content = new FrameLayout(getContext());
			mWebView = new WebView(getContext());
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Only callback addresses are parsed; every other address is loaded in this
					// same WebView, and returning true stops the WebView from loading it a second
					// time.
					if(url.startsWith(CALLBACK_URL))
					{
						boolean getTokenFailed = false;
						String oauthVerifier = null;
						// With no '?', indexOf gives -1 and start becomes 0, so the whole address
						// is scanned as parameters; an address ending in '?' has start equal to
						// its length and counts as a failure.
						int start = url.indexOf('?') + 1;
						if(url.length() > start)
						{
							String[] pGetUserCenterInfoParams = url.substring(start).split("&");
							for(String p : pGetUserCenterInfoParams)
							{
								if(p.startsWith("oauth_token="))
								{
									// the request token itself is not needed here
								}
								else if(p.startsWith("oauth_verifier="))
								{
									int equalIndex = p.indexOf('=');
									oauthVerifier = p.substring(equalIndex + 1);
								}
								else if(p.startsWith("error"))
								{
									getTokenFailed = true;
									break;
								}
							}
						}
						else
						{
							getTokenFailed = true;
						}
						
						mAuthorizationURL = null;
						TwitterDialog.this.dismiss();
						if(getTokenFailed)
						{
							fireEvent().onTwitterAuthorizeFail();
						}
						else
						{
							requestAndSaveAccessToken(oauthVerifier);
						}
					}
					else
					{
						view.loadUrl(url);
					}
					return true;
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					super.onPageStarted(view, url, favicon);
					spinner.show();
				}
				
				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					spinner.dismiss();
				}
			});
			mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			content.addView(mWebView);
			addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Without a cached address, a request token is fetched off the main thread before any
			// page is shown.
			if(null != mAuthorizationURL)
			{
				mWebView.loadUrl(mAuthorizationURL);
			}
			else
			{
				new AsyncTask<Void, Void, String>()
				{
					@Override
					protected String doInBackground(Void... params)
					{
						String AUTHORIZE_URL = null;
						if(mTwitter != null)
						{
							try
							{
								// Any access token on the client is cleared first, so twitter4j
								// will issue a new request token for this sign-in.
								mTwitter.setOAuthAccessToken(null);
								RequestToken ll_requestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
								// twitter4j builds this address from its global settings, so it
								// is pointed at the server of the setting here.
								AUTHORIZE_URL = AddressUtil.onServer(ll_requestToken.getAuthorizationURL());
							}
							catch(TwitterException e)
							{
								// A failed request leaves the address null, which onPostExecute
								// turns into a network error toast; it then closes the dialog
								// without firing an event.
								e.printStackTrace();
							}
						}
						return AUTHORIZE_URL;
					}
					
					@Override
					protected void onPostExecute(String result)
					{
						if(null == result)
						{
							Logger.e("AUTHORIZE_URL is null!");
							TwitterDialog.this.dismiss();
							Toast.makeText(TwitterDialog.this.getContext(), getContext().getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
						}
						else
						{
							// Cached so reopening the dialog skips the request-token round trip
							// until the callback, init or removeAccessToken clears it.
							mAuthorizationURL = result;
							mWebView.loadUrl(mAuthorizationURL);
						}
					}
				}.execute();
			}
		}
	}
}
