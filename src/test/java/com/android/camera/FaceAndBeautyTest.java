/*
 * Tests face detection and beauty levels against a synthetic face: a skin-coloured oval drawn by
 * face(). FaceCamera replaces the host camera's picture with that face as a JPEG, and nv21() turns
 * the same face into a raw preview frame that is fed through the preview callback. Detection and
 * filtering finish asynchronously, so the tests poll a private field or the preview's bitmap
 * across idle passes with a bounded count. The module's lastFaceDetectTime and the host camera's
 * picture count are static and are reset around each run.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.tencent.ibg.camera.R;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.qqface.QQFaceNode;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandinServer;

/**
 * The camera screen's face jobs: a preview frame with a face in it gives the face watermarks
 * their face count and the detector view its nodes; the beauty levels make the captured face
 * picture on the preview over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceAndBeautyTest.FaceCamera.class)
public class FaceAndBeautyTest {

    /** A skin tone the face finder takes for a face. */
    private static final int SKIN = Color.rgb(224, 172, 140);

    /** The host camera, whose picture is a face: a skin-coloured oval on a dark green ground. */
    @Implements(Camera.class)
    public static class FaceCamera extends HostCamera {
        /**
         * Robolectric fills this with the camera being shadowed; it is passed back in the picture
         * callback.
         */
        @RealObject
        private Camera camera;

        /**
         * Same delivery as the host camera's: encoded now, then shutter and JPEG posted to the
         * main looper, so they arrive only when the test idles.
         */
        @Implementation
        @Override
        protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                final Camera.PictureCallback jpeg) {
            // Static count shared with HostCamera and zeroed in tearDown.
            pictures++;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 640x480 frame, the same size as the host camera's photo.
            face(640, 480).compress(Bitmap.CompressFormat.JPEG, 95, out);
            final byte[] data = out.toByteArray();
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (shutter != null) {
                        shutter.onShutter();
                    }
                    jpeg.onPictureTaken(data, camera);
                }
            });
        }
    }

    private static Bitmap face(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(20, 90, 30));
        Paint paint = new Paint();
        paint.setColor(SKIN);
        // The oval spans the middle half of the width and three quarters of the height; for
        // 640x480 that is (160,60) to (480,420), so the centre pixel is always skin.
        canvas.drawOval(width / 4f, height / 8f, width * 3 / 4f, height * 7 / 8f, paint);
        return bitmap;
    }

    /** The face picture as an NV21 preview frame. */
    private static byte[] nv21(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        // The Y plane takes w*h bytes and the chroma half of that, e.g. 640x480 gives 307200 +
        // 153600 = 460800 bytes.
        byte[] yuv = new byte[w * h * 3 / 2];
        // The chroma plane starts right after the luma plane and advances two bytes per 2x2 block.
        int uv = w * h;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // BT.601 integer luma, ranging 16–235; for SKIN (224,172,140):
                // (14784+22188+3500+128)>>8 = 158, and 158+16 = 174, which wraps to a negative
                // byte with the same bits.
                yuv[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // One chroma pair per 2x2 block, taken from its top-left pixel rather than
                // averaged.
                if ((j & 1) == 0 && (i & 1) == 0) {
                    // V first, then U, is the NV21 order; for SKIN V =
                    // ((25088-16168-2520+128)>>8)+128 = 25+128 = 153.
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    @After
    public void tearDown() {
        StandinServer.stop();
        // Clears the static picture count that FaceCamera shares with HostCamera.
        HostCamera.pictures = 0;
    }

    @Test
    public void previewFrameWithFaceGivesFaceCountAndNodes() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        CameraScreenFixture.handler(activity).sendEmptyMessage(80004);
        CameraScreenFixture.idle();
        // Read through reflection because cameraModule is reached by name here.
        PhotoModule module = (PhotoModule) ReflectionHelpers.getField(activity, "cameraModule");
        Camera camera = module.cameraProxy.getCamera();
        // The frame must match the preview size the camera reports (640x480 from the host
        // parameters), or it would not be read as a whole frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A static, so a value left by an earlier test in the same run would carry over; zeroing
        // it gives every run the same starting point.
        PhotoModule.lastFaceDetectTime = 0;

        shadowOf(camera).invokePreviewCallback(nv21(face(size.width, size.height)));
        Object view = ReflectionHelpers.getField(module, "faceDetectorView");
        // Detection ends off the test's call, so polling up to 20 idles waits for faceNodes; a
        // null after that fails at the next check.
        for (int i = 0; i < 20 && ReflectionHelpers.getField(view, "faceNodes") == null; i++) {
            CameraScreenFixture.idle();
        }

        QQFaceNode[] nodes = ReflectionHelpers.getField(view, "faceNodes");
        assertNotNull(nodes);
        assertEquals(1, nodes.length);
        // The one node must have a positive width and height, not just exist.
        assertTrue(nodes[0].w > 0 && nodes[0].h > 0);
        // One face: the face-twin watermark shows its one-face state.
        assertEquals("-2", WaterMarkDictionary.getInstance().getSingleLogicData("faceTwinString"));
    }

    @Test
    public void beautyLevelsChangeCapturedFacePicture() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        // Cleared so the saved picture of this shot is the only one recorded.
        DataManager.getInstance().picPath = null;
        activity.findViewById(R.id.shutter_button).performClick();
        // Waits up to 10 idle passes for the captured face bitmap before the levels are used.
        for (int i = 0; i < 10 && ReflectionHelpers.getField(activity, "faceBitmap") == null; i++) {
            CameraScreenFixture.idle();
        }
        ImageView preview = (ImageView) activity.findViewById(R.id.imageviewforpreview);
        Bitmap plain = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The picture's centre lies inside the oval, so every comparison below is made on a skin
        // pixel.
        int x = plain.getWidth() / 2, y = plain.getHeight() / 2;

        int weak = level(activity, preview, R.id.cosmetic_weak, plain).getPixel(x, y);
        // Passing plain again means the strong result is told apart from the original picture, not
        // from the weak one.
        int strong = level(activity, preview, R.id.cosmetic_strong, plain).getPixel(x, y);
        tap(activity, R.id.cosmetic_header);
        // Reopens the levels and chooses none, which must bring back the unfiltered picture.
        tap(activity, R.id.cosmetic_none);

        int skin = plain.getPixel(x, y);
        // Stronger levels raise the red channel at the skin pixel further: plain < weak < strong.
        assertTrue(Color.red(weak) > Color.red(skin));
        assertTrue(Color.red(strong) > Color.red(weak));
        // none must give back exactly the original pixel, not just a close one.
        assertEquals(skin, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(x, y));
    }

    /** Taps a control that shows, as a finger can. */
    private static void tap(CameraActivity activity, int id) {
        // A view that is hidden or not yet laid out (width 0) fails here instead of being clicked
        // anyway.
        assertTrue(activity.findViewById(id).isShown() && activity.findViewById(id).getWidth() > 0);
        activity.findViewById(id).performClick();
        CameraScreenFixture.idle();
    }

    /** Opens the levels, taps one and waits for the preview to show the made-up picture. */
    private static Bitmap level(CameraActivity activity, ImageView preview, int button, Bitmap before) {
        tap(activity, R.id.cosmetic_header);
        tap(activity, button);
        Bitmap shown = before;
        // Compares references: a new bitmap object ends the wait even if its pixels match, so the
        // pixel checks in the test are what prove the change.
        for (int i = 0; i < 20 && shown == before; i++) {
            CameraScreenFixture.idle();
            shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        }
        assertNotEquals(before, shown);
        return shown;
    }
}
