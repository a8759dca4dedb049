/*
 * Covers the shot-to-save flow. shoot() starts the screen, presses the shutter and asserts that
 * the edit state (done button and preview image) is showing. The tests then press done and poll
 * for the share screen's intent, or press cancel and check that the camera is back.
 * DataManager.currentPhotoPath is a shared singleton field, and GlobalConfig's origin-pic code
 * decides whether the unwatermarked original is written. So each test clears the path first, and
 * tearDown restores the code.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.ui.share.SaveShareActivity;
import com.tencent.zebra.util.GlobalConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

/**
 * Shutter → the photo shown with its watermark (and the original kept when the setting is on) →
 * done → the watermarked JPEG saved with EXIF → the save-and-share screen opened with its path;
 * cancel goes back to the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class CaptureAndSaveTest {

    @After
    public void tearDown() {
        StandinServer.stop();
        // Restores code 1, the value under which the original is kept;
        // originalNotKeptWhenSettingIsOff sets 2.
        GlobalConfig.setOriginPicCode(1);
    }

    /**
     * Every caller relies on the two assertions below: the shot reached the edit state before
     * anything else is tapped.
     */
    private static CameraActivity shoot() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        activity.findViewById(R.id.shutter_button).performClick();
        CameraScreenFixture.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.done_button).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageviewforpreview)).getDrawable());
        return activity;
    }

    @Test
    public void doneSavesWatermarkedJpegAndOpensShare() throws Exception {
        // Cleared so that a non-null path afterwards can only come from this shot.
        DataManager.getInstance().currentPhotoPath = null;
        CameraActivity activity = shoot();
        // the original kept too, in the camera folder (the setting is on by default)
        File original = new File(DataManager.getInstance().currentPhotoPath);
        // The original must sit directly in Storage.DIRECTORY, not in a subfolder.
        assertEquals(new File(Storage.DIRECTORY), original.getParentFile());
        assertTrue(original.isFile());

        activity.findViewById(R.id.done_button).performClick();
        Intent share = null;
        // The save finishes over several looper passes; polling up to 50 idles waits for the
        // started activity, and a null after that fails.
        for (int i = 0; i < 50 && share == null; i++) {
            CameraScreenFixture.idle();
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(SaveShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the saved file's path in the "IMAGEPATH" extra.
        String path = share.getStringExtra("IMAGEPATH");
        assertTrue(new File(path).isFile());
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, which gives the MIME type without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        // A user comment tag proves EXIF was written into the watermarked file.
        assertNotNull(new ExifInterface(new ByteArrayInputStream(jpeg)).getAttribute(ExifInterface.TAG_USER_COMMENT));
    }

    @Test
    public void originalNotKeptWhenSettingIsOff() throws Exception {
        GlobalConfig.setOriginPicCode(2);
        DataManager.getInstance().currentPhotoPath = null;
        shoot();
        // An extra idle lets any late save run before the path is checked for null.
        CameraScreenFixture.idle();

        assertNull(DataManager.getInstance().currentPhotoPath);
    }

    @Test
    public void cancelReturnsToCamera() throws Exception {
        CameraActivity activity = shoot();

        activity.findViewById(R.id.cancel_edit).performClick();
        CameraScreenFixture.idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.shutter_button).getVisibility());
        // Any state other than VISIBLE passes, so both GONE and INVISIBLE count as left edit mode.
        assertTrue(activity.findViewById(R.id.done_button).getVisibility() != View.VISIBLE);
        assertTrue(shadowOf(((PhotoModule) activity.cameraModule).cameraProxy.getCamera()).isPreviewing());
    }
}
