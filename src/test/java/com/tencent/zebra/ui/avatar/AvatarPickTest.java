/*
 * Opens the avatar manager and its crop screen under Robolectric and checks adding an avatar from
 * the gallery or a camera app, picking a saved one, and deleting one by long press. setUp empties
 * the avatar folder so each test controls which saved pictures the grid lists. Pictures are
 * written as PNGs, the results of started activities are fed back with receiveResult, and
 * cropAndConfirm runs the crop screen to its confirm. For the camera path, a small content
 * provider takes the place of the platform media store and records the path it is asked about. The
 * chosen avatar is read back from DataManager's personal info JSON under the key avatar.
 */
package com.tencent.zebra.ui.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.logic.mgr.DataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The avatar screens as the camera screen opens them (message 10043): add, crop, pick, delete. */
@RunWith(RobolectricTestRunner.class)
public class AvatarPickTest {

    @Before
    public void setUp() {
        // The manager reads and writes the personal info through DataManager, so DataManager needs
        // a context first.
        DataManager.getInstance().initWithContext(RuntimeEnvironment.getApplication(), null);
        File dir = new File(AvatarProvider.mAvatarDirPath);
        // listFiles gives null when the folder does not exist yet, and the check skips that case;
        // only files directly in the folder are removed.
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
    }

    private AvatarMgrActivity openManager() {
        // setup() runs the activity through create, start and resume, so its fragment and grid are
        // built before the test touches them.
        return Robolectric.buildActivity(AvatarMgrActivity.class, new Intent()).setup().get();
    }

    private GridView grid(Activity activity) {
        // Idling first lets work posted during setup fill the grid before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) activity.findViewById(R.id.avatar_manager_grid);
    }

    private AvatarMgrFragment fragment(AvatarMgrActivity activity) {
        // The fragment is looked up by the tag AvatarMgrActivity, not by the class name of the
        // fragment.
        return (AvatarMgrFragment) activity.getSupportFragmentManager().findFragmentByTag("AvatarMgrActivity");
    }

