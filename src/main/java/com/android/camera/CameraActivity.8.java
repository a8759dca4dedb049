package com.android.camera;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common_sdk.LogUtil;
import com.tencent.gallery.util.OrientationSmoother;
import com.tencent.ibg.camera.ui.widget.SytlizedFontCheckBox;
import com.tencent.image.ExifUtil;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.watermark.FilePathResolver;
import com.tencent.watermark.WaterMarkManager;
import com.tencent.watermark.WaterMarkResourceManager;
import com.tencent.zebra.logic.cache.CacheManager2;
import com.tencent.zebra.logic.mgr.AppManager;
import com.tencent.zebra.logic.mgr.LaunchTracker;
import com.tencent.zebra.logic.state.LogicManager;
import com.tencent.zebra.ui.camera.GuidePageHelper;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.debug.Logger;
import com.tencent.zebra.util.qqface.QQFaceNode;
import java.io.ByteArrayOutputStream;

public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener {

    public static int bottomBarHeight = 0;
    private static final String TAG = "CameraActivity";

    static Rect previewRect;

    private Bitmap previewBitmap = null, bitmapB = null, faceBitmap = null, bitmapD = null;

    public static WaterMarkScrollerView waterMarkScroller;

    private boolean isFaceDetectEnabled = false;

    CameraModule cameraModule;

    private boolean autoFocusEnabled = true;

    int cameraState;

    public static int cameraMode;

    private IWXAPI wxApi;

    private volatile boolean isResumed;

    private boolean isActivityReady = false;

    private boolean frontCameraAvailable = true;

    private boolean stateFlag;

    private long lastSplashCheckTime;

    private volatile boolean syncFlag = false;

    private ProgressDialog faceDetectDialog;

    private ProgressDialog beautyDialog;

    private float facePicScale = 1.00f;

    private ImageView previewImageView = null;

    private LinearLayout bottomLayout = null;

    private RelativeLayout cameraContainer;

    private SytlizedFontCheckBox fontCheckBox;

    private int cosmeticLevel = 0;

    public int deviceOrientation = 0;

    public int displayOrientation = 0;

    volatile boolean isBusy = false;

    protected boolean isEnabled = true;

    private Context appContext;

    private FrameLayout containerLayout;

    private boolean isDownStrategy;

    private RotateImageView switchRotateView;

    private RotateImageView flashButton;

    public static Vibrator vibrator;

    private static int bottomPadding = 0;

    /**
     * Orientation readings are filtered to 0–44 and 225–359 degrees and forwarded to the handler
     * as message 80005 with the raw angle in arg1.
     */
    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            // While cameraContainer holds any child view, orientation changes are dropped entirely
            // and nothing is posted.
            if (cameraContainer.getChildCount() > 0) {
                return;
            }

            // 80005: orientation-changed message
            if (orientation == ORIENTATION_UNKNOWN) {
                // An unknown orientation removes any queued 80005 messages, so a stale angle is
                // not delivered after the device is laid flat.
                handler.removeMessages(80005);
                return;
            }

            // Readings from 45 to 224 are ignored, so the stored orientation and displayRotation
            // keep their last values.
            if ((orientation >= 0 && orientation < 45) || (orientation >= 225 && orientation < 360)) {

                CameraActivity.this.orientation = OrientationSmoother.roundOrientation(orientation, CameraActivity.this.orientation);
                // With a rounded orientation of 270 and a display rotation of 90, displayRotation
                // becomes (270 + 90) % 360 = 0.
                int displayRotation = (CameraActivity.this.orientation + Util.getDisplayRotation(CameraActivity.this)) % 360;
                if (CameraActivity.this.displayRotation != displayRotation) {
                    CameraActivity.this.displayRotation = displayRotation;
                }

                Message msg = handler.obtainMessage();
                msg.what = 80005;
                msg.arg1 = orientation;
                msg.sendToTarget();
            }
        }
    }

    /**
     * This only dismisses alertDialog when connectivity returns; losing the network does nothing
     * here.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (com.tencent.zebra.util.Util.hasNetworkConnection(appContext)) {

                if (alertDialog != null && alertDialog.isShowing()) {

                    alertDialog.dismiss();
                    alertDialog = null;
                }

            }
        }
    }

    //微信图片分享处理
    private void shareImageToWeChat(String fileName, Bundle bundle) {
        Bitmap bmp = QPUtil.getOrResizeBitmap(fileName, false);
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is always 120x120, so a non-square photo is stretched rather than cropped.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
        bmp.recycle();
        msg.thumbData = compressBitmapToPng(thumbBmp, true);

        //C1 消息
        GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
        //C2 构造一个Resp
        GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
        //C3 将req,res的transaction设置一样
        resp.transaction = req.transaction;
        //C4,C5 填充msg放入resp
        resp.message = msg;
        //C6 调用api接口

        wxApi.sendResp(resp);

        // The activity closes right after sending, so this share flow returns straight to the
        // caller.
        finish();
    }

    /**
     * PNG is lossless, so the quality value 100 is ignored. With needRecycle true the caller's
     * bitmap is unusable after this returns.
     */
    public static byte[] compressBitmapToPng(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are taken before close(); closing a ByteArrayOutputStream has no effect on
        // data already written.
        byte[] result = output.toByteArray();
        Log.d("wechat", "size: " + result.length);
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns from the preview state to live capture. It undoes what changeToPreviewState2 set:
     * mode 1, the face analysis lock, the watermark orientation params and the busy flag.
     */
    public void resumeCameraState() {

        GuidePageHelper.updateGuide(cameraContainer, this, true);
        // Re-arms the single face analysis that the preview job runs while isEnabled is true.
        isEnabled = true;

        setCameraMode(0);
        cosmeticLevel = 0;

        if (cameraModule != null) {
            cameraModule.toggleFaceDetector("beauty".equals(WaterMarkManager.getInstance().getCurrentType()));
            ((PhotoModule) cameraModule).recyclePendingBitmap();
        }

        LogicManager.getInstance().setCaptureState(false, null);

        isResumed = false;

        // 在回看回来后，重新定位
        SosoMapLocation.getInstance().resetFixedLoc();

        LogicManager.getInstance().onCameraResumed();


        Logger.debug("MI", "Read Por Or Lan Param When Show Activity Changed: true");
        WaterMarkResourceManager.getInstance().setReadOrientationParam(true);

        Logger.debug("MI", "Src Orientation: " + deviceOrientation);
        WaterMarkResourceManager.getInstance().setSrcOrientation(deviceOrientation);


        Logger.debug("MI", "View Status With Orientation: " + deviceOrientation);
        WaterMarkResourceManager.getInstance().setViewOrientation(deviceOrientation);

        Logger.debug("MI", "Orientation Status: " + deviceOrientation);
        WaterMarkResourceManager.getInstance().setOrientationStatus(deviceOrientation);

        Logger.debug("MI", "Shot Orientateion: " + 0);
        WaterMarkResourceManager.getInstance().shotOrientation = 0;

        WaterMarkManager.getInstance().refresh();

        // Under the down strategy the camera module is not restarted and no preview UI is reset;
        // control goes to the third-party camera.
        if (isDownStrategy) {
            launchThirdPartyCamera();
        } else {

            if (GlobalConfig.needUpdateCameraRotation()) {
                // The flag is cleared before rotating, so a pending rotation change is applied at
                // most once.
                GlobalConfig.setKeyNeedUpdateCameraRotation(false);
                if (cameraMode != 1 && cameraModule != null) {
                    int degree = 0;
                    if (((PhotoModule) cameraModule).isFrontCamera()) {
                        degree = GlobalConfig.getFrontCameraRotate();
                        Logger.debug(TAG, "changeToCameraState FrontCamera ROTATE Degree = " + degree);
                    } else {
                        degree = GlobalConfig.getBackCameraRotate();
                        Logger.debug(TAG, "changeToCameraState BackCamera ROTATE Degree = " + degree);
                    }

                    cameraModule.rotateCamera(degree);
                }
            }

            if (cameraModule != null) {
                // The full pause/resume sequence restarts the camera module in the same order the
                // activity lifecycle would use.
                cameraModule.onPauseBeforeSuper();
                cameraModule.onPauseAfterSuper();
                cameraModule.onResumeBeforeSuper();
                cameraModule.onResumeAfterSuper();

                ((PhotoModule) cameraModule).hideFocusIndicator();
            }

            // Rotating 0 to 0 and scaling 1 to 1 is an identity animation; starting it replaces
            // any animation still running on previewImageView.
            AnimationSet animatorSet = new AnimationSet(false);
            RotateAnimation ra = new RotateAnimation(0.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animatorSet.addAnimation(ra);
            animatorSet.addAnimation(sa);
            previewImageView.startAnimation(animatorSet);

            showCameraUI();


            isBusy = false;

            releasePreviewData();

            if (waterMarkScroller != null) {
                waterMarkScroller.setVisibility(View.GONE);
                waterMarkScroller.setFocusId(0);//恢复成默认
            }
        }
    }

    // 人脸检测对话框
    public void showFaceDetectingDialog() {
        // Posted to the UI thread so it may be called from any thread. The dialog is created once
        // and reused; if already showing, it is dismissed and shown again.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (faceDetectDialog != null && faceDetectDialog.isShowing()) {
                    faceDetectDialog.dismiss();
                }
                if (faceDetectDialog == null) {
                    faceDetectDialog = new ProgressDialog(CameraActivity.this);
                    faceDetectDialog.setMessage(appContext.getResources().getString(com.tencent.ibg.camera.R.string.face_detecting));
                }

                faceDetectDialog.show();
            }
        });

    }

    public void dismissFaceDetectingDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (faceDetectDialog != null && faceDetectDialog.isShowing()) {
                    faceDetectDialog.dismiss();
                }
            }
        });

    }

    // 美容对话框提示
    public void showBeautyDialog() {

        // Same reuse rule as the face dialog: created lazily, re-shown if already visible.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (beautyDialog != null && beautyDialog.isShowing()) {
                    beautyDialog.dismiss();
                }
                if (beautyDialog == null) {
                    beautyDialog = new ProgressDialog(CameraActivity.this);
                    beautyDialog.setMessage("美容中");
                }
                beautyDialog.show();
            }

        });

    }

    public void dismissBeautyDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (beautyDialog != null && beautyDialog.isShowing()) {

                    beautyDialog.dismiss();
                }

            }
        });

    }


    /**
     * Turns the captured JPEG in WaterMarkManager.pictureData into the on-screen preview and
     * starts face analysis on it. isBusy blocks re-entry and is always cleared in finally.
     */
    public void changeToPreviewState2() {
        long begin_time = System.currentTimeMillis();
        if (isBusy) {
            return;
        }
        isBusy = true;
        setCameraMode(1);
        refreshViewState();

        showOverlay();

        Logger.debug(TAG, "[changeToPreviewState] [1], time cost = " + DateUtils.calcTimeCost(begin_time));

        begin_time = System.currentTimeMillis();
        if (cameraModule != null) {
            cameraModule.toggleFaceDetector(false);
            ((PhotoModule)cameraModule).setFaceNodes((QQFaceNode[])null);
        }
        LogicManager.getInstance().onPreviewEntered();
        Logger.debug(TAG, "[changeToPreviewState] [2], time cost = " + DateUtils.calcTimeCost(begin_time));


        begin_time = System.currentTimeMillis();
        try {
            int degree = 0;
            if (!isDownStrategy) {
                if (((PhotoModule) cameraModule).isFrontCamera()) {
                    degree = GlobalConfig.getCaptureFrontPhotoRotate();
                    Logger.debug(TAG, "[changeToPreviewState] FrontCamera ROTATE Degree = " + degree);
                } else {
                    degree = GlobalConfig.getCaptureBackPhotoRotate();
                    Logger.debug(TAG, "[changeToPreviewState] BackCamera ROTATE Degree = " + degree);
                }
            }

            Logger.debug(TAG, "[changeToPreviewState] [3], time cost = " + DateUtils.calcTimeCost(begin_time));

            begin_time = System.currentTimeMillis();
            // A resumed state forces the extra rotation to 0, overriding the per-camera capture
            // rotation.
            if (isResumed) {
                degree = 0;
            }

            if (WaterMarkManager.getInstance().pictureData != null && WaterMarkManager.getInstance().pictureData.length > 0) {
                Logger.debug(TAG, "[changeToPreviewState] [4], time cost = " + DateUtils.calcTimeCost(begin_time));

                begin_time = System.currentTimeMillis();
                int exifRotation = ExifUtil.getRotation(WaterMarkManager.getInstance().pictureData);
                Logger.debug(TAG, "[changeToPreviewState] [5], time cost = " + DateUtils.calcTimeCost(begin_time));

                begin_time = System.currentTimeMillis();
                Bitmap tempSrcBmp = FilePathResolver.decodeBitmap(WaterMarkManager.getInstance().pictureData, WaterMarkResourceManager.getInstance().cameraWidth, 0, PhoneProperty.instance().isUseSmallPicture());
                Logger.debug(TAG, "[changeToPreviewState] [6], time cost = " + DateUtils.calcTimeCost(begin_time));

                begin_time = System.currentTimeMillis();
                // pictureData is consumed here, so a second call without a new capture skips all
                // bitmap work.
                WaterMarkManager.getInstance().pictureData = null;

                displayOrientation = deviceOrientation;
                if (tempSrcBmp != null) {
                    try {
                        // m0 is the net rotation of the decoded image; device 90 plus EXIF 90
                        // gives 180, and device 270 plus EXIF 180 gives 90.
                        int m0 = (displayOrientation + exifRotation) % 360;
                        float camera_w = WaterMarkResourceManager.getInstance().cameraWidth;
                        float camera_h = WaterMarkResourceManager.getInstance().cameraHeight;
                        float bmp_w = tempSrcBmp.getWidth();
                        float bmp_h = tempSrcBmp.getHeight();
                        Logger.debug(TAG, "[changeToPreviewState] mO = " + m0 + ", camera w = " + camera_w + ", camera h = " + camera_h + ", bmp_w = " + bmp_w + ", bmp_h = " + bmp_h);
                        Bitmap tempToBeResizedBmp = null;
                        // -1 when the image is landscape once m0 is applied, 1 otherwise. For m0
                        // of 90 or 270 the bitmap's own sides are read swapped.
                        int currBottomPadding = bmp_w > bmp_h ? -1 : 1;

                        if (m0 != 0 && m0 != 180) {
                            if (bmp_h > bmp_w) {
                                currBottomPadding = -1;
                            } else {
                                currBottomPadding = 1;
                            }
                        }

                        // The static bottomPadding starts at 0 and takes the first picture's
                        // shape; the cache is cleared only when a later picture flips between -1
                        // and 1.
                        if (bottomPadding == 0)
                            bottomPadding = currBottomPadding;

                        if (bottomPadding != currBottomPadding) {
                            bottomPadding = currBottomPadding;
                            CacheManager2.getInstance().getCache().clear();
                        }

                        Logger.debug(TAG, "[changeToPreviewState] [7], time cost = " + DateUtils.calcTimeCost(begin_time));

                        begin_time = System.currentTimeMillis();
                        if (m0 != 0) {
                            int MY_CAMERA_WIDTH = 0;
                            int MY_CAMERA_HEIGHT = 0;
                            // Inside this branch only m0 == 180 keeps the camera size; 90 and 270
                            // swap it, so a 1280x720 camera gives 720x1280.
                            if (m0 == 0 || m0 == 180) {
                                MY_CAMERA_WIDTH = (int) camera_w;
                                MY_CAMERA_HEIGHT = (int) camera_h;
                            } else {
                                MY_CAMERA_WIDTH = (int) camera_h;
                                MY_CAMERA_HEIGHT = (int) camera_w;
                            }
                            if (bmp_w < bmp_h) {
                                Logger.debug(TAG, "changeToPreviewState(), m0 is none-zero, bmp_w < bmp_h");
                                // A portrait bitmap at display orientation 90 is treated as
                                // orientation 0 for the watermark values written after this block.
                                if (displayOrientation == 90) {
                                    displayOrientation = 0;
                                }
                                tempToBeResizedBmp = FilePathResolver.resizeBitmap(tempSrcBmp, MY_CAMERA_HEIGHT, MY_CAMERA_WIDTH);
                                if (tempToBeResizedBmp != null && !isDownStrategy) {
                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(degree);
                                    previewBitmap = FilePathResolver.createBitmap(tempToBeResizedBmp, 0, 0, tempToBeResizedBmp.getWidth(), tempToBeResizedBmp.getHeight(), matrix);
                                } else {
                                    previewBitmap = tempToBeResizedBmp;
                                }

                                previewImageView.setImageBitmap(previewBitmap);

                                checkPreviewImageRotation2();
                            } else {
                                Logger.debug(TAG, "changeToPreviewState(), m0 is none-zero, bmp_w >= bmp_h");
                                tempToBeResizedBmp = FilePathResolver.resizeBitmap(tempSrcBmp, MY_CAMERA_WIDTH, MY_CAMERA_HEIGHT);
                                if (tempToBeResizedBmp != null) {
                                    Matrix matrix = new Matrix();
                                    // The landscape bitmap gets a quarter turn on top of the
                                    // capture rotation; under the down strategy only that quarter
                                    // turn is used.
                                    matrix.setRotate(!isDownStrategy ? (degree + 90) : 90);
                                    previewBitmap = FilePathResolver.createBitmap(tempToBeResizedBmp, 0, 0, tempToBeResizedBmp.getWidth(), tempToBeResizedBmp.getHeight(), matrix);
                                }
                                previewImageView.setImageBitmap(previewBitmap);
                            }

                        } else {
                            if (bmp_w > bmp_h) {
                                Logger.debug(TAG, "changeToPreviewState(), m0 is zero, bmp_w > bmp_h");
                                tempToBeResizedBmp = FilePathResolver.resizeBitmap(tempSrcBmp, (int) camera_h, (int) camera_w);
                                if (tempToBeResizedBmp == null) {
                                    previewBitmap = null;
                                } else {
                                    // degree 0 gives displayOrientation 90 and rotateDegree 90;
                                    // degree 180 gives 90 and 270; degree 90 gives 0 and 90.
                                    displayOrientation = (degree + 90) % 180;
                                    int rotateDegree = degree <= 90 ? 90 : 270;
                                    Logger.debug(TAG, "changeToPreviewState(), addDegree:" + degree + " mShotOrientation:" + displayOrientation + " rotateDegree:" + rotateDegree + " mIsDownStrategy:" + isDownStrategy);

                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(!isDownStrategy ? rotateDegree : 90);
                                    previewBitmap = FilePathResolver.createBitmap(tempToBeResizedBmp, 0, 0, tempToBeResizedBmp.getWidth(), tempToBeResizedBmp.getHeight(), matrix);

                                    previewImageView.setImageBitmap(previewBitmap);
                                    checkPreviewImageRotation2();
                                }
                            } else {
                                Logger.debug(TAG, "changeToPreviewState(), m0 is zero, bmp_w <= bmp_h");
                                tempToBeResizedBmp = FilePathResolver.resizeBitmap(tempSrcBmp, (int) camera_w, (int) camera_h);
                                if (tempToBeResizedBmp != null && !isDownStrategy) {
                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(degree);
                                    previewBitmap = FilePathResolver.createBitmap(tempToBeResizedBmp, 0, 0, tempToBeResizedBmp.getWidth(), tempToBeResizedBmp.getHeight(), matrix);
                                } else {
                                    previewBitmap = tempToBeResizedBmp;
                                }
                                previewImageView.setImageBitmap(previewBitmap);
                            }
                        }

                        Logger.debug(TAG, "changeToPreviewState(), resize before: w = " + tempSrcBmp.getWidth() + ", h = " + tempSrcBmp.getHeight() + ", after: w = " + tempToBeResizedBmp.getWidth() + ", h = " + tempToBeResizedBmp.getHeight());

                        Logger.debug(TAG, "changeToPreviewState(), [8], time cost = " + DateUtils.calcTimeCost(begin_time));

                        begin_time = System.currentTimeMillis();
                        final Bitmap faceSource = tempToBeResizedBmp;
                        final int addDegreeCopy = degree;
                        final int exifRotationCopy = exifRotation;
                        // Runs on the module's job thread, so faceSource may be recycled by then;
                        // the isRecycled check skips analysis in that case.
                        Runnable faceRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Bitmap tempSrc = null;
                                if (!TextUtils.isEmpty(Build.MODEL)) {
                                    tempSrc = faceSource;
                                } else {
                                    tempSrc = faceSource;
                                }
                                if (tempSrc != null && !tempSrc.isRecycled() && cameraModule != null) {
                                    int degree = exifRotationCopy + addDegreeCopy;
                                    int width = tempSrc.getWidth();
                                    int height = tempSrc.getHeight();
                                    // The shrink factor is whichever side overshoots its limit
                                    // more. With limits 640 and 360, a 1280x720 source gets scale
                                    // 2 and becomes 640x360.
                                    float scale = Math.max((float) (Math.max(width, height) / WaterMarkResourceManager.getInstance().faceMaxLongSide),
                                        (float) (Math.min(width, height) / WaterMarkResourceManager.getInstance().faceMaxShortSide));
                                    int w = (int) (tempSrc.getWidth() / scale);
                                    int h = (int) (tempSrc.getHeight() / scale);

                                    Logger.debug(TAG, "MSG_FACE_ANALYSIS, scale = " + scale
                                        + ", tempToBeResizedBmp width = " + tempSrc.getWidth()
                                        + ", tempToBeResizedBmp height = "
                                        + tempSrc.getHeight() + ", scale width = " + w
                                        + ", scale height = " + h);

                                    // With faceDetectSize 180 and a 640x360 face image,
                                    // facePicScale is 180 / 360 = 0.5.
                                    facePicScale = (float) WaterMarkResourceManager.getInstance().faceDetectSize
                                        / (w < h ? w : h);
                                    Logger.debug(TAG, "MSG_FACE_ANALYSIS, facePicScale = " + facePicScale);

                                    Bitmap tempToBeResizedBmp = null;
                                    // At scale 1 the source is rotated directly without a resize.
                                    if (scale != 1.0f) {
                                        tempToBeResizedBmp = FilePathResolver.resizeBitmap(tempSrc, w, h);
                                    } else
                                        tempToBeResizedBmp = tempSrc;
                                    faceBitmap = FilePathResolver.rotateBitmap(tempToBeResizedBmp, degree);
                                    // Only the first job after resumeCameraState reaches
                                    // faceAnalysis; later jobs still build faceBitmap but do not
                                    // analyse it.
                                    if (isEnabled) {
                                        cameraModule.faceAnalysis(faceBitmap, facePicScale);
                                        isEnabled = false;
                                    }
                                }
                            }
                        };
                        ((PhotoModule) cameraModule).postToJobThread(faceRunnable);


                        Logger.debug(TAG, "changeToPreviewState(), [9], time cost = " + DateUtils.calcTimeCost(begin_time));

                        begin_time = System.currentTimeMillis();

                        // The decoded source is recycled here; the face job reads faceSource
                        // instead.
                        if (tempSrcBmp != null) {
                            tempSrcBmp.recycle();
                            CacheManager2.getInstance().release();
                        }
                    } catch (OutOfMemoryError e) {
                        LogUtil.e(TAG, "changeToPreviewState(), oom exception ", e);
                    }
                }
            }

            WaterMarkManager.getInstance().refresh();
            WaterMarkResourceManager.getInstance().setReadOrientationParam(false);
            WaterMarkResourceManager.getInstance().deviceOrientation = deviceOrientation;
            // Both the display orientation and degree are multiples of 90 here, so the result is 0
            // or 90; display 90 with degree 180 gives 270 % 180 = 90.
            WaterMarkResourceManager.getInstance().shotOrientation = (displayOrientation + degree) % 180;
            WaterMarkResourceManager.getInstance().setSrcOrientation((displayOrientation + degree) % 180);
            AppManager.getInstance().onPreviewReady();

            Logger.debug(TAG, "changeToPreviewState(), [10], time cost = " + DateUtils.calcTimeCost(begin_time));

            begin_time = System.currentTimeMillis();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared on every path, including exceptions, so a failed preview does not block the
            // next call.
            isBusy = false;

            if (PreferenceUtil.getDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_imagefilter)) {
                showImageFilterGuide();
            }

            // open the shutter signal
            ((PhotoModule) cameraModule).getShutterSignal().open();
            ((PhotoModule) cameraModule).setPhotoInProgress(false);

            Logger.debug(TAG, "changeToPreviewState(), [7], totalTakePhotoTime = " + (System.currentTimeMillis() - LaunchTracker.getInstance().getStartTime("total_photo_time").longValue()));
            LaunchTracker.getInstance().markEnd("pic_show_time");//拍照显示时间统计
            LaunchTracker.getInstance().markEnd("total_photo_time");//全部流程结束时间统计


        }
    }

}
