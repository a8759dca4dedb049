/*
 * Drives the camera screen's start paths: a launcher start, a default fixture start and a deep
 * link delivered to a running screen. Each test reads the results from Robolectric's shadows: the
 * camera's preview state, the dialogs shown so far, the broadcasts sent, and the singletons that
 * hold the watermark and data state. The shortcut check scans every broadcast the application
 * sent.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.watermark.WatermarkDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandinServer;

/**
 * The start: the launcher opens the camera screen with the preview running on the camera and the
 * default watermark over it; the splash is shown and removed; the data start-up runs; the first
 * start shows the welcome guide and asks the launcher for a shortcut, a later start does neither.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraStartTest {

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    @Test
    public void firstStartShowsPreviewWatermarkGuideAndShortcut() throws Exception {
        // A MAIN + LAUNCHER intent is the first start, which must bring up the guide and the
        // shortcut request.
        ActivityController<CameraActivity> controller =
                CameraScreenFixture.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        CameraActivity activity = controller.get();

        PhotoModule module = (PhotoModule) activity.cameraModule;
        assertTrue(shadowOf(module.cameraProxy.getCamera()).isPreviewing());
        // A non-null sid means a default watermark was chosen without any user action.
        assertNotNull(WatermarkDataManager.getInstance().getCurrentWatermarkSid());
        ViewGroup watermarks = (ViewGroup) activity.findViewById(R.id.waterframebase);
        // The chosen watermark must have been inflated into the frame over the preview.
        assertTrue(watermarks.getChildCount() > 0);

        Dialog splash = null;
        // ShadowDialog keeps every dialog ever shown, dismissed ones included; the last one
        // holding the splash view wins.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.splash_screen) != null) {
                splash = shown;
            }
        }
        assertNotNull(splash);
        // Found yet not showing means the splash came up and was dismissed again.
        assertFalse(splash.isShowing());

        // A zero timeout makes this a non-blocking check that the data start-up has already
        // signalled done.
        assertTrue(DataManager.getInstance().getDataInitLocker().block(0));
        // isShown needs the guide view and every parent to be visible.
        assertTrue(activity.findViewById(R.id.guide_page_content).isShown());
        assertTrue(hasShortcutBroadcast());
    }

    @Test
    public void laterStartSkipsGuideAndShortcut() throws Exception {
        // The fixture's default start is the later-start case.
        CameraActivity activity = CameraScreenFixture.start().get();

        assertTrue(shadowOf(((PhotoModule) activity.cameraModule).cameraProxy.getCamera()).isPreviewing());
        // Null, not just hidden: the guide is never added to the layout.
        assertNull(activity.findViewById(R.id.guide_page_content));
        assertFalse(hasShortcutBroadcast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shutter_button).getVisibility());
    }

    @Test
    public void linkWithoutRetKeepsTheCameraRunning() throws Exception {
        ActivityController<CameraActivity> controller = CameraScreenFixture.start();
        CameraActivity activity = controller.get();

        // The link carries categoryId and wmId but no ret parameter; the camera must keep
        // previewing after handling it.
        controller.newIntent(new Intent(Intent.ACTION_MAIN)
                .setData(Uri.parse("wmcamera://open?categoryId=time&wmId=memorialDay")));
        CameraScreenFixture.idle();

        assertTrue(shadowOf(((PhotoModule) activity.cameraModule).cameraProxy.getCamera()).isPreviewing());
    }

    private static boolean hasShortcutBroadcast() {
        // Returns true as soon as any broadcast the application sent has the launcher's
        // install-shortcut action, and false when none has.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
