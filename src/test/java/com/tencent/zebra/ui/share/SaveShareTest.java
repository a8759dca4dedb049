package com.tencent.zebra.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.logic.sharemodule.FacebookManager;
import com.tencent.ibg.camera.logic.sharemodule.TwitterManager;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.mgr.VersionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.server.StandinServer;

/** After a photo is saved, the share screen shows it and each button sends it where it says. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    /**
     * The JPEG written in setUp; every test's intent points at it, and two tests delete it or
     * check that it outlives the screen.
     */
    private File mPhoto;

    /** The data layer as the camera starts it, and a saved photo. */
    public static File startWithPhoto() throws Exception {
        // Started before the managers are set up; ShareEditTest later calls start() again and
        // reads the recorded uploads from the server it returns.
        StandinServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Work posted to this handler runs only when the main looper is idled, which is why the
        // tests and waitFor keep idling it.
        Handler handler = new Handler(Looper.getMainLooper());
        VersionManager.getInstance().init(app, handler);
        DataManager.getInstance().initWithContext(app, handler);
        DataManager.getInstance().init();
        // a card with room to spare
        ShadowStatFs.registerStats(new File(Environment.getExternalStorageDirectory(), "tencent/StoryCam/.cache"),
                100000, 50000, 50000);
        // Removing the token makes every Twitter tap begin signed out, and the sign-in page flow
        // depends on that.
        TwitterManager.getInstance().init(app);
        TwitterManager.getInstance().removeAccessToken();
        File photo = new File(app.getExternalFilesDir(null), "IMG_0001.jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // One opaque colour is enough to give the JPEG real content, so the screen can decode a
        // BitmapDrawable thumbnail from it.
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed before returning so the file is complete when the activity reads
        // it.
        out.close();
        return photo;
    }

    /**
     * Logging out of Facebook lets the next test's Facebook tap start from no session; both test
     * classes call this from tearDown.
     */
    public static void stop() {
        FacebookManager.getInstance().logout();
        DataManager.getInstance().destroy();
        VersionManager.getInstance().destroy();
    }

    /**
     * Registers a package with Robolectric's package manager so the screen finds the app installed
     * at the given version code; a test that skips this sees the app as missing, as
     * weChatMissingOffersTheStore relies on.
     */
    static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * A predicate that waitFor polls between rounds of looper idling.
     */
    public interface Condition {
        boolean holds();
    }

    /**
     * Runs up to 1000 rounds, each idling the main looper and then sleeping 10 ms, so about 10 s
     * in all; the assert checks once more, so a condition that turns true on the last round still
     * passes, and a failure reads "timed out".
     */
    public static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.holds());
    }

    /**
     * Depth-first search through child order that returns the first WebView it finds, or null when
     * the tree has none.
     */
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

    /** The user signs in on the authorization page that the app's dialog shows. */
    public static void signInOnTheTwitterPage() throws Exception {
        // The authorization page is inside the dialog the Twitter tap showed last, so its WebView
        // is found under that dialog's decor view.
        final WebView web = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertNotNull(web);
        // The WebView is told to load its URL asynchronously, so the test waits until a load has
        // been recorded.
        waitFor(new Condition() {
            public boolean holds() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        page.disconnect();
        // Passes the callback to the app's WebViewClient as if the page had navigated there, which
        // is where the app takes up the sign-in result; the second wait then lasts until the
        // manager reports authorization.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        waitFor(new Condition() {
            public boolean holds() {
                return TwitterManager.getInstance().isAuthorized();
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        mPhoto = startWithPhoto();
    }

    @After
    public void tearDown() {
        stop();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and click handlers
     * are ready when this returns.
     */
    private SaveShareActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveShareActivity.class);
        intent.putExtra("IMAGEPATH", mPhoto.getPath());
        return Robolectric.buildActivity(SaveShareActivity.class, intent).setup().get();
    }

    @Test
    public void photoIsShownAndWeChatGetsIt() throws Exception {
        // WeChat is installed here, so the tap sends a request and does not offer the store.
        install(WXAPIFactory.WECHAT_PACKAGE, 553779201);
        SaveShareActivity activity = open();
        ImageView thumb = (ImageView) activity.findViewById(R.id.thuim);
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.saveshare_wechat).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share_to_friends).performClick();

        // Reads the request recorded last; it must target the chat session scene, carry non-empty
        // image and thumbnail bytes, and the chooser dialog must have closed.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(WXAPIFactory.sentReqs.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        assertTrue(req.message.thumbData.length > 0);
        assertTrue(!dialog.isShowing());
    }

    /**
     * Instagram gets an intent aimed at its package with the photo's file URI, while mail starts a
     * chooser whose EXTRA_INTENT holds the rfc822 intent with the same stream.
     */
    @Test
    public void instagramAndMailGetThePhoto() throws Exception {
        install("com.instagram.android", 1);
        SaveShareActivity activity = open();

        activity.findViewById(R.id.saveshare_instagram).performClick();
        Intent instagram = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(Uri.fromFile(mPhoto), instagram.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.saveshare_mail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(Uri.fromFile(mPhoto), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void twitterWithNoAccountSignsInThenOpensTheEditor() throws Exception {
        SaveShareActivity activity = open();

        activity.findViewById(R.id.saveshare_twitter).performClick();
        signInOnTheTwitterPage();
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(16, editor.getIntExtra("platform", 0));
        assertEquals("camera_user", editor.getStringExtra("screenname"));
    }

    /**
     * Facebook has no sign-in page step here: one idle after the tap is enough for the editor
     * intent with platform 3.
     */
    @Test
    public void facebookWithNoAccountLogsInThenOpensTheEditor() throws Exception {
        SaveShareActivity activity = open();

        activity.findViewById(R.id.saveshare_facebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(3, editor.getIntExtra("platform", 0));
        // the name comes after the sign-in; the editor takes it up then
        assertEquals(com.facebook.Session.accountName, FacebookManager.getUserName());
    }

    /**
     * Without WeChat installed the chooser tap must record no request and must leave a dialog
     * showing.
     */
    @Test
    public void weChatMissingOffersTheStore() throws Exception {
        SaveShareActivity activity = open();
        int sent = WXAPIFactory.sentReqs.size();

        activity.findViewById(R.id.saveshare_wechat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_to_friends).performClick();

        assertEquals(sent, WXAPIFactory.sentReqs.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Runs the screen through its whole lifecycle to prove that closing it does not delete the
     * photo file.
     */
    @Test
    public void leavingKeepsThePhoto() throws Exception {
        Activity activity = Robolectric.buildActivity(SaveShareActivity.class,
                new Intent().putExtra("IMAGEPATH", mPhoto.getPath())).setup().pause().stop().destroy().get();

        assertTrue(activity.isDestroyed());
        assertTrue(mPhoto.exists());
    }

    /**
     * With the file deleted before the screen opens, the WeChat tap sends nothing and the activity
     * does not finish.
     */
    @Test
    public void photoGoneBeforeTheScreenOpens_screenStillWorks() throws Exception {
        install(WXAPIFactory.WECHAT_PACKAGE, 553779201);
        assertTrue(mPhoto.delete());
        SaveShareActivity activity = open();
        int sent = WXAPIFactory.sentReqs.size();

        activity.findViewById(R.id.saveshare_wechat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_to_friends).performClick();

        assertEquals(sent, WXAPIFactory.sentReqs.size());
        assertTrue(!activity.isFinishing());
    }
}
