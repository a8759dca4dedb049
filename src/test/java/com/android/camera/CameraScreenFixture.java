package com.android.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import com.tencent.zebra.logic.mgr.DataManager;

import standin.server.StandinServer;

/**
 * Starts the camera screen for a test as the launcher does: the stand-in server, a back and a
 * front camera on Robolectric's camera, CameraActivity through create, start and resume, then the
 * main looper and the app's start-up threads run until they are quiet.
 */
public final class CameraScreenFixture {

    private CameraScreenFixture() {
    }

    /** Gives the host a back (0) and a front (1) camera unless it already has some. */
    public static void addCameras() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        if (Camera.getNumberOfCameras() == 0) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            ShadowCamera.addCameraInfo(0, back);
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            front.orientation = 270;
            ShadowCamera.addCameraInfo(1, front);
        }
    }

    /** The launcher's start: the camera screen created, started, resumed and shown. */
    public static ActivityController<CameraActivity> start() throws Exception {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The camera screen started with the given intent (capture intents, third-party starts). */
    public static ActivityController<CameraActivity> start(Intent intent) throws Exception {
        StandinServer.start();
        addCameras();
        ShadowChoreographer.setPaused(true);
        intent.setClass(RuntimeEnvironment.getApplication(), CameraActivity.class);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent);
        controller.setup();
        idle();
        DataManager.getInstance().getDataInitLocker().block(10000);
        idle();
        return controller;
    }

    /** The screen's message handler (the codes of ZebraHndlMsgs). */
    public static Handler handler(CameraActivity activity) {
        return activity.handler;
    }

    /**
     * Runs the main looper for a bounded stretch of simulated time (frames included), giving the
     * app's worker threads room to post back. Afterwards frames come only as the clock moves, so
     * an endless guide animation can't keep a plain idle() from returning.
     */
    public static void idle() {
        ShadowChoreographer.setPaused(false);
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
