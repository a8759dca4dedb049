package com.tencent.ibg.camera.logic.sharemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.Request;
import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Facebook: sign in, get the publish permission, then post the photo with its message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FacebookShareTest {

    static class Events implements FacebookListener {
        boolean mAuthorized, mNamed, mPermitted, mShared;

        public void onFacebookShareDoing() {
        }

        public void onFacebookShareSucceed() {
            mShared = true;
        }

        public void onFacebookAuthorizeSucceed() {
            mAuthorized = true;
        }

        public void onFacebookRequestPublicPermission() {
            mPermitted = true;
        }

        public void onFacebookRequestUsername() {
            mNamed = true;
        }
    }

    @Test
    public void loginThenShareWithPublishPermission() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookManager facebook = FacebookManager.getInstance();
        Events events = new Events();
        facebook.addEventHandler(events);

        facebook.login(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.mAuthorized && events.mNamed);
        assertTrue(facebook.isLoggedIn(activity));
        assertEquals(Session.accountName, FacebookManager.getUserName());
        assertFalse(facebook.hasPublishPermission());

        facebook.requestPublishPermission(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.mPermitted);
        facebook.share(activity, "At the beach", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.mShared);
        assertEquals("At the beach", Request.uploadedPhotos.get(Request.uploadedPhotos.size() - 1).getString("message"));

        facebook.logout();
        assertFalse(facebook.isLoggedIn(activity));
    }
}
