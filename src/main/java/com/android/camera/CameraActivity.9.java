package com.android.camera;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.gallery.common.OrientationSmoother;
import com.tencent.ibg.camera.ui.widget.SytlizedFontCheckBox;
import com.tencent.watermark.FilePathResolver;
import com.tencent.watermark.PrefManager;
import com.tencent.watermark.WaterMarkManager;
import com.tencent.zebra.logic.cache.CacheManager2;
import com.tencent.zebra.logic.core.LogicManager;
import com.tencent.zebra.logic.mgr.AppManager;
import com.tencent.zebra.logic.mgr.LaunchTracker;
import com.tencent.zebra.ui.crop.PictureCropActivity;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.data.database.AlbumRecord;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.qqface.QQFace;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Camera screen that also previews photos taken with the system camera or picked and cropped from
 * the gallery. It also applies watermark focus changes returned from the gallery.
 */
public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {

    private static final String TAG = "CameraActivity";

    public static int bottomBarHeight;
    private Bitmap previewBitmap = null;
    private Bitmap bitmapB = null;
    private Bitmap faceBitmap = null;
    private LinearLayout bottomLayout = null;
    private boolean isActivityReady = false;
    /**
     * Cleared when the 1006 result arrives, whatever that result is.
     */
    private volatile boolean isPlacePicking = false;
    private volatile boolean isResumed;
    private boolean isDownStrategy;
    private volatile boolean isStopped = false;
    private RotateImageView effectImage = null;
    private boolean isActivityInFront;

    private LinearLayout bottomBar;
    private RelativeLayout cosmeticPart;
    private String dateText;

    private ShutterButton shutterButton;
    private RotateImageView flashButton;
    private RotateImageView albumButton;
    private RotateImageView doneButton;
    private RotateImageView beautyButton2;
    private Button feedbackButton;
    private RotateImageView backButton;
    private RotateImageView cameraSwitchButton;
    private WaterMarkBtnSwitch waterMarkSwitch;
    private SytlizedFontCheckBox fontCheckBox;
    private RotateImageView switchRotateView;

    private RelativeLayout cameraLayout;
    private RelativeLayout bottomBar3;
    private ViewGroup bottomContainer;
    private ViewGroup flashBar;

    CameraModule cameraModule;
    private GalleryAppImpl galleryApp;
    private class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int paramAnonymousInt) {
            // While cameraContainer holds any child view, orientation changes are ignored
            // entirely, including the unknown case.
            if (cameraContainer.getChildCount() > 0) {
                return;
            }

            // -1 is OrientationEventListener.ORIENTATION_UNKNOWN (device lying flat). Dropping the
            // queued 80005 messages stops a stale angle from being applied later.
            if (paramAnonymousInt == -1) {
                handler.removeMessages(80005);
            } else if (((paramAnonymousInt >= 0) && (paramAnonymousInt < 45))
                    || ((paramAnonymousInt >= 225) && (paramAnonymousInt < 360))) {
                orientation = OrientationSmoother.roundOrientation(paramAnonymousInt,
                        orientation);
                int i = orientation;
                int j = Util.getDisplayRotation(CameraActivity.this);
                int k;
                // displayRotation combines the smoothed device orientation with the current screen
                // rotation, modulo 360. For example, orientation 270 with a display rotation of 90
                // gives (270 + 90) % 360 = 0.
                if (displayRotation != (k = (i + j) % 360)) {
                    displayRotation = k;
                }

                // The raw sensor angle, not the rounded one, travels to the handler in arg1.
                Message localMessage = handler.obtainMessage();
                localMessage.what = 80005;
                localMessage.arg1 = paramAnonymousInt;
                localMessage.sendToTarget();
            }
        }
    }

    /**
     * Frees the bitmaps used by the photo preview and empties CacheManager2.
     */
    private void releasePreviewData() {
        Log.e("PreviewPhotoActivity", "releaseData in");

        // The bitmap is detached from the view before any bitmap is recycled. This keeps the view
        // from drawing a recycled bitmap.
        if (previewImageView != null) {
            previewImageView.setImageBitmap(null);
        }
        // Each field is set to null even when its bitmap was already recycled, so a second call
        // does nothing but clear the cache.
        if (bitmapB != null && bitmapB.isRecycled() != true) {
            bitmapB.recycle();
        }
        bitmapB = null;
        if (previewBitmap != null && previewBitmap.isRecycled() != true) {
            previewBitmap.recycle();

        }
        previewBitmap = null;
        if (faceBitmap != null && faceBitmap.isRecycled() != true) {
            faceBitmap.recycle();
        }
        faceBitmap = null;

        CacheManager2.getInstance().clear();

    }

    private View mOverlayView = null;
    private ImageView previewImageView = null;

    public void showOverlay() {
        if (mOverlayView != null) {
            mOverlayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the screen from live camera controls to the preview of a captured or picked photo.
     * The face makeup degree is reset to none whenever the cosmetic panel is shown.
     */
    public void refreshViewState() {
        if (mOverlayView != null) {
            mOverlayView.setVisibility(View.INVISIBLE);
        }

        if (shutterButton != null) {
            shutterButton.setVisibility(View.INVISIBLE);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
        if (albumButton != null) {
            albumButton.setVisibility(View.INVISIBLE);
        }
        if (doneButton != null) {
            doneButton.setVisibility(View.VISIBLE);
        }
        if (beautyButton2 != null) {
            beautyButton2.setVisibility(View.VISIBLE);
        }
        if (cosmeticPart != null) {
            cosmeticPart.setVisibility(View.VISIBLE);
            updateFaceMakeupButtons(QQFace.FaceMakeupDegree.FaceMakeupDegreeNone);

            if ((feedbackButton != null)
                    && (feedbackButton.getVisibility() == View.VISIBLE)) {
                feedbackButton.setVisibility(View.GONE);
            }
        }
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }

        if (!galleryApp.isGalleryAvailable()) {
            if (cameraSwitchButton != null) {
            }
        }

        if (isDownStrategy) {
            // The container is emptied first so that repeated calls leave exactly one album icon
            // in it.
            bottomContainer.removeAllViews();
            RotateImageView imageView = new RotateImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(com.tencent.ibg.camera.R.drawable.top_album);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomContainer.addView(imageView, lp);
            imageView.setPadding(0, 0, 30, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new icon only forwards its click to albumButton, so both share one
                    // handler.
                    albumButton.performClick();
                }
            });


            // resume down strategy view
            bottomBar3.setVisibility(View.VISIBLE);
            flashBar.setVisibility(View.VISIBLE);

            bottomContainer.setVisibility(View.VISIBLE);
            effectImage.setVisibility(View.GONE);
            cosmeticPart.setVisibility(View.VISIBLE);

            if (backButton != null) {
                backButton.setVisibility(View.GONE);
            }

            cameraSwitchButton.setVisibility(View.GONE);
        } else {
            // Without the down strategy, the remaining controls are hidden by hidePreviewControls
            // instead of by rebuilding the bottom container.
            hidePreviewControls();
        }

        LaunchTracker.getInstance().recordTime("switch_view_time");
    }

    /**
     * Restores the live camera controls. bottomContainer, cosmeticPart, cameraSwitchButton,
     * effectImage and previewImageView are used without null checks, so the views must be bound
     * first.
     */
    private void showCameraUI() {
        if(shutterButton != null) {
            shutterButton.setVisibility(View.VISIBLE);
        }

        if (flashButton != null) {
            flashButton.setVisibility(View.VISIBLE);
        }
        if (albumButton != null) {
            albumButton.setVisibility(View.VISIBLE);
        }
        if (doneButton != null) {
            doneButton.setVisibility(View.INVISIBLE);
        }
        if (beautyButton2 != null) {
            beautyButton2.setVisibility(View.INVISIBLE);
        }
        // The preview image is replaced with plain white rather than cleared.
        previewImageView
                .setImageDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));

        if (mOverlayView != null) {
            mOverlayView.setVisibility(View.INVISIBLE);
        }

        bottomContainer.setVisibility(View.VISIBLE);
        cosmeticPart.setVisibility(View.GONE);
        // The back button is shown only when the gallery is available.
        if (backButton != null && galleryApp.isGalleryAvailable()) {
            backButton.setVisibility(View.VISIBLE);
        }

        cameraSwitchButton.setVisibility(View.GONE);
        effectImage.setVisibility(View.VISIBLE);
    }

    private boolean frontCameraAvailable = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "[onActivityResult] requestCode = " + requestCode
                + ";resultCode = " + resultCode);

        switch (requestCode) {

            case 1001:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // RESULT_OK and RESULT_CANCELED lead to different states. Any other result
                        // code leaves the screen unchanged.
                        onRequestResultOk();
                        break;
                    case Activity.RESULT_CANCELED:
                        changeToPreviewState2();
                        break;
                    default:
                        break;
                }
                break;

            case 1002:
                Log.e(TAG, "back from SystemCamera, result code:" + resultCode + "|filename:" + dateText);
                // The system camera wrote its photo to the path held in dateText. The whole file
                // is read into memory and handed to WaterMarkManager as the image to preview.
                if (resultCode == Activity.RESULT_OK) {
                    BufferedInputStream inputStream = null;
                    ByteArrayOutputStream outputStream = null;
                    try {
                        // read the photo taken by the system camera into memory
                        inputStream = new BufferedInputStream(new FileInputStream(dateText));
                        outputStream = new ByteArrayOutputStream(1024);
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buffer, 0, read);
                        }
                        outputStream.flush();
                        byte[] imageBytes = outputStream.toByteArray();
                        WaterMarkManager.getInstance().imageBytes = imageBytes;
                        cameraLayout.setVisibility(View.VISIBLE);
                        isStopped = false;
                        changeToPreviewState2();
                    } catch (Exception e) {
                        Log.e(TAG, "Error caught while jump to preview.", e);
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // This break only runs for RESULT_OK. It also runs when reading the file
                    // threw, in which case the activity stays open without switching to preview.
                    break;
                }
                // Any result other than RESULT_OK from the system camera closes this activity.
                finish();
                break;

            case 1006:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        PrefManager.getInstance().putString("placeOrCity", AppManager.getInstance().getPlace().name);
                        AppManager.getInstance().refreshWatermarkData();
                        break;
                    default:
                        break;
                }
                // The place-picking flag is cleared whatever the result. The place name is saved
                // and the watermark data refreshed only on RESULT_OK.
                isPlacePicking = false;
                break;
            case 1007:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The watermark data is refreshed only when the launched screen reports
                        // RESULT_OK.
                        AppManager.getInstance().refreshWatermarkData();
                        break;
                    default:
                        break;
                }
                break;

            case 1004:
                if (data != null)
                {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            Uri uri = data.getData();
                            if (uri != null) {
                                String path = FilePathResolver.getPath(this, uri);
                                Log.d(TAG,
                                        "CameraMainActivity gotoPhotoCropActivity path="
                                                + path);
                                if (path != null
                                        && Util.getBitmapSize(path) != null) {
                                    String suffix = Util.getFileExtension(path);
                                    // The extension match is case-sensitive and lists only
                                    // all-lower and all-upper forms. A name such as "photo.Jpg"
                                    // falls through to the not-found toast.
                                    if (suffix.equals("png")
                                            || suffix.equals("PNG")
                                            || suffix.equals("jpg")
                                            || suffix.equals("JPG")
                                            || suffix.equals("bmp")
                                            || suffix.equals("BMP")
                                            || suffix.equals("jpeg")
                                            || suffix.equals("JPEG")
                                            || suffix.equals("gif")
                                            || suffix.equals("GIF")) {
                                        Util.BitmapSize bitmapSize = Util
                                                .getBitmapSize(path);
                                        Log.e(TAG,
                                                "[onActivityResult] BitmapSize height = "
                                                        + bitmapSize.height);
                                        Log.e(TAG,
                                                "[onActivityResult] BitmapSize width = "
                                                        + bitmapSize.width);

                                        // These dimensions are only passed to the trial decode
                                        // below. The path, not this bitmap, is what goes on to
                                        // cropping.
                                        final int previewWidth = 800;
                                        final int previewHeight = 600;

                                        // decode once only to check that the picture can be loaded
                                        Bitmap testBitmap = BitmapUtils.decodeBitmap(path, previewWidth, previewHeight, null);
                                        Log.e(TAG,
                                                "[onActivityResult] decodeBitmap = "
                                                        + testBitmap);

                                        // A decoded bitmap with zero width or height counts as a
                                        // failed load, just like null.
                                        if (testBitmap != null && testBitmap.getHeight() > 0 && testBitmap.getWidth() > 0) {
                                            if (testBitmap != null && testBitmap.isRecycled() == false) {
                                                Log.d(TAG,
                                                        "[onActivityResult] recycle bitmap");
                                                testBitmap.recycle();
                                            }

                                            // The same path is recorded in three places before
                                            // cropping starts, so all of them agree on the picture
                                            // being processed.
                                            SosoMapLocation.getInstance().picPath = path;
                                            AppManager.getInstance().lastImagePath = path;
                                            AppManager.getInstance().pendingImagePath = path;

                                            Intent intent = new Intent(this, PictureCropActivity.class);
                                            intent.putExtra("image_path", path);
                                            // The crop result comes back through request code 1005
                                            // below.
                                            startActivityForResult(intent, 1005);

                                        } else {
                                            Log.e(TAG, "[onActivityResult] cannot load this picture,decode failed");
                                            // Message 80000 is sent only when the file exists with
                                            // a known extension but cannot be decoded.
                                            handler.sendEmptyMessage(80000);
                                        }
                                    } else {
                                        Toast
                                                .makeText(
                                                        this,
                                                        getResources()
                                                                .getString(
                                                                        com.tencent.ibg.camera.R.string.not_find_picture),
                                                        Toast.LENGTH_LONG)
                                                .show();
                                    }
                                } else {
                                    Toast.makeText(this,
                                            getResources().getString(com.tencent.ibg.camera.R.string.not_find_picture),
                                            Toast.LENGTH_LONG).show();
                                }

                            }
                            break;
                    }
                } else {
                    // Returning from the gallery picker without data puts the camera back into
                    // mode 0.
                    setCameraMode(0);
                }
                // The album button becomes clickable again whatever the result was. A non-OK
                // result that still carries data does nothing else.
                albumButton.setClickable(true);
                break;
            case 1005:
                Log.d(TAG, "[onActivityResult] REQ_CAMERA_TO_CROP ");

                if (data != null && resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "[onActivityResult] RESULT_OK ");

                    String savepath = data
                            .getStringExtra("key_output_crop_photo_path");

                    Log.d(TAG, "[onActivityResult] savepicpath = " + savepath);

                    if (savepath != null) {
                        File saveFile = new File(savepath);

                        if (saveFile.exists()) {
                            try {

                                // The cropped file is decoded at full size and re-encoded as JPEG
                                // at quality 80. This yields the in-memory bytes WaterMarkManager
                                // works from.
                                Bitmap bitmap = BitmapFactory.decodeFile(savepath);
                                if (bitmap != null) {
                                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                                    byte[] imageBytes = os.toByteArray();
                                    WaterMarkManager.getInstance().imageBytes = imageBytes;

                                    // The crop output is deleted only after its bytes are held in
                                    // memory. If decoding returned null, the file is left in place
                                    // and no state changes.
                                    if (saveFile != null) {
                                        if (saveFile.exists()) {
                                            saveFile.delete();
                                        }
                                    }
                                    isResumed = true;

                                    // The location is marked fixed before LogicManager refreshes
                                    // and before the preview is shown.
                                    SosoMapLocation.getInstance().setFixedLoc();
                                    AppManager.getInstance().setLocationFixed(true);
                                    LogicManager.getInstance().refresh();
                                    changeToPreviewState2();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Error caught while jump to preview.", e);
                            }
                        } else {
                            Log.e(TAG, "Error: save pic file is not exist");
                        }
                    }
                } else {
                    // A cancelled crop, or one without data, puts the camera back into mode 0.
                    setCameraMode(0);
                }
                break;

            case 1003:
                Logger.info(TAG, "[onActivityResult] REQ_CAMERA_TO_GALLERY");

                long startTime = System.currentTimeMillis();

                if (data != null)
                {

                    // The focus values are read before any refresh or setFocus call below, so they
                    // describe the state when the gallery was opened and closed.
                    String preFocusTid = WaterMarkManager.getInstance().getPreFocusTid();
                    String preFocusSid = WaterMarkManager.getInstance().getPreFocusSid();
                    int preFocusIndex = WaterMarkManager.getInstance().getPreFocusIndex();
                    String curFocusTid = WaterMarkManager.getInstance().getCurFocusTid();
                    String curFocusSid = WaterMarkManager.getInstance().getCurFocusSid();
                    int curFocusIndex = WaterMarkManager.getInstance().getCurFocusIndex();

                    Logger.info(TAG, "[onActivityResult] preFocusTid = "
                            + preFocusTid + ", preFocusSid = " + preFocusSid + ", preFocusIndex = "
                            + preFocusIndex);
                    Logger.info(TAG, "[onActivityResult] curFocusTid = "
                            + curFocusTid + ", curFocusSid = " + curFocusSid + ", curFocusIndex = "
                            + curFocusIndex);

                    // The gallery sets this extra when the watermark switch and buttons need
                    // rebuilding. It defaults to false when absent.
                    boolean needRefresh = data.getBooleanExtra(
                            "key_need_update_btn_switch", false);
                    if (resultCode == Activity.RESULT_CANCELED) {
                        Logger.info(TAG, "[onActivityResult] RESULT_CANCELED");

                        if (needRefresh) {
                            Logger.info(TAG, "[onActivityResult] call initWatermarkSwitchAndBtn");

                            refreshWatermark();

                        } else {
                            Logger.info(TAG,
                                    "[onActivityResult] no need call initWatermarkSwitchAndBtn");

                        }
                        // check the if the album is exist
                        if (AppManager.getInstance().getAlbum(curFocusTid) != null) {
                            if (AppManager.getInstance().getScene(curFocusSid) != null) {
                                // gallery back, return pre-tid and sid which focus
                                // at gallery
                                WaterMarkManager.getInstance().setFocus(curFocusTid, curFocusSid);
                            } else {
                                // gallery back, return pre-tid and no sid which
                                // for gallery focus at album, camera focus at
                                // scene
                                WaterMarkManager.getInstance().setFocus(curFocusTid, null);
                            }
                        } else {
                            // gallery back, return pre-tid and sid when album are
                            // deleted,choose first album for the refocus
                            ArrayList<AlbumRecord> albumArrayList = AppManager.getInstance()
                                    .getAlbumList();
                            // If the focused album is gone and no albums remain, the focus is left
                            // unchanged.
                            if (albumArrayList != null && !albumArrayList.isEmpty()) {
                                AlbumRecord album = albumArrayList.get(0);
                                if (album != null) {
                                    String tid = album.getTid();
                                    // The first album gets focus without a scene, so no sid is
                                    // carried over from the deleted album.
                                    WaterMarkManager.getInstance().setFocus(tid, null);
                                }
                            }
                        }
                    } else if (resultCode == Activity.RESULT_OK) {
                        Logger.info(TAG, "[onActivityResult] RESULT_OK");

                        if (needRefresh) {
                            Logger.info(TAG, "[onActivityResult] call initWatermarkSwitchAndBtn");

                            refreshWatermark();

                        } else {
                            Logger.info(TAG,
                                    "[onActivityResult] no need call initWatermarkSwitchAndBtn");
                        }
                        String resultTid = data.getStringExtra("key_input_tid");
                        String resultSid = data.getStringExtra("key_input_sid");
                        Logger.info(TAG, "[onActivityResult] gallery back, tid = "
                                + resultTid + ", sid = " + resultSid);

                        // gallery back, update watermark
                        if (!TextUtils.isEmpty(resultTid)) {
                            // An empty or missing tid leaves both the switch selection and the
                            // watermark focus unchanged.
                            waterMarkSwitch.setSelection(resultTid);
                            // update watermark
                            WaterMarkManager.getInstance().setFocus(resultTid, resultSid);
                        }
                    }
                }
                long timeCost = DateUtils.calcTimeCost(startTime);
                Logger.info(TAG, "[onActivityResult] time cost = " + timeCost);
                break;

            default:
                // Request codes not handled above go to the base class and then to cameraModule,
                // if one is set.
                super.onActivityResult(requestCode, resultCode, data);
                if (cameraModule != null) {
                    cameraModule.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    public void onSwitchStateChanged(boolean openCamera) {

    }

}
