/*
 * Extends Robolectric's camera shadow so the app sees a camera with a phone's abilities. The first
 * getParameters merges in a fixed set of host parameters. Auto focus and takePicture post their
 * callbacks to the main looper, so they run only when the test idles. The static pictures and
 * focuses counters are shared by every camera and every test, so callers reset them.
 */
package com.android.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, with what a host camera does and Robolectric's leaves out: the
 * parameters of a phone's back camera (zoom, focus and metering areas, flash and white balance
 * modes), auto focus reports back, and a picture comes with real JPEG bytes (a 640x480 photo: left half red, right
 * half blue), delivered on the main looper as the camera's callbacks are.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {

    /** How many pictures were taken since the last reset. */
    public static int pictures;

    /** How many auto focus runs were asked for since the last reset. */
    public static int focuses;

    /**
     * Semicolon-separated key=value pairs in the flatten() format; appended after Robolectric's
     * own string, so on unflatten the later host values replace any duplicates.
     */
    private static final String HOST_PARAMETERS = "zoom-supported=true;max-zoom=4;zoom=0;"
            + "zoom-ratios=100,150,200,300,400;max-num-focus-areas=1;max-num-metering-areas=1;"
            + "focus-mode-values=auto,continuous-picture;flash-mode=off;flash-mode-values=off,auto,on,torch;"
            + "whitebalance=auto;whitebalance-values=auto,incandescent,fluorescent,daylight,cloudy-daylight;"
            + "picture-size=2048x1536;picture-size-values=2048x1536,1600x1200,1280x960,640x480;"
            + "preview-size=640x480;preview-size-values=1280x960,640x480";

    /**
     * Per shadowed camera: the host values are merged once, so later calls leave in place what the
     * app has set since.
     */
    private boolean hostParameters;

    @RealObject
    private Camera camera;

    /** A JPEG such as a camera returns. */
    public static byte[] photo() {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 320, 480, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(320, 0, 640, 480, paint);
        // a mark in one corner tells the turns and the mirror apart
        paint.setColor(Color.GREEN);
        canvas.drawRect(0, 0, 80, 80, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90, so decoders see a real camera-style file, with colours slightly off
        // the drawn values.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (!hostParameters) {
            hostParameters = true;
            // Round-trips through the flat string because that is the only way Camera.Parameters
            // takes a batch of raw keys.
            parameters.unflatten(parameters.flatten() + ";" + HOST_PARAMETERS);
        }
        return parameters;
    }

    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        // Counted at the request, before the callback runs.
        focuses++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always reports success for the real camera object.
                callback.onAutoFocus(true, camera);
            }
        });
    }

    @Implementation
    protected void cancelAutoFocus() {
    }

    @Implementation
    @Override
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback jpeg) {
        // Counted and encoded at call time; the callbacks follow only when the looper runs.
        pictures++;
        final byte[] data = photo();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The shutter is called before the JPEG, as on a device; the raw callback is never
                // called, and null callbacks are skipped.
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(data, camera);
                }
            }
        });
    }
}