    /** A 300x200 picture: left half red, right half blue. */
    private static void writePicture(File file) throws Exception {
        // The picture is wider than it is tall, so a square result from the crop shows the crop
        // changed its shape.
        Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                bmp.setPixel(x, y, x < 150 ? Color.RED : Color.BLUE);
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the red and blue halves keep their exact colours whatever the
        // quality value.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }


    /** The platform's media store, missing under Robolectric: a scanned file gets a content address. */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        /**
         * Static so the test can read the path after the manager has called the provider.
         */
        static String scannedPath;

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // Records the argument as the path and answers with a fixed content address under
            // EXTRA_STREAM.
            scannedPath = arg;
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The other operations are inert: query and insert return null, and delete and update
         * report zero rows.
         */
        @Override
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Taps a row of the open bottom dialog. */
    private static void tapDialogRow(int id) {
        // Always acts on the most recently shown dialog; the id picks the row inside it.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the crop screen on the given start intent and confirms; returns its result. */
    private Intent cropAndConfirm(Intent start) throws Exception {
        AvatarCropActivity crop = Robolectric.buildActivity(AvatarCropActivity.class, start).setup().get();
        ViewGroup parent = (ViewGroup) crop.findViewById(R.id.avatar_image_parent);
        long end = System.currentTimeMillis() + 5000;
        // The image view is added asynchronously, so the test waits up to five seconds, idling the
        // main looper, for the parent to gain a child.
        while (parent.getChildCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AvatarImageView image = (AvatarImageView) parent.getChildAt(0);
        // the system hands the view its surface
        for (SurfaceHolder.Callback c : shadowOf(image).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(image.getHolder());
        }
        crop.findViewById(R.id.avatar_crop_confirm).performClick();
        end = System.currentTimeMillis() + 5000;
        // Waits up to five seconds for the screen to finish before its result code is required to
        // be RESULT_OK.
        while (!crop.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        ShadowActivity shadow = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void pickFromGallery_cropSquare_becomesTheAvatar() throws Exception {
        AvatarMgrActivity activity = openManager();
        GridView grid = grid(activity);
        // With the folder emptied in setUp, the grid holds a single cell; tapping it opens the
        // bottom dialog whose second row is used here.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        tapDialogRow(R.id.btn_second_row);

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent wraps the real request in EXTRA_INTENT, as a chooser does; the inner
        // intent asks for content.
        Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        writePicture(picture);
        // The picked picture comes back as a file URI, which the manager passes on to the crop
        // screen it starts next.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult toCrop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AvatarCropActivity.class.getName(), toCrop.intent.getComponent().getClassName());

        Intent cropped = cropAndConfirm(toCrop.intent);
        String path = cropped.getStringExtra(AvatarMgrFragment.KEY_CROP_AVATAR_PATH);
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The 300x200 source comes back square, so the crop changed its shape.
        assertEquals(saved.getWidth(), saved.getHeight());
        assertTrue(saved.getWidth() > 0);

        shadowOf(activity).receiveResult(toCrop.intent, Activity.RESULT_OK, cropped);
        shadowOf(Looper.getMainLooper()).idle();
        // Receiving the crop result finishes the manager and stores the cropped file's path as the
        // avatar.
        assertTrue(activity.isFinishing());
        JSONObject profile = new JSONObject(DataManager.getInstance().getPersonalInfo());
        assertEquals(path, profile.getString("avatar"));
    }

    @Test
    public void takePhoto_goesThroughTheCameraAndTheCrop() throws Exception {
        // Registers a resolvable camera app so the capture intent has a target; the inner intent
        // is then expected to name that app's package.
        ResolveInfo otherCamera = new ResolveInfo();
        otherCamera.activityInfo = new ActivityInfo();
        otherCamera.activityInfo.packageName = "org.example.camera";
        otherCamera.activityInfo.name = "org.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), otherCamera);

        // Installs MediaStoreProvider at the media store authority so the manager's call there
        // reaches it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        AvatarMgrActivity activity = openManager();
        GridView grid = grid(activity);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        tapDialogRow(R.id.btn_third_row);

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        Intent inner = capture.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, inner.getAction());
        assertEquals("org.example.camera", inner.getPackage());
        // the camera app writes the photo where it was asked to
        String output = MediaStoreProvider.scannedPath;
        writePicture(new File(output));
        // A null result intent: the photo is found at the path written above, not in the result.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult toCrop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop screen receives that same path.
        assertEquals(output, toCrop.intent.getStringExtra(AvatarMgrFragment.KEY_CROP_IMG_PATH));
        Intent cropped = cropAndConfirm(toCrop.intent);
        // The crop result tells a camera capture apart from a gallery pick.
        assertTrue(cropped.getBooleanExtra(AvatarMgrFragment.KEY_IS_IMG_CAPTURE, false));
    }

    @Test
    public void tapSavedAvatar_picksIt_longPressDeletesIt() throws Exception {
        File dir = new File(AvatarProvider.mAvatarDirPath);
        dir.mkdirs();
        File first = new File(dir, "IMG_AVATAR_1.jpg");
        File second = new File(dir, "IMG_AVATAR_2.jpg");
        writePicture(first);
        writePicture(second);
        // Five seconds newer, so a newest-first listing puts second before first.
        second.setLastModified(first.lastModified() + 5000);

        AvatarMgrActivity activity = openManager();
        GridView grid = grid(activity);
        // Three cells: the two saved pictures plus the cell at position 0 that the other tests tap
        // to open the add dialog.
        assertEquals(3, grid.getAdapter().getCount());
        // newest first
        assertEquals(second.getAbsolutePath(), grid.getAdapter().getItem(1));
        // Position 2 is first, the older picture; tapping it picks it and finishes the manager.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(activity.isFinishing());
        assertEquals(first.getAbsolutePath(), new JSONObject(DataManager.getInstance().getPersonalInfo()).getString("avatar"));

        activity = openManager();
        grid = grid(activity);
        // Long-pressing the cell of first opens the dialog whose second row deletes it.
        longPress(grid, grid.getChildAt(2));
        tapDialogRow(R.id.btn_second_row);
        long end = System.currentTimeMillis() + 5000;
        // the worker deletes, lists again, then moves the pick
        while ((grid.getAdapter().getCount() != 2
                || first.getAbsolutePath().equals(fragment(activity).readPickAvatarPath()))
                && System.currentTimeMillis() < end) {
            // Waits up to five seconds until the grid shows two cells and the pick has moved off
            // first.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(first.exists());
        assertEquals(2, grid.getAdapter().getCount());
        // the picked avatar was deleted, so the pick moves to the one left
        assertEquals(second.getAbsolutePath(), fragment(activity).readPickAvatarPath());
    }

    /** A finger held on the cell past the long-press time, then lifted. */
    private static void longPress(GridView grid, View cell) {
        // The centre of the cell in the grid's coordinates, where both the down and the up events
        // land.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper past the long-press timeout plus 200 ms fires the pending
        // long-press check before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                android.view.ViewConfiguration.getLongPressTimeout() + 200));
        // The up event keeps the down time t, so both events belong to one gesture.
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressOnAvatar_opensDeleteWithoutPickingIt() throws Exception {
        File dir = new File(AvatarProvider.mAvatarDirPath);
        dir.mkdirs();
        writePicture(new File(dir, "IMG_AVATAR_1.jpg"));

        AvatarMgrActivity activity = openManager();
        // The pick before the long press, compared afterwards to show that the long press did not
        // change it.
        String picked = fragment(activity).readPickAvatarPath();
        GridView grid = grid(activity);
        // Position 1 holds the only saved picture.
        longPress(grid, grid.getChildAt(1));

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(picked, fragment(activity).readPickAvatarPath());
    }

    @Test
    public void confirmBeforeTheCropIsReady_doesNothing() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "early.png");
        writePicture(picture);
        Intent start = new Intent().putExtra(AvatarMgrFragment.KEY_CROP_IMG_PATH, picture.getPath());
        // created but not yet resumed: the crop view is not built
        AvatarCropActivity crop = Robolectric.buildActivity(AvatarCropActivity.class, start).create().start().get();
        // Confirming with no crop view must leave the screen open rather than finish with a
        // result.
        crop.findViewById(R.id.avatar_crop_confirm).performClick();
        assertFalse(crop.isFinishing());
    }
}
