/*
 * Gives tests one entry point, start. It resets the static camera holder, registers host cameras
 * and mounted storage, builds CameraActivity through setup, and then drives the main looper until
 * the app's data init signals ready. idle is the shared way to let the UI settle: it alternates
 * running due main-looper tasks, moving the simulated clock, and real sleeps for worker threads.
 * sScreens records each built controller so that closeScreens can send them to the background
 * after a test.
 */
package com.android.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import com.android.camera_sdk.CameraHolder;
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

    /** The screens started in the running test (each test has an application of its own). */
    private static final List<ActivityController<CameraActivity>> sScreens =
            new ArrayList<ActivityController<CameraActivity>>();

    /**
     * Puts the screens the test started in the background; they are not destroyed, since the
     * screen's onDestroy ends the process.
     */
    public static void closeScreens() {
        for (ActivityController<CameraActivity> screen : sScreens) {
            screen.pause().stop();
        }
        // Cleared so the next test starts from an empty list.
        sScreens.clear();
    }

    /** Gives the host a back (0) and a front (1) camera unless it already has some. */
    public static void addCameras() {
        // View animations step with the drawing, as on a device; the first-run guide's endless
        // finger animation would otherwise keep the looper busy for ever.
        ShadowView.setUseRealViewAnimations(true);
        Context context = RuntimeEnvironment.getApplication();
        // The features are set on every call, but cameras are only added when none exist, so a
        // second call adds no duplicates at ids 0 and 1.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        if (Camera.getNumberOfCameras() == 0) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            // Orientation is in degrees, as CameraInfo.orientation expects.
            back.orientation = 90;
            ShadowCamera.addCameraInfo(0, back);
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            front.orientation = 270;
            ShadowCamera.addCameraInfo(1, front);
        }
    }

    /** Mounts the external storage with room for photos (400 MiB free). */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // All 100000 blocks are free and available, so the space check passes; CameraControlsTest
        // re-registers fewer blocks to make it fail.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * The launcher's start for a returning user (the first-run guide already gone): the camera
     * screen created, started, resumed and shown.
     */
    public static ActivityController<CameraActivity> start() throws Exception {
        // commit writes synchronously, so the flag is stored before the activity reads it and
        // skips the guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting_infos", Context.MODE_PRIVATE)
                .edit().putBoolean("first_run", false).commit();
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The camera screen started with the given intent (capture intents, third-party starts). */
    public static ActivityController<CameraActivity> start(Intent intent) throws Exception {
        StandinServer.start();
        // A new start is a new process: no camera held over from an earlier test's screen, and
        // the cameras counted afresh.
        ReflectionHelpers.setStaticField(CameraHolder.class, "sHolder", null);
        addCameras();
        mountStorage();
        intent.setClass(RuntimeEnvironment.getApplication(), CameraActivity.class);
        // Each test has its own application, so a first entry from another application means the
        // list is stale.
        if (!sScreens.isEmpty() && sScreens.get(0).get().getApplication() != RuntimeEnvironment.getApplication()) {
            sScreens.clear();
        }
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent);
        sScreens.add(controller);
        // setup runs create, start, postCreate, resume and visible in that order.
        controller.setup();
        // The data-init locker's own timed wait counts on the paused clock: poll it on real time.
        ConditionVariable dataReady = DataManager.getInstance().getDataInitLocker();
        // Polls the ConditionVariable's private mCondition by reflection. It stops after at most
        // 60 idles, about 24 s of simulated time and 9.6 s of real sleep, and then goes on without
        // failing.
        for (int i = 0; i < 60 && !(Boolean) ReflectionHelpers.getField(dataReady, "mCondition"); i++) {
            idle();
        }
        // One more idle after the ready signal lets the main looper handle what the data init
        // posted.
        idle();
        return controller;
    }

    /** The screen's message handler (the codes of ZebraHndlMsgs). */
    public static Handler handler(CameraActivity activity) {
        return activity.handler;
    }

    /**
     * Runs the main looper task by task through 400 ms of simulated time (frames included),
     * giving the app's worker threads room to post back between steps. Bounded by the clock, so
     * an endless animation only takes its frames for that time.
     */
    public static void idle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int round = 0; round < 8; round++) {
            // Each round covers a 50 ms window of simulated time, and 8 rounds make 400 ms.
            long end = SystemClock.uptimeMillis() + 50;
            // Capped at 2000 tasks per window, so a task that keeps posting itself with no delay
            // cannot spin for ever.
            for (int i = 0; i < 2000 && SystemClock.uptimeMillis() <= end; i++) {
                Duration next = main.getNextScheduledTaskTime();
                // Zero means the queue is empty; a task due after the window waits for a later
                // round.
                if (next.isZero() || next.toMillis() > end) {
                    break;
                }
                main.runOneTask();
            }
            if (SystemClock.uptimeMillis() < end) {
                // Moves the clock to the window's end so that delayed tasks and animation frames
                // fall due in the next round.
                ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
            }
            try {
                // Worker threads do not run on simulated time; this real sleep gives them time to
                // post their results to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the remaining rounds.
                return;
            }
        }
    }
}
