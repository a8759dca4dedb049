/*
 * Runs the app inside Robolectric as a device start would: it prepares cameras and storage through
 * CameraScreenFixture, resolves the launcher activity from the package manager and builds it. It
 * clicks through the first-run guide if that shows, dumps the visible view tree, and renders the
 * decor view into a PNG. The fixture's idle runs after each step so queued main-looper work and
 * background posts land before the screen is read.
 */
package com.android.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.StandinServer;

/**
 * The start command (README): starts the stand-in server, launches the manifest's launcher
 * activity through create, start and resume, prints what is on screen and saves a screenshot
 * to target/screenshot.png. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandinServer.start();
        CameraScreenFixture.addCameras();
        CameraScreenFixture.mountStorage();
        Context context = RuntimeEnvironment.getApplication();
        // The activity comes from the manifest's MAIN/LAUNCHER entry, so this follows whatever
        // activity the manifest names there.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Launching " + launch.getComponent().getClassName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the views are attached and
        // laid out.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        CameraScreenFixture.idle();

        View root = activity.getWindow().getDecorView();
        View guideButton = activity.findViewById(com.tencent.ibg.camera.R.id.guide_btn);
        // isShown also requires every parent to be visible, so a hidden guide layer is not
        // clicked.
        if (guideButton != null && guideButton.isShown()) {
            // A first start shows the welcome guide over the camera; go through it as a user does.
            System.out.println("First-run guide:");
            print(root, "  ");
            guideButton.performClick();
            CameraScreenFixture.idle();
        }
        System.out.println("On screen:");
        print(root, "  ");

        // createBitmap rejects a zero width or height, so a root with no size still yields a 1x1
        // image.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/screenshot.png");
        FileOutputStream stream = new FileOutputStream(out);
        shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Screenshot: " + out.getAbsolutePath());
        StandinServer.stop();
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = "";
        try {
            // Only ids above 0 are looked up; generated ids with no resource entry throw, which
            // leaves the name empty.
            name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            // an id with no resource name
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A line looks like TextView #title "Hello" 200x40, indented two spaces more per tree
        // level.
        System.out.println(indent + view.getClass().getSimpleName() + (name.isEmpty() ? "" : " #" + name) + text
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
