/*
 * Stand-in for the Facebook Android SDK 3.x (sign-in service, not rebuilt): the signed-in session. There is
 * no login screen: opening with the login UI allowed signs in at once as the account in
 * accountName, and a request for new permissions grants them; the status callback is told on the
 * main thread, as the SDK does after its login activity returns.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }
    }

    /** The account the login screen would sign in. */
    public static String accountName = "Facebook User";

    private static Session sActiveSession;

    private final List<String> mPermissions = new ArrayList<String>();
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;
    private final String mUserName;

    private Session(String userName) {
        mUserName = userName;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (sActiveSession != null && sActiveSession.isOpened()) {
            sActiveSession.addCallback(callback);
            return sActiveSession;
        }
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session(accountName);
        session.mPermissions.add("basic_info");
        session.addCallback(callback);
        sActiveSession = session;
        session.moveTo(SessionState.OPENED);
        return session;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public SessionState getState() {
        return mState;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(mPermissions);
    }

    String getUserName() {
        return mUserName;
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an open session is needed");
        }
        // Grants each new permission at once and always moves to OPENED_TOKEN_UPDATED, whereas the
        // SDK asks the user first and the request may be declined.
        for (String p : request.permissions) {
            if (!mPermissions.contains(p)) {
                mPermissions.add(p);
            }
        }
        moveTo(SessionState.OPENED_TOKEN_UPDATED);
    }

    /**
     * Always returns false because no login activity is ever started here; the SDK returns true
     * when the result belongs to its own login or permission activity.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        mPermissions.clear();
        if (sActiveSession == this) {
            sActiveSession = null;
        }
        moveTo(SessionState.CLOSED);
    }

    private void moveTo(final SessionState state) {
        mState = state;
        final List<StatusCallback> callbacks = new ArrayList<StatusCallback>(mCallbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks) {
                    callback.call(Session.this, state, null);
                }
            }
        });
    }
}
