/*
 * Stand-in for the Facebook Android SDK 3.x (sign-in service, not rebuilt): graph requests of the session:
 * "me" answers with the session's account, and a photo upload is kept in uploadedPhotos (its
 * parameters and the picture) as the service would store it. Callbacks run on the main thread.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public static final List<Bundle> uploadedPhotos = new ArrayList<Bundle>();

    private final Session mSession;
    private final Bitmap mPhoto;
    private final Callback mCallback;
    private final GraphUserCallback mUserCallback;
    private final Bundle mParameters = new Bundle();

    private Request(Session session, Bitmap photo, Callback callback, GraphUserCallback userCallback) {
        mSession = session;
        mPhoto = photo;
        mCallback = callback;
        mUserCallback = userCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, null, null, callback);
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, image, callback, null);
    }

    public Bundle getParameters() {
        return mParameters;
    }

    public void executeAsync() {
        // The whole request runs on the main thread here, whereas the SDK's executeAsync makes the
        // network call from a background task and only then calls back on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        boolean open = mSession != null && mSession.isOpened();
        if (mUserCallback != null) {
            if (!open) {
                mUserCallback.onCompleted(null, new Response(new FacebookRequestError("session not open")));
                return;
            }
            final String name = mSession.getUserName();
            mUserCallback.onCompleted(new GraphUser() {
                @Override
                public String getName() {
                    return name;
                }
            }, new Response(null));
            return;
        }
        FacebookRequestError error = null;
        // These checks are made locally in this stub; the SDK sends the request and any error
        // comes back from the server.
        if (!open || !mSession.getPermissions().contains("publish_actions")) {
            error = new FacebookRequestError("publish_actions permission needed");
        } else if (mPhoto == null) {
            error = new FacebookRequestError("no picture");
        } else {
            Bundle photo = new Bundle(mParameters);
            photo.putParcelable("picture", mPhoto);
            synchronized (uploadedPhotos) {
                uploadedPhotos.add(photo);
            }
        }
        if (mCallback != null) {
            mCallback.onCompleted(new Response(error));
        }
    }
}
