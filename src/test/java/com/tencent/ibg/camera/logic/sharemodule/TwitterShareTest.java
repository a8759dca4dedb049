package com.tencent.ibg.camera.logic.sharemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import standin.server.StandinServer;

/** Twitter: sign in through the authorization page, then post a photo with a message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwitterShareTest {

    private static StandinServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandinServer.start();
    }

    static class Events implements TwitterListener {
        boolean mAuthorized, mShared, mFailed;

        public void onTwitterShareDoing() {
        }

        public void onTwitterShareSucceed() {
            mShared = true;
        }

        public void onTwitterShareFail() {
            mFailed = true;
        }

        public void onTwitterAuthorizeSucceed() {
            mAuthorized = true;
        }

        public void onTwitterAuthorizeFail() {
            mFailed = true;
        }
    }

    interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.holds());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void signInThenPostPhoto() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TwitterManager twitter = TwitterManager.getInstance();
        twitter.init(activity);
        twitter.removeAccessToken();
        final Events events = new Events();
        twitter.addEventHandler(events);

        twitter.authorize(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        final WebView web = findWebView(dialog.getWindow().getDecorView());
        assertNotNull(web);
        waitFor(new Condition() {
            public boolean holds() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        // the user signs in on the page, which sends the browser back to the app's callback
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        page.disconnect();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        waitFor(new Condition() {
            public boolean holds() {
                return events.mAuthorized || events.mFailed;
            }
        });
        assertTrue(twitter.isAuthorized());
        assertEquals("camera_user", twitter.getScreenName());

        File photo = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
        out.close();
        twitter.shareTwitter("Sunset at the Bund", photo.getPath());
        waitFor(new Condition() {
            public boolean holds() {
                return events.mShared || events.mFailed;
            }
        });

        assertTrue(events.mShared);
        List<StandinServer.Upload> posts = sServer.uploads("/1.1/statuses/");
        assertEquals("camera_user: Sunset at the Bund [picture 7 bytes]", posts.get(posts.size() - 1).data);
    }
}
