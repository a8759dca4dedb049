/*
 * Wraps the Facebook SDK's active Session for sign-in, the user's name, the publish permission and
 * photo upload. One status callback drives the flow: an opened session fires the authorize event
 * and starts a "me" request, whose answer stores the name and fires the username event. A token
 * update that brings the publish permission fires the permission event. Every result arrives
 * asynchronously through fireEvent to the registered FacebookListeners.
 */
package com.tencent.ibg.camera.logic.sharemodule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.tencent.ibg.library.event.impl.EventProducerImpl;
import com.tencent.zebra.util.logging.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * Singleton around the Facebook session: sign-in, the user name, the publish permission and the
 * photo post. Events go to the registered FacebookListeners.
 */
public class FacebookManager extends EventProducerImpl<FacebookListener>
{
	public static final String TAG = "FacebookManager";
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
	private static FacebookManager instance = null;
	/**
	 * Static and shared by every caller; set by the "me" request and cleared by logout.
	 */
	private static String mUserName;

	private FacebookManager()
	{
	}

	public static FacebookManager getInstance()
	{
		if(null == instance)
		{
			instance = new FacebookManager();
		}
		return instance;
	}

	/**
	 * Null until the "me" request after sign-in has answered.
	 */
	public static String getUserName()
	{
		return mUserName;
	}

	public boolean isLoggedIn(Context context)
	{
		Session session = Session.getActiveSession();
		// Only an open session counts; a session that exists but is closed or still opening
		// reports false.
		return session != null && session.isOpened();
	}

	/**
	 * Opens the session with the login screen; onFacebookAuthorizeSucceed follows, then
	 * onFacebookRequestUsername once the name is known.
	 */
	public void login(Activity activity)
	{
		Session.openActiveSession(activity, true, mStatusCallback);
	}

	public void logout()
	{
		Session session = Session.getActiveSession();
		if(session != null)
		{
			session.closeAndClearTokenInformation();
		}
		mUserName = null;
	}

	public boolean hasPublishPermission()
	{
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().containsAll(PUBLISH_PERMISSIONS);
	}

	/**
	 * onFacebookRequestPublicPermission fires once the permission is granted.
	 */
	public void requestPublishPermission(Activity activity)
	{
		Session session = Session.getActiveSession();
		// Without an open session nothing is requested and no event fires.
		if(session != null && session.isOpened())
		{
			// The status callback must be on the session so that the OPENED_TOKEN_UPDATED change
			// reaches it.
			session.addCallback(mStatusCallback);
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, PUBLISH_PERMISSIONS));
		}
	}

	/**
	 * Fires onFacebookShareDoing at once and onFacebookShareSucceed when the photo is posted.
	 */
	public void share(Activity activity, String message, Bitmap bitmap)
	{
		Session session = Session.getActiveSession();
		fireEvent().onFacebookShareDoing();
		Request request = Request.newUploadPhotoRequest(session, bitmap, new Request.Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				// A failed upload is only logged; listeners get no event for it.
				if(response.getError() == null)
				{
					fireEvent().onFacebookShareSucceed();
				}
				else
				{
					Logger.e(TAG, "share failed: " + response.getError().getErrorMessage());
				}
			}
		});
		// The caption goes into the request's parameters, set before executeAsync sends it.
		request.getParameters().putString("message", message);
		request.executeAsync();
	}

	private void requestUserName(Session session)
	{
		Request.newMeRequest(session, new Request.GraphUserCallback()
		{
			@Override
			public void onCompleted(GraphUser user, Response response)
			{
				// A null user leaves the name unchanged and fires nothing.
				if(user != null)
				{
					mUserName = user.getName();
					fireEvent().onFacebookRequestUsername();
				}
			}
		}).executeAsync();
	}

	private Session.StatusCallback mStatusCallback = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			// Any other state is ignored.
			if(state == SessionState.OPENED)
			{
				fireEvent().onFacebookAuthorizeSucceed();
				requestUserName(session);
			}
			else if(state == SessionState.OPENED_TOKEN_UPDATED && hasPublishPermission())
			{
				fireEvent().onFacebookRequestPublicPermission();
			}
		}
	};
}
