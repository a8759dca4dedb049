package com.tencent.zebra.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.Request;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.server.StandinServer;

/** The editor the share screen opens: the message typed is posted with the photo. */
@RunWith(RobolectricTestRunner.class)
public class ShareEditTest {

    private File mPhoto;

    @Before
    public void setUp() throws Exception {
        mPhoto = SaveShareTest.startWithPhoto();
    }

    @After
    public void tearDown() {
        SaveShareTest.stop();
    }

    /** Taps the button on the share screen and returns the editor it opens, with the message typed. */
    private ShareEditActivity editorFrom(int button, boolean twitter, String message) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveShareActivity.class);
        intent.putExtra("IMAGEPATH", mPhoto.getPath());
        SaveShareActivity share = Robolectric.buildActivity(SaveShareActivity.class, intent).setup().get();
        // Only Twitter goes through the authorization page; the Facebook path reaches the editor
        // after the idle alone.
        share.findViewById(button).performClick();
        if (twitter) {
            SaveShareTest.signInOnTheTwitterPage();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started intent without launching it, so the editor is built here
        // from that intent.
        ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class,
                shadowOf(share).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.content)).setText(message);
        return editor;
    }

    /**
     * Waits for any toast, success or failure, so the caller can compare its text and report a
     * failure message.
     */
    private static void publish(ShareEditActivity editor) throws Exception {
        ActionBar bar = (ActionBar) editor.findViewById(R.id.id_action_bar);
        bar.getItem(ActionBarButton.class).getView().performClick();
        SaveShareTest.waitFor(new SaveShareTest.Condition() {
            public boolean holds() {
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    @Test
    public void twitterMessageIsPostedWithThePhoto() throws Exception {
        ShareEditActivity editor = editorFrom(R.id.saveshare_twitter, true, "Sunset at the Bund");

        publish(editor);

        assertEquals(editor.getString(R.string.toast_send_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        // Uploads are filtered by path prefix; the latest post's data must begin with the screen
        // name, then the message, then a picture marker.
        List<StandinServer.Upload> posts = StandinServer.start().uploads("/1.1/statuses/");
        String post = String.valueOf(posts.get(posts.size() - 1).data);
        assertTrue(post, post.startsWith("camera_user: Sunset at the Bund [picture "));
    }

    @Test
    public void facebookMessageIsPostedAfterThePublishPermission() throws Exception {
        ShareEditActivity editor = editorFrom(R.id.saveshare_facebook, false, "At the beach");

        publish(editor);

        assertEquals(editor.getString(R.string.toast_send_succeed), ShadowToast.getTextOfLatestToast());
        // The message typed must arrive as the "message" parameter of the photo uploaded last.
        assertEquals("At the beach", Request.uploadedPhotos.get(Request.uploadedPhotos.size() - 1).getString("message"));
    }
}
