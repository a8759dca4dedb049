package com.android.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.CameraProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.android.camera.ui.FocusRenderer;
import com.android.camera.ui.PreviewSurfaceView;
import com.android.camera.ui.RenderOverlay;
import com.android.camera.ui.ZoomRenderer;
import com.android.camera_sdk.CameraHardwareException;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.CameraManager;
import com.android.camera_sdk.PhotoModuleRender;
import com.tencent.camera.BottomBarWrap;
import com.tencent.camera.CameraConfig;
import com.tencent.camera.CameraEventListener;
import com.tencent.camera.RoundProgressBar;
import com.tencent.camera.Setting;
import com.tencent.camera.SoundUtil;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common.AppUtils;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.gallery.util.GalleryPaths;
import com.tencent.ibg.camera.R;
import com.android.camera_sdk.Exif;
import com.tencent.common.CommonUtils;
import com.tencent.utils.ExifUtils;
import com.tencent.utils.SquarePhotoSaver;
import com.tencent.watermark.PixDpUtil;
import com.tencent.watermark.TraceLog;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.watermark.utils.WatermarkXMLUtils;
import com.tencent.zebra.foundation.widget.FaceDetectorView;
import com.tencent.zebra.ui.camera.AnimationGuide;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.mgr.TimeCostRecorder;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.util.qqface.QQFaceInfo;
import com.tencent.zebra.util.qqface.QQFaceNode;
import com.valtetor.filter.BaseFilterTool;
import com.valtetor.filter.FilterManager;
import com.valtetor.filter.GLSLRender;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Abstract camera module that implements the preview, sensor, surface, gesture, shutter, focus and
 * render callbacks in one object, so each listener registration below passes this instance.
 * Subclasses supply the preview UI, resource release, the layout to inflate and UI visibility.
 */
@TargetApi(9)
public abstract class PhotoModule
        implements Camera.PreviewCallback, SensorEventListener, SurfaceHolder.Callback, View.OnClickListener,
        CameraModule, CameraPreference.OnPreferenceChangedListener, FocusOverlayManager.Listener,
        LocationManager.Listener, PreviewFrameLayout.OnSizeChangedListener,
        PreviewGestures.Listener, ShutterButton.OnShutterButtonListener,
        CameraManager.StartPreviewCallback, PhotoModuleRender.PhotoModuleRenderListener,
        RoundProgressBar.OnProgressListener, CameraEventListener.CameraEventCallback
{

    /**
     * Rewritten by every isFrontCamera() call to whether cameraId2 is the front camera, so it
     * reflects the last such call and is shared by all instances.
     */
    public static boolean debugEnabled = false;

    /**
     * takeBurstShot allows at most 50 shots per burst; the call after the fiftieth clears
     * burstMode instead of shooting.
     */
    static int maxBurstCount = 50;

    /**
     * The three flash choices handed to activity.initFlashModeView by setupFlashMode.
     */
    @SuppressLint("InlinedApi")
    static String[] flashModes = new String[] { Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_OFF };

    /**
     * onSensorChanged needs stableCounter to exceed 4, that is five consecutive still samples
     * after motion, before it reports the device as stable.
     */
    private static int maxStableCount = 4;

    /**
     * Used by onSensorChanged as the minimum gap between handled sensor samples; sensor timestamps
     * are in nanoseconds, so 50000000 means 50 ms.
     */
    private static long minStorageSpace = 50000000L;

    /**
     * Static, so it is shared by all instances; computed in init and updateAutoFocus, and decides
     * whether onResumeAfterSuper registers the accelerometer listener.
     */
    private static boolean autoFocusEnabled = false;

    /**
     * Degrees the preview is turned on screen, computed in setDisplayOrientation and passed to
     * focusManager.
     */
    int displayOrientation;

    /**
     * Set at the end of initializeFirstTime; until then taps, keys and focus-area updates are
     * ignored and resume goes through message 2.
     */
    protected boolean firstTimeInitialized;

    /**
     * True when the activity was started with an IMAGE_CAPTURE action; such runs return a picture
     * to the caller instead of staying in preview after a shot.
     */
    boolean imageCaptureIntent;

    boolean cameraReady;

    private int frameCount;

    /**
     * Capture timings in milliseconds: autoFocusTime spans autoFocus() to its callback,
     * lastShotTime spans isSnapshot to the shutter callback, and the next three split the time
     * from shutter to the end of JpegCallback.
     */
    public long autoFocusTime;

    public long lastShotTime;

    public long shutterToPictureDisplayedTime;

    public long pictureDisplayedToJpegCallbackTime;

    public long jpegCallbackFinishTime;

    public long captureStartTime;

    /**
     * Created lazily by initFocusManager, usually on the camera open thread, and used by almost
     * every focus and capture path, which assume it exists once the camera is open.
     */
    FocusOverlayManager focusManager;

    /**
     * Non-null while a camera open is in progress; message 10, message 11, message 12 and
     * waitForCameraOpenThread clear it, and surfaceChanged waits for that before touching the
     * camera.
     */
    CameraOpenThread cameraOpenThread;

    /**
     * Started in init and quit in onDestroy; its handler receives message 0 for preview frames, 1
     * for face analysis and 2 for face cosmetics.
     */
    FaceDetectThread faceDetectThread;

    /**
     * Created once in setupOverlays; receives touches forwarded by dispatchTouchEvent and reports
     * taps back through onSingleTapUp.
     */
    PreviewGestures previewGestures;

    /**
     * Renderer that performs snapshots; takeBurstShot and setFilterEnabled skip their work while
     * it is null.
     */
    PhotoModuleRender photoModuleRender;

    /**
     * Filter given to photoModuleRender; setFilterEnabled swaps between FilterManager.default_tool
     * and FilterManager.lensFilter.
     */
    BaseFilterTool filterTool;

    /**
     * Holds the extra rotation in degrees set by rotateCamera; isSnapshot adds it to the JPEG
     * rotation of each shot.
     */
    int focusMode;

    CameraActivity activity;

    private Uri outputUri;

    private View blockerView;

    /**
     * Bitmap save queue; created in initializeFirstTime and resumeCamera, shut down and cleared in
     * onPauseAfterSuper, so saves must only be queued while the module is resumed.
     */
    private PreviewThread filterThread;

    /**
     * Runs square-photo saving and full-size JPEG writes in posting order; nulled in onDestroy,
     * after which postToJobThread drops jobs.
     */
    private JobThread jobThread;

    /**
     * Reserves a media store row for each capture; created with filterThread and quit with it on
     * pause.
     */
    private ImageSaveThread saveThread;

    private int displayRotation;

    /**
     * Rotation written into the camera parameters for the current shot; getJpegRotation's value
     * plus the focusMode offset, taken modulo 360.
     */
    private int jpegRotation;

    ContentResolver contentResolver;

    private long autoFocusStartTime;

    private long shutterCallbackTime;

    private long postViewCallbackTime;

    private long rawCallbackTime;

    private byte[] pendingData;

    private FocusRenderer focusRenderer;

    private ZoomRenderer zoomRenderer;

    /**
     * Scene mode chosen in updateCameraParametersPreference; "hdr" changes the order of texture
     * rotation in isSnapshot and the controls hidden and restored around a shot.
     */
    private String sceneMode;

    /**
     * Preview size turned upright: previewWidth holds the camera preview height and previewHeight
     * its width, so a 1280x720 preview gives 720 and 1280.
     */
    int previewWidth;

    int previewHeight;

    private boolean focusAreaSupported;

    private boolean meteringAreaSupported;

    /**
     * Zoom index last chosen on the zoom renderer; applyZoom copies it into the parameters when
     * zoom is supported.
     */
    private int mZoomValue;

    private int maxZoom;

    /**
     * Zoom ratio table read from the parameters in setupZoom.
     */
    private List<Integer> zoomRatios;

    private boolean aeLockSupported;

    private boolean awbLockSupported;

    private boolean continuousFocusSupported;

    private ContentProviderClient clientProvider;

    private ShutterButton shutterButton;

    private float aspectRatio;

    private FaceDetectorView faceDetectorView;

    View rootView;

    private boolean quickCapture;

    private PhotoModuleViewManager viewManager;

    private double accelerationDelta;

    private SensorManager sensorManager;

    /**
     * Single preview callback buffer sized in startPreview for one preview frame and handed back
     * to the camera in each onPreviewFrame.
     */
    private byte[] jpegBuffer;

    /**
     * Reused ARGB bitmap of the preview size that the face thread converts each frame into;
     * recreated only when the preview size changes.
     */
    private Bitmap thumbnail;

    /**
     * Path of the square photo written by the saveSquare job; saveJpeg copies EXIF from it for
     * front-camera shots.
     */
    private String photoPath;

    /**
     * Face-analysis message held back by faceAnalysis until resendPendingMessage sends it or
     * recyclePendingBitmap frees its bitmap.
     */
    private Message pendingFaceMessage;

    /**
     * Open camera, written by the open thread and by switchCamera and set to null by
     * releaseCamera; most camera calls check it first.
     */
    CameraManager.CameraProxy cameraProxy;

    /**
     * Id of the camera in use; switchCamera copies pendingSwitchCameraId into it before opening.
     */
    int cameraId2;

    /**
     * Working parameters edited by the apply methods and pushed to the camera by
     * applyCameraParameters; updateCameraParametersPreference may replace it with a fresh read
     * from the camera.
     */
    Camera.Parameters cameraParameters;

    /**
     * Set on pause and cleared on resume; callbacks that arrive while it is true return without
     * touching the camera.
     */
    boolean paused;

    /**
     * Snapshot of the parameters read in initializeCapabilities; used for capability checks and
     * passed to focusManager, separate from the working cameraParameters.
     */
    Camera.Parameters cameraParameters2;

    /**
     * In init it turns off autoFocusEnabled; in message 27 the focus area display changes only
     * while it is true.
     */
    protected boolean cameraBusy;

    ComboPreferences preferences;

    protected PreviewFrameLayout previewFrame;

    PreviewSurfaceView mPreviewSurface;

    /**
     * Written on the UI thread by the surface callbacks and read by message 10 to attach the
     * preview display.
     */
    volatile SurfaceHolder surfaceHolder;

    RenderOverlay renderOverlay;

    int screenWidth;

    int screenHeight;

    /**
     * Reset to -1 on pause; refreshSettings fills it with the back camera id when the front camera
     * is active.
     */
    protected int backCameraId = -1;

    /**
     * Device orientation in degrees from onOrientationChanged, read when computing JPEG rotation
     * and by the face thread.
     */
    private int orientation = 0;

    /**
     * Orientation saved by isSnapshot, so JpegCallback rotates the image for the pose at the
     * shutter even if the device turns afterwards.
     */
    private int captureOrientation = 0;

    /**
     * Last compensated orientation before the 180-to-0 and 90-to-270 mapping; the face thread uses
     * it to turn face boxes for landscape.
     */
    private int lastOrientation = 0;

    /**
     * Tappable preview area for onSingleTapUp, computed once while needUpdatePreviewRect is true.
     */
    Rect previewRect = new Rect();

    /**
     * Set back to true after each shot and on each preview size change.
     */
    boolean canSnap = true;

    /**
     * When this and mMeteringAvailable are both true, focus mode is forced to "auto" and touch
     * focus is not reset on restartPreview.
     */
    boolean mFocusAvailable = false;

    boolean mMeteringAvailable = false;

    /**
     * Counts camera error callbacks for this module; errorCallback uses it to decide between
     * reopening and giving up.
     */
    int errorCount = 0;

    // Retries the camera twice before reporting that it does not respond.
    Camera.ErrorCallback errorCallback = new Camera.ErrorCallback()
    {
        // Trace: the first and second errors with a code other than 100 call switchCamera, which
        // reopens cameraId2 when no switch is pending; a third error, or code 100 at any time,
        // sends message 31, which finishes the activity with result 102.
        @Override
        public void onError(int error, Camera camera)
        {
            Log.e("TencentModule", "Got camera error callback. error=" + error);
            errorCount++;
            if (errorCount <= 2 && error != 100)
            {
                switchCamera();
            }
            else
            {
                mainHandler.sendEmptyMessage(31);
            }
        }
    };

    /**
     * True from startPreviewEnd until stopPreview; onDeviceStable starts autofocus only while it
     * is set.
     */
    public boolean allowCapture = false;

    /**
     * Consumed by the first startPreviewEnd: that call schedules autofocus after 3000 ms, later
     * calls after 2000 ms.
     */
    public boolean enabled = true;

    /**
     * Capture state set through setCameraState: 0 when preview is stopped or the camera released,
     * 1 when idle in preview, 2 during autofocus, 3 after takePicture is issued, 4 while a texture
     * copy precedes a camera switch.
     */
    protected int cameraState = 0;

    private final ShutterListener shutterListener = new ShutterListener();

    private final PostViewPictureCallback postViewCallback = new PostViewPictureCallback();

    private final RawPictureCallback rawCallback = new RawPictureCallback();

    private final AutoFocusResultCallback autoFocusCallback = new AutoFocusResultCallback();

    /**
     * Typed as Object and null unless the move callback is available; updateAutoFocusCallback,
     * which casts it, runs only when that flag holds.
     */
    private final Object autoFocusMoveCallback = ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK ? new AutoFocusMoveListener()
            : null;

    /**
     * Handler created without a looper argument, so it runs on the looper of the thread that
     * constructs the module; background threads post their results here.
     */
    public final Handler mainHandler = new MainHandler();

    /**
     * The camera open thread blocks on this after opening; init and initCameraThread open it, and
     * a ConditionVariable stays open until close() is called.
     */
    ConditionVariable cameraOpenedCondition = new ConditionVariable();

    /**
     * While true, touches go straight to the activity and each snapshot result triggers the next
     * burst shot.
     */
    private boolean burstMode = false;

    int burstCount = 0;

    /**
     * Set after a burst shot and cleared when the shutter focus is released; onShutterButtonClick
     * refuses to shoot while it is true.
     */
    boolean isPreviewing = false;

    /**
     * Set to false in init; with surface textures the native screen aspect ratio is set
     * regardless.
     */
    protected boolean hasPreview = true;

    /**
     * Timestamp in nanoseconds of the last sensor sample that passed the 50 ms gap.
     */
    private long lastSensorTime = 0L;

    private float lastX = 0.0F;

    private float lastY = 0.0F;

    private float lastZ = 0.0F;

    /**
     * Consecutive still samples counted since the device last moved.
     */
    private int stableCounter = 0;

    /**
     * Whether the device is currently treated as still; starts true so the first motion calls
     * onMotionDetected.
     */
    private boolean isStable = true;

    /**
     * True while this module is registered as a sensor listener; registerSensors and
     * releaseHandlers check it so registration is not repeated.
     */
    private boolean orientationLocked = false;

    /**
     * Cleared by gesture callbacks; when set at gesture end, the guide animation is stopped and
     * hidden.
     */
    private boolean bottomBarShown = false;

    /**
     * Closed at the shutter callback and opened when a capture ends, fails or is refused, so a
     * waiter on getShutterSignal resumes after every outcome.
     */
    private ConditionVariable captureDone = new ConditionVariable();

    /**
     * Volatile because the shutter callback, capture paths and other threads read and write it.
     */
    private volatile boolean photoInProgress = false;

    /**
     * Toggled by toggleFaceDetector; onPreviewFrame only posts frames for detection while it is
     * true.
     */
    protected boolean faceDetectEnabled = false;
    /**
     * Time in ms of the last completed detection; onPreviewFrame skips frames for 80 ms after it.
     */
    static long lastFaceDetectTime = 0;

    /**
     * Set when a shot is refused because a focus-then-snap or capture is already running; while
     * set, startPreview keeps the current autofocus and AE/AWB lock.
     */
    private boolean mContinuousFocusStarted = false;

    /**
     * Time the JPEG callback began; start of the jpegCallbackFinishTime measurement.
     */
    private long frameCaptureTime;

    /**
     * Parameter groups waiting to be applied; requestParameterUpdate merges bits here until the
     * camera can take them.
     */
    private int pendingFlags;

    /**
     * Set by messages 12 and 11; once either is true, onResumeAfterSuper stops after sensor
     * registration and does not reopen the camera.
     */
    private boolean cameraDisabled;

    private boolean cannotConnectCamera;

    private int mPreviewDisplayWidth;

    /**
     * Reset to 0 with focusAreaHeight in updateCameraParametersPreference and passed with it to
     * focusManager.onSingleTapUp.
     */
    int cropHeight;

    private boolean fullScreenVisible = false;
    int mPreviewDisplayHeight;
    int focusAreaHeight;
    private float screenRatio;
    /**
     * Set by skipNextTap; the next tap that would focus is consumed instead and the flag cleared.
     */
    private boolean mSkipNextTap; // The frame that includes the previews.
    int cameraDisplayOrientation;
    /**
     * Makes onSingleTapUp compute previewRect on the first tap only.
     */
    boolean needUpdatePreviewRect = true;
    /**
     * Read from the "fromWXReq" intent extra; when true a capture intent still saves the bitmap
     * and does not return it directly.
     */
    boolean fromWxRequest;
    String transaction;
    int focusAreaWidth;
    /**
     * Requested output size from the "PicWidth" and "PicHeight" extras; picRatio stays 0 unless
     * both are non-zero, and storeImage2 resizes only when it is non-zero.
     */
    private int picHeight;
    private int picWidth;
    private float picRatio;
    /**
     * Camera id waiting for switchCamera, or -1 when no switch is pending; requestSwitchCamera
     * ignores requests while one is pending.
     */
    protected int pendingSwitchCameraId = -1;
    int cameraSetting = 0;

    private static final String TAG = "TencentModule";

    /*
     * message for activity
     */
    protected static final int MSG_SAVE_PICTURE = 0X1e;

    /*
     * message for thread to handle
     */
    private static final int MSG_JOB_PHOTO_SAVE_JPEG = 0X00;

    /**
     * Start time of the display-rotation polling that message 5 runs for 5 seconds after preview
     * starts.
     */
    private long pollStartTime;

    /**
     * Passes the list flip state to the gesture handler; ignored until setupOverlays has created
     * it.
     */
    public void setFaceMode(boolean isListFlip)
    {
        Log.d("PhotoModule", "PhotoModule SetGesturesFlipStatus isflip = " + isListFlip);

        if (previewGestures != null)
        {
            previewGestures.isFlip = isListFlip;
        }
    }

    /**
     * Order matters: the open thread starts early but blocks until cameraOpenedCondition is opened
     * after the views exist, and preferences are bound to cameraId2 before local preferences are
     * upgraded.
     */
    @Override
    public void init(CameraActivity activity, View root, boolean reuse)
    {
        if (!PhoneProperty.instance().isCloseFrontFilter())
        {
        }
        hasPreview = false;

        this.activity = activity;

        Setting.mContext = activity.getApplicationContext();

        rootView = root;

        faceDetectorView = new FaceDetectorView(activity);

        preferences = new ComboPreferences(this.activity);
        CameraSettings.upgradeGlobalPreferences(this.activity, preferences.getGlobal());

        cameraId2 = getPreferredCameraId(preferences);

        contentResolver = this.activity.getContentResolver();

        // Runs concurrently with the rest of init; it opens the camera, then waits on
        // cameraOpenedCondition before touching focus or layout state.
        cameraOpenThread = new CameraOpenThread();
        cameraOpenThread.start();

        faceDetectThread = new FaceDetectThread();
        faceDetectThread.start();

        jobThread = new JobThread();

        // Initialises the filter set before the default filter is read from it.
        FilterManager.Initialize();
        filterTool = FilterManager.default_tool;

        // getCaptureMode returns the layout resource that is inflated into the root view.
        this.activity.getLayoutInflater().inflate(getCaptureMode(), (ViewGroup) rootView);

        imageCaptureIntent = isImageCaptureIntent();

        // The screen nail is reused when the module is re-created and created otherwise;
        // capture-intent runs pass false.
        if (ApiHelper.HAS_SURFACE_TEXTURE)
        {
            if (reuse)
            {
                this.activity.reuseCameraScreenNail(!imageCaptureIntent);
            }
            else
            {
                this.activity.createCameraScreenNail(!imageCaptureIntent);
            }
        }

        // Preferences are bound to the chosen camera id before its local preferences are upgraded.
        preferences.setLocalId(this.activity, cameraId2);
        CameraSettings.upgradeLocalPreferences(preferences.getLocal());

        // Exposure compensation is reset to "0" on every init, so a previous session's value does
        // not carry over.
        resetExposure();

        initPreviewFrame();

        viewManager = new PhotoModuleViewManager(this.activity, this, rootView, null);

        // Releases the open thread, which may already be waiting after opening the camera.
        cameraOpenedCondition.open();

        initBlockerView();

        quickCapture = this.activity.getIntent()
                .getBooleanExtra("android.intent.extra.quickCapture", false);

        CameraConfig.launchSource = this.activity.getLaunchSource();

        // Uses the non-short-circuit &, so all three terms are evaluated; autofocus needs the
        // setting on, device support and cameraBusy false.
        autoFocusEnabled = (Boolean) CameraConfig.getInstance().get(CameraConfig.KEY_AUTO_FOCUS)
                & PhoneProperty.instance().isSupportAutoFocus()
                & !cameraBusy;
    }

    /**
     * Chooses where a capture-intent picture goes: the caller's EXTRA_OUTPUT when given, otherwise
     * a new media store row named from the current time.
     */
    private void createOutputUri()
    {
        Bundle myExtras = activity.getIntent().getExtras();
        if (myExtras != null)
        {
            outputUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (outputUri == null)
            {
                // No output given: create a media store entry for the picture
                final long dateTaken = System.currentTimeMillis();
                String filename = Util.createJpegName(dateTaken) + ".jpg";
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.TITLE, filename);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                // Media store date columns take seconds while DATE_TAKEN takes milliseconds, hence
                // the division by 1000.
                values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / 1000);
                // The media store of Android 10 and later places the row itself and refuses a path.
                if (Build.VERSION.SDK_INT < 29) {
                    values.put(MediaStore.Images.Media.DATA,
                            GalleryPaths.cameraDirectory + "/" + filename);
                }
                // Inserting returns the row's content URI, which saveImage later opens for
                // writing.
                outputUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            myExtras.getString("crop");
        }
        else
        {
            // No extras: create a media store entry for the picture
            final long dateTaken = System.currentTimeMillis();
            String filename = Util.createJpegName(dateTaken) + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, filename);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / 1000);
            if (Build.VERSION.SDK_INT < 29) {
                values.put(MediaStore.Images.Media.DATA,
                        GalleryPaths.cameraDirectory + "/" + filename);
            }
            outputUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Starts a burst: the counter resets, the first shot is taken now, and each snapshot result
     * (onSnapBitmap, message 14) takes the next until maxBurstCount.
     */
    void enterBurstMode()
    {
        burstCount = 0;
        burstMode = true;
        takeBurstShot();

        if (activity.getFlashModeView() != null)
        {
            activity.getFlashModeView().setEnabled(false);
        }
    }

    /**
     * Ends a burst and enables the flash control that enterBurstMode disabled.
     */
    void leaveBurstMode()
    {
        burstCount = 0;
        burstMode = false;

        if (activity.getFlashModeView() != null)
        {
            activity.getFlashModeView().setEnabled(true);
        }
    }

    public boolean isBurstMode()
    {
        return burstMode;
    }

    /**
     * Takes one burst shot while under the limit. Trace: with burstCount 49 a shot runs and the
     * count becomes 50; the next call fails the check and clears burstMode.
     */
    void takeBurstShot()
    {
        if (burstMode && (burstCount < maxBurstCount))
        {
            burstCount++;
            if (photoModuleRender != null)
            {
                if (ApiHelper.HAS_SURFACE_TEXTURE)
                {
                    ((CameraScreenNail) activity.screenNail).setSnapshotMode(true);
                }
                photoModuleRender.snapShot();
                SoundUtil.instance(activity).playResSound(com.tencent.ibg.camera.R.raw.fastshutter2);
                isPreviewing = true;
            }
        }
        else
        {
            burstMode = false;
        }
    }

    private void refreshSettings()
    {
        CameraConfig.getInstance().reload();
        filterTool = FilterManager.default_tool;

        setRecordingEnabled(((Boolean) CameraConfig.getInstance().get(CameraConfig.KEY_RECORDING)).booleanValue());

        if (cameraId2 == CameraHolder.instance().getFrontCameraId())
        {
            backCameraId = CameraHolder.instance().getBackCameraId();
        }

        // switchCamera reopens the camera with the reloaded configuration.
        switchCamera();

        viewManager.refreshViews();

        applyFrontFilter(!((Boolean) CameraConfig.getInstance().get(CameraConfig.KEY_FRONT_FILTER_DISABLED)).booleanValue());
    }

    /**
     * Turns location recording on once, for devices with a back camera, when the preference has
     * never been set.
     */
    private void recordLocationIfEnabled()
    {
        if (RecordLocationPreference.isRecordLocationSet(preferences))
        {
            return;
        }

        if (CameraHolder.instance().getBackCameraId() == -1)
            return;

        saveRecordLocation("on");
    }

    /**
     * Stores the location preference and then runs resumeCamera, which re-reads it and recreates
     * the filter and save threads.
     */
    private void saveRecordLocation(String value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pref_camera_recordlocation_key", value);
        CameraSettings.applyEditor(editor);

        resumeCamera();
    }

    /**
     * Hooks the renderers, face view and gesture targets into the current render overlay;
     * onConfigurationChanged calls it again after the layout is rebuilt.
     */
    private void attachRenderers()
    {
        if (focusRenderer != null)
        {
            renderOverlay.addRenderer(focusRenderer);
            focusManager.setFocusRenderer(focusRenderer);
        }
        if (zoomRenderer != null)
        {
            renderOverlay.addRenderer(zoomRenderer);
        }
        if (faceDetectorView != null)
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            // A view can have only one parent, so the face view is detached from the old overlay
            // before it is added to the current one.
            if (faceDetectorView.getParent() != null)
            {
                ((ViewGroup) faceDetectorView.getParent()).removeView(faceDetectorView);
            }
            renderOverlay.addView(faceDetectorView, params);
        }
        // Touch targets are cleared first so a rebuilt layout does not leave stale views
        // registered.
        if (previewGestures != null)
        {
            previewGestures.clearViews();

            previewGestures.setOverlay(renderOverlay);
            previewGestures.addTouchView(blockerView);
        }

        renderOverlay.requestLayout();
    }

    /**
     * Runs on the main thread from message 9 after the camera opens; renderers and gestures are
     * created only once and reused on later opens.
     */
    void setupOverlays()
    {
        if (zoomRenderer == null)
        {
            zoomRenderer = new ZoomRenderer(activity);
        }
        if (focusRenderer == null)
        {
            focusRenderer = new FocusRenderer(activity);
            // setShowCenter takes the size of the viewport and centres on it; setFocus takes the
            // point itself.
            focusRenderer.setShowCenter(
                    WatermarkShow.getInstance().Camera_viewport_w,
                    WatermarkShow.getInstance().Camera_viewport_h);
            focusRenderer.setFocus(
                    WatermarkShow.getInstance().Camera_viewport_w / 2,
                    WatermarkShow.getInstance().Camera_viewport_h / 2);
        }
        // Needs zoomRenderer, so it comes after the renderers above.
        if (previewGestures == null)
        {
            previewGestures = new PreviewGestures(activity, this, zoomRenderer);
            previewGestures.setListener(this);
        }

        // Attach first so setupZoom can configure a renderer that is already in the overlay.
        attachRenderers();

        setupFlashMode();

        updatePreviewAspectRatio();

        setupZoom();
    }

    /**
     * Flash choices are built from the current parameters and stored preference.
     */
    private void setupFlashMode()
    {
        activity.initFlashModeView("pref_camera_flashmode_key", flashModes, cameraParameters, this, preferences);
    }

    /**
     * Looks up the preview frame in the current layout and registers size and layout listeners;
     * rerun whenever the layout is re-inflated.
     */
    void initPreviewFrame()
    {
        previewFrame = (PreviewFrameLayout) rootView.findViewById(com.tencent.ibg.camera.R.id.frame);

        activity.setPreviewFrame(previewFrame);
        previewFrame.setOnSizeChangedListener(this);
        previewFrame.setOnLayoutChangeListener(activity);
    }

    public boolean isBottomBarVisible()
    {
        return viewManager != null ? viewManager.isBottomBarVisible() : false;
    }

    @Override
    public void onDelayedPress(MotionEvent evt)
    {
        bottomBarShown = false;
    }

    @Override
    public void onGestureEnd()
    {
        if (bottomBarShown)
        {
            bottomBarShown = false;
            AnimationGuide.stopGuideAnimation(viewManager.getGuideView(), activity);
            viewManager.getGuideView().setVisibility(View.GONE);
            // A gesture that showed the guide also unblocks focus rendering if the focus manager
            // had blocked it.
            if (focusManager.isFocusBlocked())
            {
                focusRenderer.setBlockFocus(false);
            }
        }
    }

    @Override
    public View getBottomBar()
    {
        return viewManager.getBottomBar();
    }

    @Override
    public View getPreviewRootView()
    {
        return viewManager.getPreviewRootView();
    }

    @Override
    public void getShutterButton()
    {
    }

    /**
     * Clears the bottom bar flag and tells the activity that switch state changed.
     */
    @Override
    public void hideControls()
    {
        bottomBarShown = false;
        activity.onSwitchStateChanged(true);
    }

    @Override
    public void onTouchFocus(int x, int y)
    {
    }

    @Override
    public void onClick(View v)
    {
    }

    /**
     * Acts only when the requested state differs from the current flag. Trace: opened true on a
     * device without autofocus leaves the flag false and unregisters sensors; a later call with
     * true tries again.
     */
    protected void updateAutoFocus(boolean opened)
    {
        if (opened != autoFocusEnabled)
        {
            autoFocusEnabled = opened && PhoneProperty.instance().isSupportAutoFocus() && !cameraBusy;

            if (autoFocusEnabled)
            {
                registerSensors();
            }
            else
            {
                releaseHandlers();
            }
        }
    }

    /**
     * Writes the default exposure "0" back only when the stored value differs.
     */
    private void resetExposure()
    {
        String exposureDefault = "0";
        String exposureStr = preferences.getString("pref_camera_exposure_key", exposureDefault);
        if (!exposureDefault.equals(exposureStr))
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("pref_camera_exposure_key", exposureDefault);
            CameraSettings.applyEditor(editor);
        }
    }

    /**
     * Acquired once and kept until onStop releases it.
     */
    private void acquireMediaProvider()
    {
        if (clientProvider == null)
        {
            clientProvider = contentResolver.acquireContentProviderClient(MediaStore.AUTHORITY);
        }
    }

    /**
     * One-time setup after the camera is open; the guard stops a second run when both message 1
     * and message 2 arrive.
     */
    private void initializeFirstTime()
    {
        Logger.debug("TencentModule", "initializeFirstTime()");
        if (firstTimeInitialized)
        {
            return;
        }

        // The resume hook runs before preferences and views are read.
        onResumeHook();

        RecordLocationPreference.readRecordLocation(preferences, contentResolver);

        acquireMediaProvider();

        shutterButton = activity.getShutterButton();
        shutterButton.setOnShutterButtonListener(this);

        updateSettingsUi();

        // Creates the save workers that capture paths assume exist while resumed.
        filterThread = new PreviewThread();
        saveThread = new ImageSaveThread();

        firstTimeInitialized = true;

        registerIdleStorageCheck();

        activity.onModuleInitialized();

        // onDelayedInit is posted 300 ms later so it runs after the first frame work.
        mainHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                onDelayedInit();
            }
        }, 300L);
    }

    /**
     * Ensures the storage directory exists the first time the main queue goes idle; returning
     * false removes the idle handler after that run.
     */
    private void registerIdleStorageCheck()
    {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
        {
            @Override
            public boolean queueIdle()
            {
                Storage.ensureStorageDirectory();
                return false;
            }
        });
    }

    /**
     * Resume path once first-time setup is done: recreates the worker threads that
     * onPauseAfterSuper shut down and reapplies zoom.
     */
    private void resumeCamera()
    {
        RecordLocationPreference.readRecordLocation(preferences, contentResolver);

        filterThread = new PreviewThread();
        saveThread = new ImageSaveThread();
        setupZoom();
        acquireMediaProvider();
        onDelayedInit();
    }

    /**
     * Zoom is shown only when the camera, the renderer and the device property all allow it;
     * otherwise a zoom maximum of 0 turns zoom off.
     */
    private void setupZoom()
    {
        if ((cameraParameters != null) && cameraParameters.isZoomSupported()
                && (zoomRenderer != null) && PhoneProperty.instance().isZoomSupport())
        {
            maxZoom = cameraParameters.getMaxZoom();

            zoomRatios = cameraParameters.getZoomRatios();
            if (zoomRenderer != null)
            {
                zoomRenderer.setZoomMax(maxZoom);
                zoomRenderer.setZoom(cameraParameters.getZoom());
                zoomRenderer.setOnZoomChangeListener(new ZoomChangeListener());
                zoomRenderer.showZoom();
            }
        }
        else
        {
            if (zoomRenderer != null)
            {
                zoomRenderer.setZoomMax(0);
            }
        }
    }

    /**
     * Routes touches: during a burst everything goes to the activity; otherwise the zoom renderer,
     * then the bottom listener when the activity is busy, then the gestures or the activity get
     * the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent m)
    {
        boolean handled = true;
        if (burstMode)
        {
            handled = activity.dispatchTouchEventSuper(m);
        }
        else
        {
            CameraEventListener bottomEventListener = viewManager.getCameraEventListener();
            // In state 4, while a camera switch is in progress, the event is consumed with true
            // and goes nowhere.
            if (cameraState != 4 &&
                    (zoomRenderer == null || !zoomRenderer.onTouchEvent(m)) &&
                    (!activity.isCameraBusy() ||
                            bottomEventListener == null ||
                            !bottomEventListener.handleTouch(m)))
            {
                if (previewGestures != null && renderOverlay != null)
                {
                    // A one-finger move while the bottom listener is inactive cancels any pending
                    // tap, so a drag is not taken as a tap-to-focus, and the move is passed to the
                    // activity; a pinch's moves go on to the gestures.
                    if (bottomEventListener != null && !bottomEventListener.isActive()
                            && m.getAction() == MotionEvent.ACTION_MOVE && m.getPointerCount() < 2)
                    {
                        if (m.getAction() == MotionEvent.ACTION_MOVE)
                            previewGestures.cancelPendingTap();

                        handled = activity.dispatchTouchEventSuper(m);
                    }
                    else if ((viewManager.getBottomBar() != null)
                            && !((BottomBarWrap) viewManager.getBottomBar()).isMotionInArea(
                                    m.getX(),
                                    m.getY()))
                    {
                        // Touches outside the bottom bar's motion area go to the activity; those
                        // inside reach the preview gestures.
                        handled = activity.dispatchTouchEventSuper(m);
                    }
                    else
                        handled = previewGestures.dispatchTouch(m);
                }
                else
                {
                    handled = activity.dispatchTouchEventSuper(m);
                }
            }
        }

        return handled;
    }

    /**
     * Switches between the default filter and the lens filter and pushes the choice to the
     * renderer when it exists.
     */
    public void setFilterEnabled(boolean enabled)
    {
        if (enabled)
        {
            filterTool = FilterManager.default_tool;
            if (photoModuleRender != null)
            {
                photoModuleRender.setFilter(filterTool);
            }
        }
        else
        {
            filterTool = FilterManager.lensFilter;
            if (photoModuleRender != null)
            {
                photoModuleRender.setFilter(filterTool);
            }
        }
    }

    public void applyFrontFilter(boolean isApply)
    {
        if (!PhoneProperty.instance().isCloseFrontFilter())
        {
        }
    }

    private void onResumeHook()
    {
    }

    private void onDelayedInit()
    {
    }

    /**
     * Set by the shutter callback and cleared wherever capture ends, fails or is refused.
     */
    public void setPhotoInProgress(boolean flag)
    {
        photoInProgress = flag;
    }

    public boolean isPhotoInProgress()
    {
        return photoInProgress;
    }

    /**
     * Lets callers wait for the current capture: closed at the shutter callback, opened when the
     * picture is handled or refused.
     */
    public ConditionVariable getShutterSignal()
    {
        return captureDone;
    }

    void onPauseHook()
    {
    }

    public void hideFocusIndicator()
    {
        if (focusManager != null)
        {
            focusManager.setFocusIndicatorVisible(false);
        }
    }

    public String getPhotoPath()
    {
        return photoPath;
    }

    public void setPhotoPath(String photoPath)
    {
        this.photoPath = photoPath;
    }

    /**
     * Jobs run in order on the job thread's looper; they are dropped when the job thread has been
     * quit in onDestroy.
     */
    public void postToJobThread(Runnable job)
    {
        if (jobThread != null)
        {
            jobThread.jobHandler.post(job);
        }
    }

    /**
     * Entering state 1 re-enables preview gestures when the camera app view is shown.
     */
    private void setCameraState(int state)
    {
        PixDpUtil.DisplayInfoToFile("PhotoModule setCameraState state=" + state);
        cameraState = state;
        switch (state)
        {
            case 1:
                if (previewGestures != null && activity.showCameraAppView)
                {
                    previewGestures.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Animates the capture on the screen nail, only with surface textures, for non-intent runs and
     * while the app view is shown.
     */
    private void updateTextureRotation()
    {
        if (ApiHelper.HAS_SURFACE_TEXTURE && !imageCaptureIntent && activity.showCameraAppView)
        {
            ((CameraScreenNail) activity.screenNail).animateCapture(displayRotation);
        }
    }

    /**
     * Issues the picture request; refuses without a camera or while capturing or switching, and
     * opens captureDone so nobody waits.
     */
    @Override
    public boolean isSnapshot()
    {
        if ((cameraProxy == null) || (cameraState == 3) || (cameraState == 4))
        {
            captureDone.open();
            setPhotoInProgress(false);
            return false;
        }

        // Capture start time anchors lastShotTime and the log timings in JpegCallback.
        captureStartTime = System.currentTimeMillis();
        postViewCallbackTime = 0L;
        pendingData = null;

        boolean isHdr = "hdr".equals(sceneMode);

        // HDR captures rotate the texture before taking the picture, others after
        if (isHdr)
        {
            updateTextureRotation();
        }

        if (((Integer) CameraConfig.getInstance().get(CameraConfig.KEY_CAPTURE_MODE)).intValue() == 0)
        {
            viewManager.getGuideView().setVisibility(View.GONE);
        }

        // Saved for JpegCallback, which rotates using the pose at shutter time.
        captureOrientation = orientation;

        // Trace: if getJpegRotation gives 90 and rotateCamera stored 180, the rotation is (90 +
        // 180) % 360 = 270.
        jpegRotation = Util.getJpegRotation(cameraId2, orientation);
        // The rotation set for this camera in the settings (rotateCamera) turns the shot further.
        jpegRotation = (jpegRotation + focusMode) % 360;

        cameraParameters.setRotation(jpegRotation);
        cameraProxy.setParameters(cameraParameters);

        // Any failure in takePicture2 sends message 31 and releases the capture signal.
        try
        {
            cameraProxy.takePicture2(shutterListener, rawCallback, postViewCallback,
                    new JpegCallback(null), cameraState, focusManager.getFocusState());
        }
        catch (Exception e)
        {
            mainHandler.sendEmptyMessage(31);
            setPhotoInProgress(false);
            captureDone.open();
        }

        if (!isHdr)
        {
            updateTextureRotation();
        }

        // The picture size is reserved in the media store now, with width and height swapped by
        // the save thread when the rotation is 90 or 270.
        Camera.Size size = cameraParameters.getPictureSize();

        saveThread.enqueue(contentResolver, captureStartTime, size.width, size.height, jpegRotation);

        // State 3 blocks further shots, taps and parameter updates until JpegCallback resets the
        // state.
        setCameraState(3);

        return true;
    }

    @Override
    public void resumeFocus()
    {
        applyCameraParameters(4);
    }

    /**
     * An id from the launching intent wins over the stored preference.
     */
    private int getPreferredCameraId(ComboPreferences preferences)
    {
        int intentCameraId = Util.getIntentCameraId(activity);

        if (intentCameraId != -1)
        {
            return intentCameraId;
        }
        else
        {
            return CameraSettings.readPreferredCameraId(preferences);
        }
    }

    /**
     * Shows or hides overlays, blocker and gestures with full screen; a pending tap is cancelled
     * when leaving full screen.
     */
    @Override
    public void onFullScreenChanged(boolean full)
    {
        if (previewGestures != null)
        {
            previewGestures.setEnabled(full);
            if (!full)
            {
                previewGestures.cancelPendingTap();
            }
        }
        if (renderOverlay != null)
        {
            renderOverlay.setVisibility(full ? View.VISIBLE : View.GONE);
        }
        if (blockerView != null)
        {
            blockerView.setVisibility(full ? View.VISIBLE : View.GONE);
        }
        // Surface-texture builds resize through the screen nail, others expand or shrink the
        // preview surface.
        if (ApiHelper.HAS_SURFACE_TEXTURE)
        {
            if (activity.screenNail != null)
            {
                ((CameraScreenNail) activity.screenNail).setFullScreen(full);
            }
        }
        else
        {
            if (full)
            {
                mPreviewSurface.expand();
            }
            else
            {
                mPreviewSurface.shrink();
            }
        }
    }

    /**
     * Stores the new holder; the camera is touched only after the open thread has finished, and a
     * stopped preview is restarted.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("TencentModule", "surfaceChanged:" + holder + " width=" + width + ". height=" + height);
        surfaceHolder = holder;
        if (cameraProxy != null && cameraOpenThread == null) {
            try {
                cameraProxy.setPreviewDisplayAsync(holder);
            } catch (Exception ex) {
                mainHandler.sendEmptyMessage(31);
            }
            // State 0 means the preview is stopped, for example after surfaceDestroyed, so it is
            // restarted on the new surface.
            if (cameraState == 0) {
                restartPreview();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("TencentModule", "surfaceCreated: " + holder);
    }

    /**
     * Stopping sets state 0, so the next surfaceChanged restarts the preview.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("TencentModule", "surfaceDestroyed: " + holder);
        surfaceHolder = null;
        stopPreview();
    }

    /**
     * Called from the face thread; the view is updated on the UI thread, and not at all once the
     * activity stops running.
     */
    public void setFaceNodes(final QQFaceNode[] nodes) {
        if (!activity.isRunning()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                faceDetectorView.setFaceNodes3(nodes);
            }
        });
    }

    /**
     * Queues a face analysis of a bitmap. A queued analysis is replaced, and a previously held
     * bitmap is recycled; the message is sent now only for the "beauty" watermark, otherwise held
     * until resendPendingMessage.
     */
    @Override
    public void faceAnalysis(Bitmap bitmap, float faceScale) {
        if (faceDetectThread == null) {
            return;
        }
        // Only the newest analysis request should run, so an unprocessed one is removed first.
        faceDetectThread.handler.removeMessages(1);
        Message msg = faceDetectThread.handler.obtainMessage(1);
        Bundle bundle = new Bundle();
        bundle.putFloat("faceScale", faceScale);
        msg.obj = bitmap;
        msg.setData(bundle);
        // Frees the bitmap of an older held message before this one may take its place.
        recyclePendingBitmap();
        if ("beauty".equals(WatermarkDataManager.getInstance().getCurrentWatermarkTid())) {
            sendToFaceAnalysis2(msg);
        } else {
            pendingFaceMessage = msg;
        }
    }

    /**
     * Queues a cosmetic pass on the face thread, replacing any unprocessed one, and shows the
     * beauty dialog that the thread dismisses.
     */
    @Override
    public void faceCosmetic(Bitmap bitmap, float faceScale, int value) {
        if (faceDetectThread == null) {
            return;
        }
        faceDetectThread.handler.removeMessages(2);
        Message msg = faceDetectThread.handler.obtainMessage(2);
        Bundle bundle = new Bundle();
        bundle.putFloat("faceScale", faceScale);
        bundle.putInt("cosmeticDegree", value);
        msg.obj = bitmap;
        msg.setData(bundle);
        Logger.d("TencentModule", "faceCosmetic(), msg.what = " + msg.what);
        msg.sendToTarget();
        activity.showBeautyDialog();
    }

    /**
     * Frees the held message's bitmap unless already recycled and drops the message, so it can no
     * longer be sent.
     */
    public void recyclePendingBitmap() {
        if (pendingFaceMessage == null) {
            return;
        }
        Logger.d("TencentModule", "recyclePendingMessage()");
        Bitmap bitmap = (Bitmap) pendingFaceMessage.obj;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        pendingFaceMessage = null;
    }

    /**
     * Sends the held analysis message, if any; used once the analysis should actually run.
     */
    public void resendPendingMessage() {
        if (pendingFaceMessage == null) {
            return;
        }
        sendToFaceAnalysis2(pendingFaceMessage);
    }

    /**
     * The message was obtained from the face thread's handler, so sendToTarget queues it there;
     * the held reference is cleared so recyclePendingBitmap cannot free a bitmap the thread now
     * owns.
     */
    private void sendToFaceAnalysis2(Message msg) {
        Logger.d("TencentModule", "sendToFaceAnalysis(), msg.what = " + msg.what);
        msg.sendToTarget();
        activity.showFaceDetectingDialog();
        pendingFaceMessage = null;
    }

    /**
     * Enables or stops face detection; disabling drops queued frames and clears the thread's
     * running flag, and the view change is posted to the UI thread.
     */
    @Override
    public void toggleFaceDetector(final boolean enabled) {
        faceDetectEnabled = enabled;
        if (faceDetectorView == null) {
            return;
        }
        if (faceDetectThread != null && !enabled) {
            faceDetectThread.handler.removeMessages(0);
        }
        if (faceDetectThread != null) {
            faceDetectThread.running = enabled;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                faceDetectorView.setShowFaces(enabled);
            }
        });
    }

    /**
     * Buffered preview callback; each frame may be posted to the face thread, at most once per 80
     * ms after the last detection.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // With a buffered preview callback the camera fills only buffers it has been given, so the
        // buffer is handed back first to keep frames coming.
        camera.addCallbackBuffer(jpegBuffer);
        if (faceDetectEnabled && data != null) {
            long timeCost = DateUtils.calcTimeCost(lastFaceDetectTime);
            // DateUtils.calcTimeCost measures from lastFaceDetectTime; for example a detection
            // finished 50 ms ago skips this frame.
            if (timeCost < 80L) {
                Logger.d("TencentModule", "onPreviewFrame(), time not great than 80 skip cal face detector");
            } else if(data.length > 0) {
                Camera.Size size = cameraParameters.getPreviewSize();
                Logger.d("TencentModule", "onPreviewFrame(), preview width = " + size.width + ", preview height = " + size.height + ", camera width = " + WatermarkShow.getInstance().Camera_w + ", camera height = " + WatermarkShow.getInstance().Camera_h + ", screen w = " + WatermarkShow.getInstance().Screen_w + ", screen h = " + WatermarkShow.getInstance().Screen_h);
                if (faceDetectThread == null) {
                    return;
                }
                // Drops an unprocessed frame so the detector only sees the latest one.
                faceDetectThread.handler.removeMessages(0);
                Message msg = faceDetectThread.handler.obtainMessage(0);
                msg.obj = data;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Records the device orientation and, when the compensated value changes, turns the shutter,
     * activity controls, focus ring and face view to match.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        long t1 = System.currentTimeMillis();
        Logger.d("TencentModule", "onOrientationChanged(), orientation = " + orientation);
        if (orientation == -1) {
            return;
        }
        this.orientation = orientation;
        Logger.d("TencentModule", "onOrientationChanged(), 1, mOrientation = " + orientation);
        // Trace: device 0 with display rotation 90 gives 90, mapped below to 270; device 90 with
        // rotation 90 gives 180, mapped to 0.
        int orientationCompensation = (orientation + Util.getDisplayRotation(activity)) % 360;
        Logger.d("TencentModule", "onOrientationChanged(), orientationCompensation = " + orientationCompensation + ", mOrientationCompensation = " + lastOrientation);
        // lastOrientation keeps the value before mapping, so a change from 180 to 0 still counts
        // as a change.
        if (lastOrientation != orientationCompensation) {
            lastOrientation = orientationCompensation;
            if (orientationCompensation == 180) {
                orientationCompensation = 0;
            } else if (orientationCompensation == 90) {
                orientationCompensation = 270;
            }
            if (shutterButton != null) {
                shutterButton.setOrientation(orientationCompensation, true);
            }
            activity.applyOrientation(orientationCompensation);
            if (focusRenderer != null) {
                focusRenderer.setDegree(orientationCompensation);
            }
            // The touch focus area no longer matches after the controls turn, so it is reset.
            clearFocusState();
            if (faceDetectorView != null) {
                faceDetectorView.setOrientation(orientationCompensation);
            }
        }
        // A pending message 6 is removed here; message 6 itself only does the same removal.
        if (mainHandler.hasMessages(6)) {
            mainHandler.removeMessages(6);
            cancelOrientationUpdate();
        }
        Logger.d("TencentModule", "onOrientationChanged(), time cost = " + DateUtils.calcTimeCost(t1));
    }

    /**
     * Releases the media provider client acquired by acquireMediaProvider so the next start can
     * acquire it again.
     */
    @Override
    public void onStop() {
        if (clientProvider != null) {
            clientProvider.release();
            clientProvider = null;
        }
    }

    /**
     * jobThread is nulled so later postToJobThread calls drop their jobs.
     */
    @Override
    public void onDestroy() {
        if (faceDetectThread != null) {
            faceDetectThread.quit();
        }
        if (jobThread != null) {
            jobThread.quit();
            jobThread = null;
        }
    }

    /**
     * Writes a capture-intent result: JPEG bytes as-is or the bitmap as quality-90 JPEG into
     * outputUri; without a URI, bytes go to the private file "crop-temp", whose URI becomes
     * outputUri. Does nothing while paused.
     */
    private void saveImage(byte[] jpeg, Bitmap bitmap) {
        if (paused) {
            return;
        }
        OutputStream outputStream = null;
        // Any IOException while writing abandons the save; closeSilently in finally closes the
        // stream on that path.
        if (outputUri != null) {
            try {
                outputStream = contentResolver.openOutputStream(outputUri);
                if (jpeg != null) {
                    outputStream.write(jpeg);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
                outputStream.close();
            } catch (IOException ex) {
                return;
            } finally {
                Util.closeSilently(outputStream);
            }
        } else {
            try {
                // The temp file is deleted first so the write starts from an empty file.
                File outFile = activity.getFileStreamPath("crop-temp");
                outFile.delete();
                FileOutputStream out = activity.openFileOutput("crop-temp", 0);
                outputStream = out;
                out.write(jpeg);
                out.close();
                // Later steps read outputUri to hand the result on.
                outputUri = Uri.fromFile(outFile);
            } catch (FileNotFoundException ex) {
                activity.setResultCode(0);
                Log.d("PhotoModule", "PhotoModule CameraActivity finish RESULT_CANCELED 1");
                activity.finish();
            } catch (IOException ex) {
                activity.setResultCode(0);
                Log.d("PhotoModule", "PhotoModule CameraActivity finish RESULT_CANCELED 2");
                activity.finish();
            } finally {
                Util.closeSilently(outputStream);
            }
            return;
        }
    }

    /**
     * Ends a capture intent with result code 0 and an empty intent.
     */
    private void finishWithCanceled() {
        activity.finishWithResult(0, new Intent());
        Log.d("PhotoModule", "PhotoModule CameraActivity finish RESULT_CANCELED 3");
        activity.finish();
    }

    /**
     * Shutter half-press: ignored while paused, capturing or stopped, and a press is ignored
     * without enough storage; HDR hides the switcher while pressed, and release clears
     * isPreviewing.
     */
    @Override
    public void onShutterButtonFocus(boolean first) {
        if (paused) {
            return;
        }
        if (cameraState == 3 || cameraState == 0) {
            return;
        }
        if (first && !hasEnoughStorage()) {
            return;
        }
        if (first) {
            if ("hdr".equals(sceneMode)) {
                activity.hideSwitcher();
                activity.setSwipingEnabled(false);
            }
        } else {
            // Clearing isPreviewing lets onShutterButtonClick take the next shot.
            isPreviewing = false;
        }
    }

    /**
     * Needs a camera that can take parameters and more than 10485760 bytes, 10 × 1024 × 1024, of
     * free storage.
     */
    private boolean hasEnoughStorage() {
        return canApplyParameters() && activity.getStorageSpace() > 10485760L;
    }

    @Override
    public void onShutterButtonLongPressed() {
    }

    /**
     * Gates front-camera mirroring in JpegCallback; it returns true, so mirroring depends only on
     * the device property.
     */
    private boolean isPreviewReady() {
        return true;
    }

    /**
     * Shutter click: records the watermark of the shot, refuses while busy, paused, switching,
     * stopped or without storage, and otherwise hands the shot to focusManager.doSnap.
     */
    @Override
    public void onShutterButtonClick(boolean homeClick) {
        TimeCostRecorder.getInstance().add("take_photo_time");
        TimeCostRecorder.getInstance().add("total_photo_time");
        TimeCostRecorder.getInstance().add("switch_view_time");
        long t1 = System.currentTimeMillis();
        String id = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
        WaterMarkDomData data = CacheManager.getInstance().getWatermarkCache().getWatermarkDomFromCache(id);
        if (data != null) {
            WatermarkDataObserver.getInstance().lastShotWatermarkType = data.mWatermarkType;
        }
        // Falls back to the watermark sid when the cached entry gives no type.
        if (TextUtils.isEmpty(WatermarkDataObserver.getInstance().lastShotWatermarkType)) {
            WatermarkDataObserver.getInstance().lastShotWatermarkType = id;
        }

        Logger.d("TencentModule", "onShutterButtonClick(), [1], time cost = " + (System.currentTimeMillis() - t1));
        t1 = System.currentTimeMillis();
        Logger.d("TencentModule", "[onShutterButtonClick] in mCameraState = " + cameraState);
        Logger.d("TencentModule", "[onShutterButtonClick] in mSnapped = " + isPreviewing);
        Logger.d("TencentModule", "[onShutterButtonClick] in mPaused = " + paused);
        // State 4 is a camera switch in progress and state 0 a stopped preview; neither can take a
        // picture.
        if (isPreviewing || paused || cameraState == 4 || cameraState == 0) {
            Logger.e("TencentModule", "[onShutterButtonClick] parameter wrong, do return");
            return;
        } else if (!StorageUtil.isSdcardCanTakePhoto(activity)) {
            Logger.e("TencentModule", "[onShutterButtonClick] Sdcard Status Not OK, do return");
            return;
        } 

        Logger.d("TencentModule", "onShutterButtonClick(), [2], time cost = " + (System.currentTimeMillis() - t1));
        t1 = System.currentTimeMillis();
        // A focus-then-snap or capture already running refuses this click; mContinuousFocusStarted
        // keeps startPreview from cancelling the ongoing focus.
        if ((focusManager.isFocusingSnapOnFinish() || cameraState == 3) && !imageCaptureIntent) {
            mContinuousFocusStarted = true;
            Logger.e("TencentModule", "[onShutterButtonClick] Snapshot in progress, do return");
            return;
        }

        Logger.d("TencentModule", "onShutterButtonClick(), [3], time cost = " + (System.currentTimeMillis() - t1));
        t1 = System.currentTimeMillis();
        WatermarkDataObserver.getInstance().beginCapture();
        WatermarkDataObserver.getInstance().updateCaptureInfo();

        Logger.d("TencentModule", "onShutterButtonClick(), [4], time cost = " + (System.currentTimeMillis() - t1));
        t1 = System.currentTimeMillis();
        activity.handler.sendEmptyMessage(80001);
        mContinuousFocusStarted = false;
        // Cleared first so the preview restart after this shot resets focus normally.
        focusManager.doSnap(homeClick);

        Logger.d("TencentModule", "onShutterButtonClick(), [5], time cost = " + (System.currentTimeMillis() - t1));
        Logger.d("TencentModule", "onShutterButtonClick(), [1], totalTakePhotoTime = " + (System.currentTimeMillis() - TimeCostRecorder.getInstance().get("total_photo_time").longValue()));
    }

    @Override
    public void installIntentFilter() {
    }

    @Override
    public boolean updateStorageHintOnResume() {
        return firstTimeInitialized;
    }

    @Override
    public void updateCameraAppView() {
    }

    /**
     * Clears paused before the activity's own resume so callbacks during it are handled.
     */
    @Override
    public void onResumeBeforeSuper() {
        paused = false;
    }

    /**
     * Reopens the camera on resume unless it was found disabled or unreachable, then runs
     * first-time setup or resumeCamera.
     */
    @Override
    public void onResumeAfterSuper() {
        // The accelerometer listener is registered before the camera checks, so stability
        // detection runs even if the open fails.
        if (autoFocusEnabled) {
            registerSensors();
        }
        if (cameraDisabled || cannotConnectCamera) {
            return;
        }
        cameraState = 0;
        frameCaptureTime = 0;
        pendingFlags = 0;
        // cameraState was just set to 0, so the condition is true whenever no open thread is
        // running; a new thread is then started.
        if (cameraState == 0 && cameraOpenThread == null || cameraProxy == null && cameraOpenThread == null) {
            initCameraThread();
            cameraOpenThread = new CameraOpenThread();
            cameraOpenThread.start();
        }
        // Without firstTimeInitialized, resuming is deferred to message 2 on the main handler.
        // Otherwise the camera resumes right here.
        if (!firstTimeInitialized) {
            mainHandler.sendEmptyMessage(2);
        } else {
            resumeCamera();
        }
        // Keeps the screen on for two minutes after resume.
        keepScreenOnAwhile();
    }

    /**
     * Stops a running open: the cancel flag is checked between steps, so join waits for the
     * current step to finish.
     */
    void waitForCameraOpenThread() {
        try {
            if (cameraOpenThread != null) {
                cameraOpenThread.cancel2();
                cameraOpenThread.join();
                cameraOpenThread = null;
                // State 1 is set after the join, whether or not the open finished.
                setCameraState(1);
            }
        } catch (InterruptedException ex) {
        }
    }

    @Override
    public void onPauseBeforeSuper() {
        paused = true;
    }

    /**
     * Order matters: the open thread is joined first so it cannot reopen the camera after release,
     * then focus, preview and camera are released, the workers stopped and queued main messages
     * removed.
     */
    @Override
    public void onPauseAfterSuper() {
        waitForCameraOpenThread();
        // CameraHolder.keep(1000) is asked only for a secure camera on its first start after
        // screen on, and that flag is reset.
        if (cameraProxy != null && activity.isSecureCamera() && ActivityBase.isFirstStartAfterScreenOn()) {
            ActivityBase.resetFirstStartAfterScreenOn();
            CameraHolder.instance().keep(1000);
        }
        if (cameraProxy != null && cameraState != 0) {
            cameraProxy.cancelAutoFocus();
        }
        // stopPreview sets state 0, so releaseCamera finds a stopped preview.
        stopPreview();
        releaseCamera();
        releaseResources();
        resetScreenOn();
        // The filter and save threads are shut down only when firstTimeInitialized is set. Both
        // references are cleared, so the next resume can recreate them.
        if (firstTimeInitialized && filterThread != null) {
            filterThread.shutdown();
            filterThread = null;
            saveThread.quit();
            saveThread = null;
        }
        pendingData = null;
        // Removes queued work that would touch the released camera or rebuild state on a later
        // resume.
        mainHandler.removeMessages(1);
        mainHandler.removeMessages(2);
        mainHandler.removeMessages(5);
        mainHandler.removeMessages(7);
        mainHandler.removeMessages(8);
        mainHandler.removeMessages(9);
        mainHandler.removeMessages(10);
        mainHandler.removeMessages(11);
        mainHandler.removeMessages(12);
        backCameraId = -1;
        if (focusManager != null) {
            focusManager.removeMessages();
        }
        releaseHandlers();
    }

    /**
     * Finds the blocker view; capture intents also get their UI and an output URI here.
     */
    private void initBlockerView() {
        blockerView = rootView.findViewById(R.id.blocker);
        if (imageCaptureIntent) {
            activity.setupCaptureIntentUi();
            createOutputUri();
        }
    }

    /**
     * Creates the focus manager on first use, often from the open thread; an existing one only has
     * its messages removed. Front-facing cameras (facing 1) get a mirrored focus overlay.
     */
    @SuppressLint(value = { "InlinedApi" })
    protected void initFocusManager() {
        renderOverlay = (RenderOverlay) rootView.findViewById(R.id.render_overlay);
        // Without camera info the overlay is never mirrored; with camera info and platform version
        // below 9 no manager is created.
        if (focusManager != null) {
            focusManager.removeMessages();
        } else if (!ApiHelper.HAS_CAMERAINFO) {
            String defaultFocusModes[] = activity.getResources().getStringArray(R.array.pref_camera_focusmode_default_array);
            focusManager = new FocusOverlayManager(preferences, defaultFocusModes, cameraParameters2, this, false, activity.getMainLooper(), activity.getFocusUi());
        } else if (PlatformUtil.version() >= 9) {
            boolean mirror = (CameraHolder.instance().getCameraInfo()[cameraId2].facing == 1 ? true : false);
            String defaultFocusModes[] = activity.getResources().getStringArray(R.array.pref_camera_focusmode_default_array);
            focusManager = new FocusOverlayManager(preferences, defaultFocusModes, cameraParameters2, this, mirror, activity.getMainLooper(), activity.getFocusUi());
        }
    }

    /**
     * Rebuilds the settings views and tells them whether this is a capture intent.
     */
    private void updateSettingsUi() {
        if (viewManager != null) {
            viewManager.reset();
            viewManager.setImageCaptureIntent(imageCaptureIntent);
            viewManager.refresh();
        }
    }

    /**
     * Rebuilds the layout after a configuration change and rewires every view reference that
     * pointed into the old layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v("TencentModule", "onConfigurationChanged");
        clearFocusState();
        ((ViewGroup) rootView).removeAllViews();
        // Inflates R.layout.photo_module, not the getCaptureMode layout that init used.
        activity.getLayoutInflater().inflate(R.layout.photo_module, (ViewGroup) rootView);
        initBlockerView();
        initFocusManager();
        initPreviewFrame();
        shutterButton = activity.getShutterButton();
        shutterButton.setOnShutterButtonListener(this);
        setupZoom();
        attachRenderers();
        // The rebuilt overlays start in the activity's current full-screen state.
        onFullScreenChanged(activity.isFullScreen());
    }

    /**
     * Request 1000 forwards the result extras, finishes and deletes "crop-temp"; request 2000 does
     * the same without the delete, and returns early on result code 0, which is RESULT_CANCELED.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1000:
            Intent intent = new Intent();
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
            }
            activity.finishWithResult(resultCode, intent);
            Log.d("PhotoModule", "PhotoModule onActivityResult CameraActivity finish setResultEx 1");
            activity.finish();
            File outFile = activity.getFileStreamPath("crop-temp");
            outFile.delete();
            break;
        case 2000:
            if (resultCode == 0) {
                return;
            }
            if (cameraReady) {
            }
            intent = new Intent();
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
            }
            activity.setResult(resultCode, intent);
            Log.d("PhotoModule", "PhotoModule onActivityResult CameraActivity finish setResultEx 2");
            activity.finish();
            break;
        }
    }

    /**
     * Returns to idle and reapplies preference parameters, which rewrites focus mode and areas.
     */
    private void resetFocus() {
        setCameraState(1);
        applyCameraParameters(4);
    }

    /**
     * State 2 lasts until AutoFocusResultCallback or message 28 sets state 1.
     */
    @Override
    public void autoFocus() {
        autoFocusStartTime = System.currentTimeMillis();
        cameraProxy.autoFocus(autoFocusCallback);
        setCameraState(2);
    }

    /**
     * A pending burst start, message 13, is dropped with the focus.
     */
    @Override
    public void cancelAutoFocus() {
        mainHandler.removeMessages(13);
        if (cameraProxy != null) {
            cameraProxy.cancelAutoFocus();
            cancelFocusState();
        }
    }

    @Override
    public void cancelFocusState() {
        resetFocus();
    }

    /**
     * A negative delay focuses the centre now; otherwise message 29 does it after the delay,
     * replacing any pending one.
     */
    @Override
    public void scheduleDelayedFocus(int delay) {
        if (delay <= -1) {
            updateFocusArea();
        } else {
            mainHandler.removeMessages(29);
            mainHandler.sendEmptyMessageDelayed(29, delay);
        }
    }

    /**
     * Tap-to-focus: the tap must fall inside previewRect while the camera is open, initialised and
     * idle or focusing; any other tap only hides the watermark scroller.
     */
    @Override
    public void onSingleTapUp(View view, int x, int y) {
        viewManager.closePopup(null, false);
        // Trace: with a 1920-pixel display and a 300-pixel bottom bar the area ends at 1620,
        // starts below the status bar and stops left of the zoom bar.
        if (needUpdatePreviewRect) {
            needUpdatePreviewRect = false;
            previewFrame.getHitRect(previewRect);
            int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
            // The tappable area ends above the bottom bar and below the status bar.
            previewRect.bottom = heightPixels - activity.findViewById(com.tencent.ibg.camera.R.id.camera_bottom_bar).getHeight();
            previewRect.top += CameraActivity.statusBarHeight;
            if (zoomRenderer != null) {
                previewRect.right -= zoomRenderer.getZoomRenderWidth();
            }
        }
        // Taps during capture, camera switch or a stopped preview fall to the else branch.
        if (!paused && cameraProxy != null && firstTimeInitialized && cameraState != 3 && cameraState != 4
                && cameraState != 0 && previewRect.contains(x, y)) {
            // A skipped tap still hides nothing and does not focus.
            if (mSkipNextTap) {
                mSkipNextTap = false;
            } else {
                if (activity != null) {
                    if (activity.getWaterMarkView().getVisibility() != View.GONE) {
                        activity.getWaterMarkView().setVisibility(View.GONE);
                    }
                    activity.collapseWaterMarkList();
                    activity.hideWaterMarkScroller();
                }
                focusManager.onSingleTapUp(x, y, cropHeight, focusAreaHeight);
                focusManager.setTouchFocusActive(true);
            }
        } else if (activity != null) {
            activity.hideWaterMarkScroller();
        }
    }

    /**
     * Lets another component consume the next focusing tap.
     */
    public void skipNextTap() {
        mSkipNextTap = true;
    }

    /**
     * Hardware focus keys act like a shutter half-press.
     */
    private void setShutterHeld(boolean pressed) {
        onShutterButtonFocus(pressed);
    }

    /**
     * Volume and camera keys act like a shutter click.
     */
    private void setVolumeKeyHeld(boolean homeClick) {
        onShutterButtonClick(homeClick);
    }

    private void sendDisplayMessage(int what) {
        mainHandler.sendEmptyMessage(what);
    }

    private void clearFocusState() {
        // The touch focus area no longer matches the preview after a rotation or a new layout.
        if (focusManager != null) {
            focusManager.resetTouchFocus();
        }
    }

    /**
     * Drops a queued message 6.
     */
    private void cancelOrientationUpdate() {
        mainHandler.removeMessages(6);
    }

    private void initCameraThread() {
        // The views already exist on resume, so the open thread need not wait for them.
        cameraOpenedCondition.open();
    }

    private boolean needSaveBitmap() {
        // A capture intent hands its picture back to the caller instead, unless WeChat asked.
        return !imageCaptureIntent || fromWxRequest;
    }

    /**
     * Writes the recording setting into the location recording preference as "on" or "off".
     */
    private void setRecordingEnabled(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pref_camera_recordlocation_key", enabled ? "on" : "off");
        CameraSettings.applyEditor(editor);
    }

    private void refreshPreviewUi() {
        updateUi(true);
    }

    private void onDialogConfirmed() {
        activity.finish();
    }

    /**
     * Full screen sends message 0, a capture intent ends with result code 0, otherwise open popups
     * are closed when parameters can be applied; the return says whether back was used.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        if (fullScreenVisible) {
            sendDisplayMessage(0);
        } else if (imageCaptureIntent) {
            finishWithCanceled();
        } else if (canApplyParameters()) {
            handled = viewManager.closePopup(null, true);
        }
        return handled;
    }

    /**
     * Key handling ignores auto-repeat: only the first press (repeat count 0) after first-time
     * setup acts.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Centre key presses the shutter visually and takes focus, as a half-press.
                if (firstTimeInitialized && event.getRepeatCount() == 0) {
                    setShutterHeld(true);
                    if (shutterButton.isInTouchMode()) {
                        shutterButton.requestFocusFromTouch();
                    } else {
                        shutterButton.requestFocus();
                    }
                    shutterButton.setPressed(true);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                // Volume and camera keys shoot only in photo mode.
                if (firstTimeInitialized && event.getRepeatCount() == 0 && activity.isPhotoMode()) {
                    setVolumeKeyHeld(false);
                }
                break;
            case KeyEvent.KEYCODE_FOCUS:
                if (firstTimeInitialized && event.getRepeatCount() == 0) {
                    setShutterHeld(true);
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Releasing the focus key ends the half-press; the event counts as handled even before setup.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
                if (firstTimeInitialized) {
                    setShutterHeld(false);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Clears every callback before handing the camera back, so no callback reaches the module
     * afterwards; state 0 and a focus-manager notice follow.
     */
    @TargetApi(14)
    void releaseCamera() {
        if (cameraProxy != null) {
            if (PhoneProperty.instance().isCloseAutoFocusBeforeRelease()) {
                cameraProxy.cancelAutoFocus();
            }
            cameraProxy.setPreviewCallback(null);
            cameraProxy.setZoomChangeListener(null);
            if (ApiHelper.HAS_FACE_DETECTION)
                cameraProxy.setFaceDetectionListener(null);
            cameraProxy.setErrorCallback(null);
            cameraProxy.setPreviewCallbackWithBuffer(null);
            // CameraHolder owns the device; cameraProxy is dropped right after.
            CameraHolder.instance().release();
            cameraProxy = null;
            setCameraState(0);
            if (focusManager != null)
                focusManager.onCameraReleased();
        }
    }

    /**
     * Computes how the preview is turned on screen; a device-specific fixed value replaces the
     * usual computation.
     */
    private void setDisplayOrientation() {
        displayRotation = Util.getDisplayRotation(activity);
        int fixedOrientation = Util.getFixedDisplayOrientation(cameraId2);
        // A fixed value is taken modulo 360, so 450 would become 90.
        if (fixedOrientation != 0)
            displayOrientation = fixedOrientation % 360;
        else
            displayOrientation = Util.getDisplayOrientation(displayRotation, cameraId2);
        // Orientation for display rotation 0, kept apart from the current value.
        cameraDisplayOrientation = Util.getDisplayOrientation(0, cameraId2);

        Logger.debug("TencentModule", "setDisplayOrientation(), displayOrientation = " + displayOrientation
                + ", mCameraDisplayOrientation = " + cameraDisplayOrientation);
        if (focusManager != null)
            focusManager.setDisplayOrientation(displayOrientation);
        if (activity.getCameraAppView() != null) {
            activity.getCameraAppView().requestLayoutContentPane();
        }
    }

    /**
     * Touch focus is reset unless focus and metering are both available; state 1 follows the
     * start.
     */
    private void restartPreview() {
        if (!mFocusAvailable || !mMeteringAvailable) {
            focusManager.resetTouchFocus();
        }
        startPreview();
        setCameraState(1);
    }

    /**
     * Starts the preview: error callback, stop if running, orientation, every parameter group,
     * callback buffer, subclass UI, then start sync or async by device.
     */
    private void startPreview() {
        if (cameraProxy == null) {
            return;
        }
        // The error callback is set on each start so a reopened camera has it too.
        cameraProxy.setErrorCallback(errorCallback);
        if (cameraState != 0) {
            stopPreview();
        }

        setDisplayOrientation();

        // After a refused shot during focus, the running focus and lock are kept.
        if (!mContinuousFocusStarted) {
            if ("continuous-picture".equals(focusManager.getFocusMode()))
                cameraProxy.cancelAutoFocus();
            focusManager.setAeAwbLock(false);
        }

        // -1 has every bit set, so frame rate, zoom and preference groups are all applied.
        applyCameraParameters(-1);

        Camera.Parameters params = cameraProxy.getCamera().getParameters();
        Camera.Size previewSize = params.getPreviewSize();
        int pixelFormat = params.getPreviewFormat();
        int bitsPerPixel = ImageFormat.getBitsPerPixel(pixelFormat);
        // Trace: NV21 uses 12 bits per pixel, so a 1280x720 preview needs 12 × 921600 / 8 =
        // 1382400 bytes.
        int bufferSize = bitsPerPixel * (previewSize.width * previewSize.height) / 8;
        jpegBuffer = new byte[bufferSize];
        cameraProxy.addCallbackBuffer(jpegBuffer);

        // Frames arrive in onPreviewFrame, one buffer at a time.
        cameraProxy.setPreviewCallbackWithBuffer(this);
        initializeUi();

        Log.v("TencentModule", "startPreview");
        try {
            // Any start failure sends message 31.
            if (PhoneProperty.instance().isStartPreviewSync()) {
                cameraProxy.startPreviewSync(this);
            } else {
                cameraProxy.startPreviewAsync(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mainHandler.sendEmptyMessage(31);
        }

        focusManager.onPreviewStarted();

        // With both focus and metering available, the focus area display is updated 200 ms later.
        if (mFocusAvailable && mMeteringAvailable) {
            postFocusStatus(false);
        }
    }

    /**
     * Stops only a running preview, but always sets state 0 and tells the focus manager, so
     * callers can use it to reset state.
     */
    private void stopPreview() {
        if (cameraProxy != null && cameraState != 0) {
            Log.v("TencentModule", "stopPreview");
            cameraProxy.stopPreview();
            allowCapture = false;
        }
        setCameraState(0);
        if (focusManager != null) {
            focusManager.onPreviewStopped();
        }
    }

    /**
     * Picks the highest frame rate the camera lists, e.g. 30 from [15, 24, 30], and turns off the
     * recording hint and video stabilisation for stills.
     */
    private void applyPreviewFrameRate() {
        List<Integer> frameRates = cameraParameters.getSupportedPreviewFrameRates();
        if (frameRates != null) {
            Integer max = Collections.max(frameRates);
            cameraParameters.setPreviewFrameRate(max);
        }
        cameraParameters.set("recording-hint", "false");
        if ("true".equals(cameraParameters.get("video-stabilization-supported"))) {
            cameraParameters.set("video-stabilization", "false");
        }
    }

    private void applyZoom() {
        if (cameraParameters.isZoomSupported()) {
            cameraParameters.setZoom(mZoomValue);
        }
    }

    /**
     * AE and AWB locks follow the focus manager's single lock flag where supported.
     */
    @TargetApi(16)
    private void applyAutoExposureLock() {
        if (aeLockSupported)
            cameraParameters.setAutoExposureLock(focusManager.getAeAwbLock());
    }

    @TargetApi(16)
    private void applyAutoWhiteBalanceLock() {
        if (awbLockSupported)
            cameraParameters.setAutoWhiteBalanceLock(focusManager.getAeAwbLock());
    }

    /**
     * Focus and metering areas come from the focus manager, only where supported.
     */
    @TargetApi(14)
    void applyFocusAreas() {
        if (focusAreaSupported)
            cameraParameters.setFocusAreas(focusManager.getFocusAreas());
    }

    @TargetApi(14)
    private void applyMeteringAreas() {
        if (meteringAreaSupported)
            cameraParameters.setMeteringAreas(focusManager.getMeteringAreas());
    }

    /**
     * Returns the first size whose width/height ratio matches within 1e-9, e.g. 1440x1080 for
     * 4000x3000; null when none matches.
     */
    private Camera.Size findSizeWithSameRatio(Camera.Size size, List<Camera.Size> sizeList) {
        Camera.Size ret = null;
        for (final Iterator<Camera.Size> iterator = sizeList.iterator(); iterator.hasNext(); ) {
            final Camera.Size listSize = iterator.next();
            double size1 = (double) listSize.width / listSize.height;
            double size2 = (double) size.width / size.height;
            if (Math.abs(size1 - size2) < 1e-09) {
                ret = listSize;
                break;
            }
        }
        return ret;
    }

    /**
     * @param o1 picture size
     * @param o2 preview size
     * @return true if the width of the picture size equal to the preview
     */
    private boolean hasSameWidth(Camera.Size o1, Camera.Size o2) {
        return o1.width == o2.width;
    }

    /**
     * Rebuilds preference-driven parameters: picture size, matching preview size, display fit,
     * scene, quality, exposure, flash, white balance and focus mode, pushing to the camera where
     * the preview size or scene changes.
     */
    @SuppressLint("InlinedApi")
    private void updateCameraParametersPreference() {
        applyAutoExposureLock();
        applyAutoWhiteBalanceLock();
        applyFocusAreas();
        applyMeteringAreas();
        // Setting keeps the supported lists; a camera listing no preview sizes contributes its
        // current one.
        Setting.setPictureSize(this.cameraParameters.getSupportedPictureSizes());
        Setting.setPreviewSize(this.cameraParameters.getSupportedPreviewSizes());
        if (this.cameraParameters.getSupportedPreviewSizes() == null && this.cameraParameters.getPreviewSize() != null) {
            List<Camera.Size> list = new ArrayList<>();
            list.add(this.cameraParameters.getPreviewSize());
            Setting.setPreviewSize(list);
        }
        Logger.debug("TencentModule", "updateCameraParametersPreference() mCameraId=" + cameraId2);
        Logger.debug("TencentModule",
                "updateCameraParametersPreference() getBackCameraId=" + CameraHolder.instance().getBackCameraId());
        // The back camera uses the picture size index stored in Setting, applied only when the
        // index is within the list.
        if (cameraId2 == CameraHolder.instance().getBackCameraId()) {
            Setting.instance().setDefalutPictureSize(CommonUtils.getScreenWidth(activity), CommonUtils.getScreenHeight(activity), screenRatio);
            int index = (Integer) Setting.instance().getSettings(Setting.SETTING_RAW_PHOTO_SAVE_SIZE);
            Logger.debug("TencentModule",
                    "updateCameraParametersPreference() 1 index=" + index + ";Setting.mPictureSize.size()="
                    + Setting.mPictureSize.size());
            if (Setting.mPictureSize.size() > 0 && index < Setting.mPictureSize.size()) {
                this.cameraParameters.setPictureSize(Setting.mPictureSize.get(index).width,
                        Setting.mPictureSize.get(index).height);
            }
            Logger.debug("TencentModule",
                    "updateCameraParametersPreference() 1 mParameter.getPictureSize=" + this.cameraParameters.getPictureSize());
        } else {
            // Other cameras pick the largest picture size with a preview size of the same ratio.
            List<Camera.Size> supportedPictureSizes = this.cameraParameters.getSupportedPictureSizes();
            List<Camera.Size> supportedPreviewSizes = this.cameraParameters.getSupportedPreviewSizes();
            if (supportedPictureSizes != null) {
                // Largest picture size first.
                Collections.sort(supportedPictureSizes, new Comparator<Camera.Size>() {
                    @Override
                    public int compare(Camera.Size lhs, Camera.Size rhs) {
                        // Compared in long; returns 1 when lhs is smaller, so sizes sort from
                        // largest area down.
                        return (long) lhs.height * lhs.width < (long) rhs.height * rhs.width ? 1
                                : (long) lhs.height * lhs.width == (long) rhs.height * rhs.width ? 0 : -1;
                    }
                });
                int count = supportedPictureSizes.size();
                Camera.Size selectedSize = null;
                for (int index = 0; index < count; index++) {
                    Camera.Size sameRatioPreviewSize = findSizeWithSameRatio(supportedPictureSizes.get(index),
                            supportedPreviewSizes);
                    // The integer division height/width is 1 for square sizes, e.g. 1080/1080, so
                    // those are skipped unless only one size exists; 3000/4000 is 0 and passes.
                    if (sameRatioPreviewSize != null && (supportedPictureSizes.size() <= 1
                            || supportedPictureSizes.get(index).height / supportedPictureSizes.get(index).width != 1)) {
                        // Normally the first, largest match is taken; with the equal-size property
                        // the loop continues, so the last match whose width equals its preview
                        // size wins.
                        if (!PhoneProperty.instance().isEqualPicAndPreviewSize()) {
                            selectedSize = supportedPictureSizes.get(index);
                            break;
                        }
                        selectedSize = hasSameWidth(supportedPictureSizes.get(index), sameRatioPreviewSize)
                                ? supportedPictureSizes.get(index) : selectedSize;
                    }
                }
                if (selectedSize != null) {
                    this.cameraParameters.setPictureSize(selectedSize.width, selectedSize.height);
                }
            }
        }
        // The settings views are refreshed 300 ms later on the main thread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PhotoModule.this.viewManager.updateSettingViews();
            }
        }, 300L);
        Camera.Size pictureSize = this.cameraParameters.getPictureSize();
        List<Camera.Size> supportedPreviewSizes = this.cameraParameters.getSupportedPreviewSizes();
        // Preview size is chosen for the picture's ratio, falling back to the current one.
        Camera.Size optimalSize = Util.getOptimalPreviewSize(activity, supportedPreviewSizes,
                (double) pictureSize.width / pictureSize.height);
        if (optimalSize == null) {
            Log.d("PhotoModule",
                    "PhotoModule updateCameraParametersPreference optimalSize is null with method Util.getOptimalPreviewSize()");
            optimalSize = this.cameraParameters.getPreviewSize();
        }
        Log.d("PhotoModule", "PhotoModule updateCameraParametersPreference optimalSize.w=" + optimalSize.width);
        Log.d("PhotoModule", "PhotoModule updateCameraParametersPreference optimalSize.h=" + optimalSize.height);
        if (cameraId2 == CameraHolder.instance().getFrontCameraId()) {
            // A device may force the front preview size as "width*height".
            String frontPreviewSize = PhoneProperty.instance().getFrontPreviewSize();
            if (frontPreviewSize != null && frontPreviewSize.length() > 0) {
                // "*" is a regex symbol, hence the escape; "1280*720" gives width 1280 and height
                // 720.
                String[] parts = frontPreviewSize.split("\\*");
                if (parts != null && parts.length == 2) {
                    optimalSize.width = Integer.valueOf(parts[0]);
                    optimalSize.height = Integer.valueOf(parts[1]);
                }
            }
        }
        // Pushed only when the size changes, then re-read from the camera; the old object is kept
        // if the read fails.
        if (!this.cameraParameters.getPreviewSize().equals(optimalSize)) {
            this.cameraParameters.setPreviewSize(optimalSize.width, optimalSize.height);
            Camera.Parameters previousParameters = this.cameraParameters;
            cameraProxy.setParameters(this.cameraParameters);
            this.cameraParameters = cameraProxy.getParameters();
            if (this.cameraParameters == null) {
                this.cameraParameters = previousParameters;
            }
        }
        Logger.info("TencentModule",
                "updateCameraParametersPreference(), preview w = " + optimalSize.width + ", h = " + optimalSize.height);
        Camera.Size previewSize = this.cameraParameters.getPreviewSize();
        // The preview stands upright on screen, so its short side is the width.
        previewWidth = previewSize.height;
        previewHeight = previewSize.width;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // Both crop height and focus area height restart at 0.
        cropHeight = 0;
        focusAreaHeight = 0;
        if (hasPreview || ApiHelper.HAS_SURFACE_TEXTURE) {
            GLSLRender.nativeScreenAspectRatio(0.0);
        }
        // Type 0 and the aspect ratio update run before the fit below.
        previewFrame.setFullScreenType(0);
        updatePreviewAspectRatio();
        // Fit the preview to the screen, keeping the preview's aspect ratio.
        mPreviewDisplayHeight = screenHeight;
        mPreviewDisplayWidth = screenHeight * previewSize.height / previewSize.width;
        // Trace: a 1080x2340 screen with a 1280x720 preview gives width 2340 × 720 / 1280 = 1316 >
        // 1080, so the width becomes 1080 and the height 1080 × 1280 / 720 = 1920.
        if (screenWidth < mPreviewDisplayWidth) {
            mPreviewDisplayWidth = screenWidth;
            mPreviewDisplayHeight = screenWidth * previewSize.width / previewSize.height;
        }
        // The focus manager maps touches using the fitted and the camera preview sizes.
        focusManager.setPreviewSize(mPreviewDisplayWidth, mPreviewDisplayHeight, previewSize.width, previewSize.height);
        String hdr = preferences.getString("pref_camera_hdr_key",
                activity.getString(com.tencent.ibg.camera.R.string.pref_camera_hdr_default));
        // The HDR preference overrides the stored scene mode.
        if (activity.getString(com.tencent.ibg.camera.R.string.setting_on_value).equals(hdr)) {
            sceneMode = "hdr";
        } else {
            sceneMode = preferences.getString("pref_camera_scenemode_key",
                    activity.getString(com.tencent.ibg.camera.R.string.pref_camera_scenemode_default));
        }
        // An unsupported scene falls back to the camera's own, and to "auto" when that is null on
        // version 8 or later.
        if (Util.isSupported(sceneMode, this.cameraParameters.getSupportedSceneModes())) {
            if (!this.cameraParameters.getSceneMode().equals(sceneMode)) {
                this.cameraParameters.setSceneMode(sceneMode);
                Camera.Parameters previousParameters = this.cameraParameters;
                cameraProxy.setParameters(this.cameraParameters);
                this.cameraParameters = cameraProxy.getParameters();
                if (this.cameraParameters == null) {
                    this.cameraParameters = previousParameters;
                }
            }
        } else {
            sceneMode = this.cameraParameters.getSceneMode();
            if (sceneMode == null && PlatformUtil.version() >= 8) {
                sceneMode = "auto";
            }
        }
        // JPEG quality comes from the camera profile when positive; failures keep the default.
        if (ApiHelper.HAS_CAMERAINFO) {
            try {
                if (PlatformUtil.version() >= 8) {
                    int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(cameraId2, CameraProfile.QUALITY_HIGH);
                    if (jpegQuality > 0) {
                        this.cameraParameters.setJpegQuality(jpegQuality);
                    }
                }
            } catch (Exception e) {
            }
        }
        // Exposure outside the camera's range is only logged.
        int exposure = CameraSettings.readExposure(preferences);
        int maxExposure = this.cameraParameters.getMaxExposureCompensation();
        if (exposure >= this.cameraParameters.getMinExposureCompensation() && exposure <= maxExposure) {
            this.cameraParameters.setExposureCompensation(exposure);
        } else {
            Log.w("TencentModule", "invalid exposure range: " + exposure);
        }
        // Flash, white balance and focus mode come from preferences only in the "auto" scene;
        // other scenes take focus mode from the camera.
        if ("auto".equals(sceneMode)) {
            String flashMode = preferences.getString("pref_camera_flashmode_key",
                    activity.getString(com.tencent.ibg.camera.R.string.pref_camera_flashmode_default));
            if (Util.isSupported(flashMode, this.cameraParameters.getSupportedFlashModes())) {
                this.cameraParameters.setFlashMode(flashMode);
            } else if (this.cameraParameters.getFlashMode() == null) {
                activity.getString(com.tencent.ibg.camera.R.string.pref_camera_flashmode_no_flash);
            }
            String whiteBalance = preferences.getString("pref_camera_whitebalance_key",
                    activity.getString(com.tencent.ibg.camera.R.string.pref_camera_whitebalance_default));
            if (Util.isSupported(whiteBalance, this.cameraParameters.getSupportedWhiteBalance())) {
                this.cameraParameters.setWhiteBalance(whiteBalance);
            } else if (this.cameraParameters.getWhiteBalance() == null && PlatformUtil.version() >= 8) {
            }
            // With focus and metering both available the focus mode is "auto"; otherwise the focus
            // manager's mode is used.
            if (mFocusAvailable && mMeteringAvailable) {
                focusManager.overrideFocusMode((String) null);
                if (PlatformUtil.version() >= 8) {
                    this.cameraParameters.setFocusMode("auto");
                }
            } else {
                focusManager.overrideFocusMode((String) null);
                this.cameraParameters.setFocusMode(focusManager.getFocusMode());
            }
        } else if (mFocusAvailable && mMeteringAvailable) {
            focusManager.overrideFocusMode((String) null);
            if (PlatformUtil.version() >= 8) {
                this.cameraParameters.setFocusMode("auto");
            }
        } else {
            // Non-auto scenes make the focus manager follow the camera's focus mode.
            focusManager.overrideFocusMode(this.cameraParameters.getFocusMode());
        }
        // The move callback is updated only when focus and metering are not both available and
        // continuous focus is supported.
        if ((!mFocusAvailable || !mMeteringAvailable) && continuousFocusSupported
                && ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK) {
            updateAutoFocusCallback();
        }
    }

    /**
     * Continuous-picture focus gets the move listener; any other mode clears it.
     */
    @TargetApi(16)
    private void updateAutoFocusCallback() {
        if (cameraProxy == null) {
            return;
        }
        if (cameraParameters == null) {
            return;
        }

        if (cameraParameters.getFocusMode().equals(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraProxy.setAutoFocusMoveCallback(
                    (AutoFocusMoveListener) autoFocusMoveCallback);
        } else {
            cameraProxy.setAutoFocusMoveCallback(null);
        }
    }

    /**
     * Only updates that include the zoom bit move the renderer.
     */
    private void updateZoomRenderer(int updateSet) {
        if ((updateSet & 2) != 0 && this.zoomRenderer != null && this.cameraParameters != null) {
            this.zoomRenderer.setZoom(this.cameraParameters.getZoom());
        }
    }

    /**
     * Message 26 carries the applied groups in arg1 to the main thread.
     */
    private void postParametersApplied(int updateSet) {
        Message msg = new Message();
        msg.what = 26;
        msg.arg1 = updateSet;
        mainHandler.sendMessage(msg);
    }

    /**
     * 按标志位更新相机参数：1 初始化，2 缩放，4 偏好设置
     */
    protected void applyCameraParameters(int updateSet) {
        // Parameters are fetched on first use; without a camera there is nothing to apply.
        if (cameraParameters == null) {
            if (cameraProxy == null) {
                return;
            }
            cameraParameters = cameraProxy.getParameters();
        }
        if (cameraParameters != null) {
            if ((updateSet & 1) != 0) {
                applyPreviewFrameRate();
            }
            if ((updateSet & 2) != 0) {
                applyZoom();
            }
            if ((updateSet & 4) != 0) {
                updateCameraParametersPreference();
            }
            // Trace: viewport width 1080 with a 720x1280 upright preview gives 1080 / 720 × 1280 =
            // 1920; if that exceeds the screen height minus the status bar, the app root is made
            // 1920 tall.
            ViewGroup appRoot = (ViewGroup) rootView.findViewById(com.tencent.ibg.camera.R.id.camera_app_root);
            int layoutWidth = WatermarkShow.getInstance().Camera_viewport_w;
            float sizeHeight = previewHeight;
            int rootHeight = (int) ((float) layoutWidth / previewWidth * sizeHeight);
            if (rootHeight > screenHeight - CameraActivity.statusBarHeight) {
                ((FrameLayout.LayoutParams) appRoot.getLayoutParams()).height = rootHeight;
                Log.e("TencentModule", "update CameraAppRoot size........");
            }
            // Every group edited above reaches the camera in this one call.
            if (cameraProxy != null) {
                cameraProxy.setParameters(cameraParameters);
            }
            postParametersApplied(updateSet);
        }
    }

    /**
     * 相机空闲时立即更新参数，否则合并标志位后延迟重试
     */
    private void requestParameterUpdate(int updateSet) {
        // Merges groups until the camera can take them; e.g. zoom (2) during focus then a
        // preference (4) leaves 6, applied by the retry of message 4 500 ms later. Without a
        // camera the pending set is discarded.
        pendingFlags |= updateSet;
        if (cameraProxy == null) {
            pendingFlags = 0;
        } else if (canApplyParameters()) {
            applyCameraParameters(pendingFlags);
            pendingFlags = 0;
        } else if (!mainHandler.hasMessages(4)) {
            // Only one retry is queued at a time.
            mainHandler.sendEmptyMessageDelayed(4, 500L);
        }
    }

    /**
     * Parameters can change when idle, or when focus is done outside a camera switch; && binds
     * tighter than ||.
     */
    private boolean canApplyParameters() {
        return cameraState == 1 || focusManager != null && focusManager.isFocusDone() && cameraState != 4;
    }

    /**
     * Reads the requested picture size and request flags from the extras as a side effect, e.g.
     * 800x600 gives picRatio 1.333; returns whether the action asks for an image.
     */
    private boolean isImageCaptureIntent() {
        String action = activity.getIntent().getAction();
        Bundle extras = activity.getIntent().getExtras();
        picHeight = extras != null ? extras.getInt("PicHeight", 0) : 0;
        picWidth = extras != null ? extras.getInt("PicWidth", 0) : 0;
        Log.d("PhotoModule", "PhotoModule isImageCaptureIntent mPicHeight=" + picHeight);
        Log.d("PhotoModule", "PhotoModule isImageCaptureIntent mPicWidth=" + picWidth);
        if (picHeight != 0 && picWidth != 0) {
            picRatio = (float) picWidth / picHeight;
        }
        Log.d("PhotoModule", "PhotoModule isImageCaptureIntent mPicRatio=" + picRatio);
        if (extras != null) {
            fromWxRequest = extras.getBoolean("fromWXReq");
            transaction = extras.getString("transaction");
        }
        return "android.media.action.IMAGE_CAPTURE".equals(action)
                || "android.media.action.IMAGE_CAPTURE_SECURE".equals(action);
    }

    /**
     * Preference changes are ignored while paused; otherwise the preference group is queued and
     * the preview ratio refreshed.
     */
    @Override
    public void onPreferenceChanged() {
        if (!paused) {
            RecordLocationPreference.readRecordLocation(preferences, contentResolver);
            requestParameterUpdate(4);
            updatePreviewAspectRatio();
        }
    }

    /**
     * Starts a switch unless paused or one is pending; with surface textures the texture is copied
     * first, state 4 blocks input, and onPreviewTextureCopied sends message 7 to finish.
     */
    public void requestSwitchCamera(int newCameraId) {
        if (!paused && this.pendingSwitchCameraId == -1) {
            frameCount = 0;
            this.pendingSwitchCameraId = newCameraId;
            if (ApiHelper.HAS_SURFACE_TEXTURE) {
                Log.v("TencentModule", "Start to copy texture. cameraId2=" + newCameraId);
                ((CameraScreenNail) activity.screenNail).copyTexture();
                setCameraState(4);
            } else {
                switchCamera();
            }
        }
    }

    /**
     * Closes the current camera and opens cameraId2 synchronously on the calling thread, then
     * rebuilds capabilities, focus, preview and controls; an open failure sends message 31.
     */
    @SuppressLint("InlinedApi")
    private void switchCamera() {
        if (!paused) {
            Log.v("TencentModule", "Start to switch camera. id=" + pendingSwitchCameraId);
            TraceLog.write("PhotoModule Start to switch camera. id=" + pendingSwitchCameraId);
            if (pendingSwitchCameraId != -1) {
                cameraId2 = pendingSwitchCameraId;
                pendingSwitchCameraId = -1;
            }
            // cameraId2 already holds the new id, so the rotation is chosen for the camera being
            // opened.
            rotateCamera(isFrontCamera() ? GlobalConfig.getFrontCameraRotate() : GlobalConfig.getBackCameraRotate());
            // A queued focus-area update would target the closed camera.
            mainHandler.removeMessages(29);
            releaseCamera();
            if (focusManager != null) {
                focusManager.resetFocus();
            }
            // Preferences are bound to the new camera id before its local preferences are
            // upgraded.
            preferences.setLocalId(activity, cameraId2);
            CameraSettings.upgradeGlobalPreferences(preferences.getGlobal());
            CameraSettings.upgradeLocalPreferences(preferences.getLocal(), cameraId2);
            try {
                cameraProxy = Util.openCamera(activity, cameraId2);
                cameraParameters = cameraProxy.getParameters();
            } catch (CameraHardwareException e) {
                mainHandler.sendEmptyMessage(31);
                return;
            } catch (Exception e) {
                mainHandler.sendEmptyMessage(31);
                return;
            }
            // Capabilities are re-read for the new camera before the focus manager takes its
            // parameters.
            initializeCapabilities();
            if (!ApiHelper.HAS_CAMERAINFO) {
                focusManager.setMirror(false);
            } else {
                Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[cameraId2];
                if (PlatformUtil.version() >= 9) {
                    boolean mirror = info.facing == 1;
                    focusManager.setMirror(mirror);
                }
            }
            focusManager.setParameters(cameraParameters2);
            startPreview();
            setCameraState(1);
            // Flash setup is skipped for a front camera when the device disables front flash.
            if (!CameraHolder.isFrontCamera(cameraId2) || !PhoneProperty.instance().isFrontCameraCloseFlash()) {
                setupFlashMode();
            }
            updateSettingsUi();
            if (ApiHelper.HAS_SURFACE_TEXTURE) {
                // The screen nail is refreshed 500 ms later through message 8.
                mainHandler.sendEmptyMessageDelayed(8, 500L);
            }
        }
    }

    /**
     * Finishes a switch started by requestSwitchCamera through message 7.
     */
    @Override
    public void onPreviewTextureCopied() {
        mainHandler.sendEmptyMessage(7);
    }

    @Override
    public void onCaptureTextureCopied() {
    }

    /**
     * Each interaction restarts the two-minute screen-on timer.
     */
    @Override
    public void onUserInteraction() {
        if (!activity.isFinishing()) {
            keepScreenOnAwhile();
        }
    }

    private void resetScreenOn() {
        mainHandler.removeMessages(3);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The screen stays on for 120000 ms, two minutes, after which message 3 clears the flag.
     */
    private void keepScreenOnAwhile() {
        mainHandler.removeMessages(3);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainHandler.sendEmptyMessageDelayed(3, 120000L);
    }

    private void doNothing() {
    }

    /**
     * Reads capabilities from a fresh parameters copy; a device property can force focus areas on.
     */
    private void initializeCapabilities() {
        cameraParameters2 = cameraProxy.getParameters();
        focusAreaSupported = Util.isFocusAreaSupported(cameraParameters2)
                || PhoneProperty.instance().isForceAreaFocus();
        meteringAreaSupported = Util.isMeteringAreaSupported(cameraParameters2);
        aeLockSupported = Util.isAutoExposureLockSupported(cameraParameters2);
        awbLockSupported = Util.isAutoWhiteBalanceLockSupported(cameraParameters2);
        continuousFocusSupported = Util.isContinuousFocusSupported(cameraParameters2);
    }

    /**
     * Returns the vertical offset of the preview: 0 with surface textures, otherwise centred, e.g.
     * (1920 − 1440) / 2 = 240.
     */
    @Override
    public int onSizeChanged(int width, int height) {
        int screenHeight = CommonUtils.getScreenHeight(activity);
        int topBarHeight = (int) activity.getResources()
                .getDimension(com.tencent.ibg.camera.R.dimen.camera_top_bar_min_height);
        RelativeLayout bottomBar = (RelativeLayout) activity.findViewById(com.tencent.ibg.camera.R.id.camera_bottom_bar);
        if (viewManager.getPreviewCover() != null) {
            viewManager.getPreviewCover().setVisibility(View.VISIBLE);
        }
        int offset;
        if (ApiHelper.HAS_SURFACE_TEXTURE) {
            ((CameraScreenNail) activity.screenNail).setTopOffset(topBarHeight);
            offset = 0;
        } else {
            offset = (screenHeight - height) / 2;
        }
        if (activity != null) {
            View switcherView = activity.getSwitcherView();
            if (switcherView != null) {
                switcherView.setSelected(false);
            }
        }
        canSnap = true;
        return offset;
    }

    /**
     * The size is read now and applied on the UI thread, e.g. 1280/720 gives 1.78.
     */
    void updatePreviewAspectRatio() {
        if (cameraParameters != null && activity != null && previewFrame != null) {
            final Camera.Size size = cameraParameters.getPreviewSize();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    previewFrame.setAspectRatio((double) size.width / size.height);
                }
            });
        }
    }

    @Override
    public boolean needsSwitcher() {
        return !imageCaptureIntent;
    }

    @Override
    public void onShowSwitcherPopup() {
    }

    /**
     * Toggles cameras while the activity is not busy: from the back camera to the front, otherwise
     * to the back.
     */
    @Override
    public void onSwitchCamera() {
        if (!activity.isCameraBusy()) {
            int backCameraId = CameraHolder.instance().getBackCameraId();
            requestSwitchCamera(cameraId2 == CameraHolder.instance().getBackCameraId()
                    ? CameraHolder.instance().getFrontCameraId() : backCameraId);
        }
    }

    /**
     * A snapshot result is queued for saving at its own size with orientation 0, and message 14
     * takes the next burst shot.
     */
    @Override
    public void onSnapBitmap(Bitmap bitmap) {
        filterThread.queueSave(null, bitmap, null, null, null, bitmap.getWidth(), bitmap.getHeight(), 0, new Runnable() {
            @Override
            public void run() {
                // Locks the module because storeImage2 writes outputUri under the same lock.
                synchronized (PhotoModule.this) {
                    if (outputUri != null) {
                        Util.broadcastNewPicture(activity, outputUri);
                    }
                }
            }
        });
        mainHandler.sendEmptyMessage(14);
    }

    /**
     * A capture intent that should return a result writes the bitmap to outputUri and finishes
     * with RESULT_OK; the bitmap is also queued for the gallery when needSaveBitmap allows.
     */
    @Override
    public void onFilterBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (imageCaptureIntent && !fromWxRequest && AppUtils.shouldReturnResult(activity)) {
                saveImage(null, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setResult(Activity.RESULT_OK);
                        Log.d("PhotoModule", "PhotoModule onActivityResult CameraActivity finish RESULT_OK 1");
                        activity.finish();
                    }
                });
            }
            if (needSaveBitmap()) {
                filterThread.queueSave(null, bitmap, null, null, null, bitmap.getWidth(), bitmap.getHeight(), 0,
                        new Runnable() {
                            @Override
                            public void run() {
                                synchronized (PhotoModule.this) {
                                    if (outputUri != null) {
                                        Util.broadcastNewPicture(activity, outputUri);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Loads the front or back camera setting for the current camera.
     */
    public void loadCameraSetting() {
        cameraSetting = (Integer) CameraConfig.getInstance().get(cameraId2 == CameraHolder.instance().getFrontCameraId()
                ? CameraConfig.KEY_FRONT_CAMERA : CameraConfig.KEY_BACK_CAMERA);
    }

    public void postStatusMessage(int value) {
        Message msg = new Message();
        msg.what = 21;
        msg.arg1 = value;
        mainHandler.sendMessage(msg);
    }

    /**
     * True when the current camera is the back camera.
     */
    public boolean isBackCamera() {
        return cameraId2 == CameraHolder.instance().getBackCameraId();
    }

    public boolean isFocusing() {
        return cameraState == 2;
    }

    /**
     * Also rewrites the static debugEnabled flag with its result.
     */
    @Override
    public boolean isFrontCamera() {
        if (cameraId2 == CameraHolder.instance().getFrontCameraId()) {
            debugEnabled = true;
        } else {
            debugEnabled = false;
        }

        return debugEnabled;
    }

    @Override
    public void onFps(int fps) {
    }

    @Override
    public void onPictureCentered() {
        if (focusManager != null) {
            focusManager.setCameraCentered(false);
        }
    }

    @Override
    public void onCameraCentered() {
        if (focusManager != null) {
            focusManager.setCameraCentered(true);
        }
    }

    /**
     * 启动预览完毕后触发回调
     */
    @Override
    public void startPreviewEnd() {
        // The first preview start delays autofocus 3000 ms, later starts 2000 ms; the focus area
        // display follows 200 ms later.
        allowCapture = true;
        if (enabled) {
            focusManager.autoFocusDelayed(3000);
            enabled = false;
        } else {
            focusManager.autoFocusDelayed(2000);
        }
        postFocusStatus(true);
    }

    /**
     * Focuses at the centre of the display width and viewport height, e.g. width 1080, viewport
     * 1440 and status bar 72 give (540, 756).
     */
    public void updateFocusArea() {
        // Skipped while paused, without a camera, without firstTimeInitialized, or in states 0, 2, 3
        // and 4.
        if (!paused && cameraProxy != null && firstTimeInitialized && cameraState != 3 && cameraState != 4
                && cameraState != 0 && cameraState != 2
                && PhoneProperty.instance().isSupportAutoFocus()) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int areaHeight = WatermarkShow.getInstance().Camera_viewport_h + CameraActivity.statusBarHeight;
            focusManager.focusAt(display.getWidth() / 2, areaHeight / 2,
                    focusAreaWidth, focusAreaHeight);
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public boolean isContinuousFocusSupported() {
        return continuousFocusSupported;
    }

    /**
     * Message 27 arrives 200 ms later with 1 to show or 0 to hide the focus area.
     */
    public void postFocusStatus(boolean start) {
        Message msg = new Message();
        msg.what = 27;
        msg.arg1 = start ? 1 : 0;
        mainHandler.sendMessageDelayed(msg, 200);
    }

    /**
     * Tracks device stillness from accelerometer samples; after five still samples at least 50 ms
     * apart following motion, autofocus runs.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        final int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER || type == Sensor.TYPE_ORIENTATION) {
            // Sensor timestamps are nanoseconds, so this keeps samples at least 50 ms apart.
            if (event.timestamp - lastSensorTime >= minStorageSpace) {
                lastSensorTime = event.timestamp;
                // accelerationDelta holds the squared distance between samples. A change of 1 on each
                // axis gives 3, which still counts as still.
                accelerationDelta = Math.pow(event.values[0] - lastX, 2) + Math.pow(event.values[1] - lastY, 2) + Math.pow(event.values[2] - lastZ, 2);
                // Trace: a change of 20 on one axis gives 400 and is used; 40 gives 1600 and is
                // ignored, returning before the last values are updated.
                if (accelerationDelta > 1000) {//变化过大时忽略本次数据
                    return;
                }
                if (accelerationDelta <= 3) {
                    //处于静止期
                    if (!isStable) {
                        ++stableCounter;
                        if (stableCounter > maxStableCount) {
                            isStable = true;
                            onDeviceStable();
                        }
                    } else {
                        //已处于静止期
                        onStableHold();
                    }
                } else {
                    // Any movement restarts the count of five still samples.
                    stableCounter = 0;
                    if (isStable) {
                        isStable = false;
                        stableCounter = 0;
                        onMotionDetected();
                    } else {
                        onMotionCleared();
                    }
                }
            }
            // Every sample within the gap still updates the reference values, so deltas compare
            // against the latest reading.
            lastX = event.values[0];
            lastY = event.values[1];
            lastZ = event.values[2];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void onMotionDetected() {
    }

    private void onMotionCleared() {
    }

    /**
     * Autofocus starts immediately only after the preview has reported start.
     */
    private void onDeviceStable() {
        Logger.d(" sensor ", "******************** deviceBecomeStable = ");
        if (allowCapture) {
            focusManager.autoFocusDelayed(0);
        }
    }

    private void onStableHold() {
    }

    /**
     * 注册加速度传感器监听
     */
    public void registerSensors() {
        // Registers this module for the accelerometer at UI rate once.
        if (orientationLocked) return;
        if (sensorManager == null) {
            sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
        }

        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

        orientationLocked = true;
    }

    /**
     * 移除传感器监听
     */
    public void releaseHandlers() {
        // Unregisters and drops the sensor manager so registerSensors fetches it again.
        if (!orientationLocked) return;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        orientationLocked = false;
    }

    @Override
    public void rotateCamera(int degree) {
        // The degree is stored in focusMode and added to the JPEG rotation of each shot.
        focusMode = degree;
    }

    /**
     * Runs on the job thread: writes the full-size JPEG, copies EXIF for front-camera shots from
     * the square photo, records the path and asks for a media scan.
     */
    public void saveJpeg(byte[] data, final String time) {
        String path = Storage.getFilePath(time);
        final File file = new File(path);

        try {
            // A file that cannot be created is only logged; the write below then fails and is
            // logged too.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }


        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data, 0, data.length);
            fileOutputStream.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Front-camera shots were mirrored and lost the camera's EXIF, so it is copied back from the
        // source, with the current place and description.
        if (CameraHolder.isFrontCamera(cameraId2)) {
            try {
                ExifUtils.copyExif(photoPath, path, DataManager.getInstance().getExifLocation(),
                        DataManager.getInstance().getExifDescription());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Records the path even when writing failed.
        DataManager.getInstance().currentPhotoPath = path;

        Util.scanFile(activity, path);
    }

    /**
     * Formats the current time and swaps ':' and ' ' for '_' so the stamp can be used in a file
     * name.
     */
    public static String currentTimestamp() {
        return DateFormat.format("yyyy:MM:dd kk:mm:ss",
                System.currentTimeMillis()).toString()
                .replace(":", "_").replace(" ", "_");
    }

    /**
     * Called by startPreview just before the preview starts.
     */
    abstract void initializeUi();

    /**
     * Called by onPauseAfterSuper after the camera is released.
     */
    abstract void releaseResources();

    /**
     * Layout resource inflated into the root view by init.
     */
    abstract int getCaptureMode();

    /**
     * Called with true by refreshPreviewUi.
     */
    abstract void updateUi(boolean visible);

    /**
     * One queued bitmap or JPEG save with its target and size, built by queueSave.
     */
    private static class SaveRequest {
        byte[] data;
        Bitmap bitmap;
        Uri uri;
        String title;
        Location loc;
        int width, height;
        int orientation;
        Runnable callback;
    }

    /**
     * Forwards continuous-focus start and stop to the focus manager.
     */
    @TargetApi(16)
    private final class AutoFocusMoveListener
            implements Camera.AutoFocusMoveCallback
    {
        @Override
        public void onAutoFocusMoving(boolean start, Camera camera)
        {
            focusManager.onAutoFocusMoving(start);
        }
    }

    /**
     * Reports the autofocus result, ignored while paused; results under 500 ms are held back 1500
     * ms.
     */
    private final class AutoFocusResultCallback
            implements Camera.AutoFocusCallback
    {
        @Override
        public void onAutoFocus(boolean success, Camera camera)
        {
            if (paused)
            {
                return;
            }

            // Trace: a 200 ms focus is reported by message 28 about 1.7 s after autoFocus began,
            // and state stays 2 meanwhile.
            autoFocusTime = System.currentTimeMillis() - autoFocusStartTime;
            Logger.i("TencentModule", "mAutoFocusTime = " + autoFocusTime + "ms");
            // A very quick focus result is reported later instead of right away
            if (autoFocusTime < 500L)
            {
                Message message = new Message();
                message.what = 28;
                message.arg1 = success ? 1
                        : 0;
                mainHandler.sendMessageDelayed(message, 1500L);
                return;
            }
            // A slower result replaces any held one.
            if (mainHandler.hasMessages(28))
            {
                mainHandler.removeMessages(28);
            }
            setCameraState(1);
            focusManager.onAutoFocus(success, shutterButton.isPressed());
        }
    }

    /**
     * Starts itself in the constructor; its handler is created in onLooperPrepared on the thread's
     * own looper.
     */
    private class JobThread extends HandlerThread {
        private Handler jobHandler;

        public JobThread() {
            super("jobThread");
            start();
        }

        @Override
        protected void onLooperPrepared() {
            jobHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Logger.debug("TencentModule", "JobThread -> handleMessage(), msg.what = " + msg.what);

                    switch (msg.what) {
                        case 0: {
                            byte[] data = (byte[])msg.obj;
                            saveJpeg(data, PhotoModule.currentTimestamp());
                        }
                        break;
                    }

                }
            };
        }
    }

    /**
     * Records the raw callback time, used when no postview callback arrives.
     */
    private final class RawPictureCallback
            implements Camera.PictureCallback
    {
        @Override
        public void onPictureTaken(byte[] rawData, Camera camera)
        {
            rawCallbackTime = System.currentTimeMillis();
            Logger.v("TencentModule", "mShutterToRawCallbackTime = "
                    + (rawCallbackTime - shutterCallbackTime) + "ms");
        }
    }

    /**
     * Records when the postview arrives so JpegCallback can split the time from shutter to
     * picture.
     */
    private final class PostViewPictureCallback
            implements Camera.PictureCallback
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            postViewCallbackTime = System.currentTimeMillis();
            Logger.v("TencentModule", "mShutterToPostViewCallbackTime = "
                    + (postViewCallbackTime - shutterCallbackTime) + "ms");
        }
    }

    /**
     * Shutter moment: timings are taken, the capture signal closed and the photo marked in
     * progress.
     */
    private final class ShutterListener
            implements Camera.ShutterCallback
    {
        @Override
        public void onShutter()
        {
            activity.refreshViewState();
            shutterCallbackTime = System.currentTimeMillis();
            lastShotTime = shutterCallbackTime - captureStartTime;
            Logger.info("TencentModule", "onShutter(), after capture, time cost = " + lastShotTime);
            captureDone.close();
            setPhotoInProgress(true);
            if (!ApiHelper.HAS_SURFACE_TEXTURE)
            {
            }
        }
    }

    /**
     * Zoom changes from the renderer update the parameters through the merged update path.
     */
    private class ZoomChangeListener
            implements ZoomRenderer.OnZoomChangedListener
    {
        @Override
        public void onZoomValueChanged(int index)
        {
            if (paused)
            {
                return;
            }

            mZoomValue = index;

            // Not useful to change zoom value when the activity is paused.
            if (cameraParameters == null || cameraProxy == null)
            {
                return;
            }

            // The zoom group is applied now or after focus finishes.
            requestParameterUpdate(2);
        }

        @Override
        public void onZoomStart()
        {
        }

        @Override
        public void onZoomEnd()
        {
        }
    }
	/**
	 * Face detection worker; init starts it and its handler is created on this thread's looper.
	 */
	class FaceDetectThread extends HandlerThread {
		Handler handler;
		/**
		 * Cleared by toggleFaceDetector; frame detection runs only while true.
		 */
		boolean running;

		public FaceDetectThread() {
			super("faceDetectorThread");
		}

		@Override
		protected void onLooperPrepared() {
			this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					DataManager.getInstance();
					// JPEG rotation for the current orientation; also turns the scaled frame
					// upright.
					int orient = Util.getJpegRotation(cameraId2, orientation);
					float facePicScale = 0f;
					String configure = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
					Logger.debug("TencentModule",
							"FaceDetectorThread -> handleMessage(), jpeg orient = "
									+ orient);
					switch (msg.what) {
					default:
						break;
					case 0: {
						Logger.debug("TencentModule",
								"FaceDetectorThread -> handleMessage(), msg.what = MSG_FACE_DETECT");
						// Frames are ignored in video mode or while detection is off.
						if ((activity.isVideoMode()) || !running) {
							break;
						}
						// A new frame frees the bitmap of any held analysis.
						recyclePendingBitmap();
						byte data[] = (byte[]) msg.obj;
						if (data == null || data.length <= 0) {
							Logger.error("TencentModule",
									"MSG_FACE_DETECT data is null");
							break;
						}

						int width = cameraParameters.getPreviewSize().width;
						int height = cameraParameters.getPreviewSize().height;
						Logger.debug("TencentModule", "MSG_FACE_DETECT preview width = "
								+ width + ", height = " + height);
						try {
							// The thumbnail is reused and recreated only when the preview size
							// changes.
							if (thumbnail == null
									|| thumbnail.getWidth() != width
									|| thumbnail.getHeight() != height) {
								if (thumbnail != null
										&& !thumbnail.isRecycled())
									thumbnail.recycle();
								Logger
										.debug("TencentModule",
												(new StringBuilder())
														.append("MSG_FACE_DETECT create bitmap with width = ")
														.append(width)
														.append(", height = ")
														.append(height)
														.toString());
								thumbnail = Bitmap.createBitmap(width, height,
										Bitmap.Config.ARGB_8888);
							}
							QQFace.YUV2Bitmap(data, thumbnail);
						} catch (Exception e) {
							Log.e("org.opencv.samples.puzzle15",
									(new StringBuilder())
											.append("Utils.matToBitmap() throws an exception: ")
											.append(e.getMessage()).toString());
							break;
						}
						float scale;
						int scaleWidth;
						int scaleHeight;
						// Detection runs on a quarter-size image, e.g. 1280x720 becomes 320x180.
						scale = 4F;
						scaleWidth = (int) ((float) thumbnail.getWidth() / scale);
						scaleHeight = (int) ((float) thumbnail.getHeight() / scale);
						Logger
								.debug("TencentModule",
										(new StringBuilder())
												.append("MSG_FACE_DETECT source bitmap = ")
												.append(thumbnail)
												.append(", source bitmap.width = ")
												.append(thumbnail.getWidth())
												.append(", height = ")
												.append(thumbnail.getHeight())
												.toString());
						Logger
								.debug("TencentModule",
										(new StringBuilder())
												.append("MSG_FACE_DETECT request parameter: scale rate = ")
												.append(scale)
												.append(", scale width = ")
												.append(scaleWidth)
												.append(", scale height = ")
												.append(scaleHeight).toString());
						Bitmap dstBitmap = Bitmap.createScaledBitmap(thumbnail,
								scaleWidth, scaleHeight, false);
						Logger
								.debug("TencentModule",
										(new StringBuilder())
												.append("MSG_FACE_DETECT after scale, dstBitmap = ")
												.append(dstBitmap)
												.append(", dstBitmap width = ")
												.append(dstBitmap.getWidth())
												.append(", dstBitmap height = ")
												.append(dstBitmap.getHeight())
												.toString());
						// The unrotated copy is recycled once the rotated one exists.
						Bitmap dstBitmapRotated;
						if (orient == 0)
							dstBitmapRotated = dstBitmap;
						else {
							dstBitmapRotated = PixDpUtil.rotateBitmap(dstBitmap,
									orient);
							if (dstBitmap != null && !dstBitmap.isRecycled())
								dstBitmap.recycle();
						}
						int w = dstBitmapRotated.getWidth();
						int h = dstBitmapRotated.getHeight();
						// Big-face mode is on unless the watermark sid is "faceTwin".
						boolean isDetectBigFace = true;
						if ("faceTwin".equals(configure))
							isDetectBigFace = false;
						Logger.debug("TencentModule",
								(new StringBuilder())
										.append("MSG_FACE_DETECT isDetectBigFace = ")
										.append(isDetectBigFace).toString());
						// The input bitmap is recycled after detection.
						QQFaceNode faceNodes[] = QQFace.DetectFace(
								dstBitmapRotated, isDetectBigFace);
						if (dstBitmapRotated != null
								&& !dstBitmapRotated.isRecycled()) {
							Logger
									.debug("TencentModule",
											(new StringBuilder())
													.append("MSG_FACE_DETECT recycle bitmap = ")
													.append(dstBitmapRotated)
													.toString());
							dstBitmapRotated.recycle();
						}
						int previewWidth = mPreviewSurface.getWidth();
						int previewHeight = mPreviewSurface.getHeight();
						// Trace: orient 90 with a rotated 180x320 image and a 1080x1920 surface
						// gives scale 6 on both axes; orient 0 swaps the axes used.
						float scaleW = 1.0F * previewWidth / (orient == 0 ? h : w);
						float scaleH = 1.0F * previewHeight / (orient == 0 ? w : h);
						Logger
								.debug("TencentModule",
										(new StringBuilder())
												.append("MSG_FACE_DETECT scaleW = ")
												.append(scaleW)
												.append(", scaleH = ")
												.append(scaleH)
												.append(", preview w = ")
												.append(previewWidth)
												.append(", preview h = ")
												.append(previewHeight)
												.append(", dst width = ")
												.append(dstBitmapRotated.getWidth())
												.append(", dst height = ")
												.append(dstBitmapRotated.getHeight()).toString());
						Logger
								.debug("TencentModule",
										(new StringBuilder())
												.append("MSG_FACE_DETECT camera preview size: [")
												.append(width)
												.append(", ")
												.append(height)
												.append("], preview surface view size: [")
												.append(previewWidth)
												.append(", ")
												.append(previewHeight)
												.append("], scaleW = ")
												.append(scaleW)
												.append(", scaleH = ")
												.append(scaleH).toString());
						boolean isFrontCamera = Util.isFrontCamera(cameraId2);
						Logger.debug("TencentModule",
								(new StringBuilder())
										.append("MSG_FACE_DETECT isFrontCamera = ")
										.append(isFrontCamera).toString());
						// Listeners get the face count, 0 when none.
						int faceCount = (faceNodes != null)
								&& (faceNodes.length != 0) ? faceNodes.length
								: 0;
						WatermarkDataObserver.getInstance().onFaceDetectorUpdateInCamera(faceCount);
						if (faceNodes != null) {
							QQFaceNode node[] = faceNodes;
							int count = node.length;
							for (int j = 0; j < count; j++) {
								QQFaceNode fn = node[j];
								fn.scale(scaleW, scaleH);
								// In landscape (90 or 270) boxes are turned into the landscape
								// frame.
								if (lastOrientation == 270
										|| lastOrientation == 90) {
									int bounds[] = new int[4];
									bounds[0] = fn.x;
									bounds[1] = fn.y;
									bounds[2] = fn.w;
									bounds[3] = fn.h;
									bounds = WatermarkXMLUtils.transformXYWHToLand(
											bounds, previewWidth,
											previewHeight, lastOrientation);
									fn.x = bounds[0];
									fn.y = bounds[1];
									fn.w = bounds[2];
									fn.h = bounds[3];
								}
								// Only front-camera boxes are mirrored.
								if (!isFrontCamera)
									continue;
								// The front camera preview is mirrored
								switch (orient) {
								case 0:
									Logger
											.debug("TencentModule",
													(new StringBuilder())
															.append("MSG_FACE_DETECT old y = ")
															.append(fn.y
																	+ fn.h)
															.toString());
									// Mirrors y about the centre, giving H − y − h: for H 1920, y
									// 100 and h 200 the new y is 1620.
									int _tmp1 = previewHeight;
									fn.y = _tmp1 / 2 + (_tmp1 / 2 - (fn.y + fn.h));
									Logger.debug("TencentModule",
											(new StringBuilder())
													.append("MSG_FACE_DETECT new y = ")
													.append(fn.y).toString());
									break;
								case 270:
									Logger
											.debug("TencentModule",
													(new StringBuilder())
															.append("MSG_FACE_DETECT old x = ")
															.append(fn.x
																	+ fn.w)
															.toString());
									// Mirrors x about the centre the same way for orient 270;
									// other rotations are not mirrored.
									int _tmp0 = previewWidth;
									fn.x = _tmp0 / 2 + (_tmp0 / 2 - (fn.x + fn.w));
									Logger.debug("TencentModule",
											(new StringBuilder())
													.append("MSG_FACE_DETECT new x = ")
													.append(fn.x).toString());
									break;
								}
							}

						}
						// The overlay is updated even when no faces were found.
						setFaceNodes(faceNodes);
						// Stamps the end of detection, from which onPreviewFrame counts its 80 ms.
						PhotoModule.lastFaceDetectTime = System
								.currentTimeMillis();
						break;
					}

					// Face analysis of a captured bitmap; queued frame detections are dropped
					// first.
					case 1: { // '\001'
						faceDetectThread.handler.removeMessages(0);
						Logger
								.debug("TencentModule",
										"FaceDetectorThread -> handleMessage(), msg.what = MSG_FACE_ANALYSIS");
						QQFaceNode nodes[] = null;
						Bitmap originBitmap = (Bitmap) msg.obj;
						Logger
								.debug("TencentModule",
										(new StringBuilder())
												.append("MSG_FACE_ANALYSIS originBitmap = ")
												.append(originBitmap)
												.toString());

						Bundle data = msg.getData();
						if (data != null)
							facePicScale = data.getFloat("faceScale");
						Logger.debug("TencentModule",(new StringBuilder())
										.append("MSG_FACE_ANALYSIS orient = ")
										.append(orient)
										.append(", facePicScale = ")
										.append(facePicScale).toString());
						// Nodes held by DataManager are reused; only when none exist is a face
						// attribute pass run.
						if (originBitmap == null)
							break;
						// Face nodes already held by DataManager are reused, and FaceAttribute only
						// runs when there are none.
						nodes = DataManager.getInstance().getPhotoFaceNodes();
						QQFaceInfo faceInfo;
						if (nodes == null) {
							Logger
									.debug("TencentModule",
											(new StringBuilder())
													.append("MSG_FACE_ANALYSIS FaceAttribute originBitmap = ")
													.append(originBitmap)
													.toString());
							// The attribute pass needs ARGB_8888, so other bitmaps are copied to
							// it first.
							if (originBitmap.getConfig().equals(Bitmap.Config.ARGB_8888)) {
								faceInfo = QQFace.FaceAttribute(originBitmap);
							} else {
								Logger
										.error("TencentModule",
												"MSG_FACE_ANALYSIS Abnormal Case:The origin bitmap is not ARGB_8888, need do copy");
								originBitmap = originBitmap.copy(Bitmap.Config.ARGB_8888,
										true);
								faceInfo = QQFace.FaceAttribute(originBitmap);
							}
							if (faceInfo != null) {
								DataManager a2 = DataManager.getInstance();
								a2.setFaceInfo(faceInfo);
								if (faceInfo.faceNodes != null) {
									int i = faceInfo.faceNodes.length;
									nodes = new QQFaceNode[i];
									// Copied nodes are scaled by faceScale and stored.
									for (int index2 = 0; index2 < i; index2++) {
										nodes[index2] = new QQFaceNode(
												faceInfo.faceNodes[index2]);
										nodes[index2].scale(facePicScale,
												facePicScale);
									}

									DataManager.getInstance().setPhotoFaceNodes(nodes);
									DataManager.getInstance().savePreservedPhotoFaceNodes();
								}
							}
							Logger
									.debug("TencentModule",
											(new StringBuilder())
													.append("MSG_FACE_ANALYSIS faceNodes length = ")
													.append(nodes == null ? "null"
															: Integer.valueOf(nodes.length))
													.toString());
						}
						// Closes the dialog shown by sendToFaceAnalysis2, then listeners and
						// "beauty" text marks are updated.
						activity.dismissFaceDetectingDialog();
						Logger.debug("TencentModule",
								"MSG_FACE_ANALYSIS, onFaceUpdate before");
						WatermarkDataObserver.getInstance().onFaceUpdate(true, nodes);
						Logger.debug("TencentModule",
								"MSG_FACE_ANALYSIS, onFaceUpdate after");
						Set<String> movementStringSet = DataManager.getInstance().getSidsByTid(
								"beauty");
						if (movementStringSet != null) {
							for (String s1 : movementStringSet) {
								WatermarkDataManager.getInstance().setTextUpdateMark(s1, Boolean.valueOf(true));
							}
						}
						break;
					}
					// Applies makeup at the degree from the bundle, reusing stored face info or
					// computing it first.
					case 2: { // '\002'
						Logger
								.debug("TencentModule",
										"FaceDetectorThread -> handleMessage(), msg.what = MSG_FACE_COSMETIC");
						Bitmap originBitmap = (Bitmap) msg.obj;
						Logger
								.debug("TencentModule",
										(new StringBuilder())
												.append("MSG_FACE_COSMETIC originBitmap = ")
												.append(originBitmap)
												.toString());
						facePicScale = 0.0F;
						int cosmeticDegree = 0;
						Bundle data = msg.getData();
						if (data != null) {
							facePicScale = data.getFloat("faceScale");
							cosmeticDegree = data.getInt("cosmeticDegree");
							Logger.debug(
									"TencentModule",
									(new StringBuilder())
											.append("MSG_FACE_COSMETIC cosmeticDegree = ")
											.append(cosmeticDegree)
											.toString());
						}
						// Without a bitmap the dialog is closed and nothing else runs.
						if (originBitmap == null) {
							activity.dismissBeautyDialog();
							break;
						}
						QQFaceInfo faceInfo2 = DataManager.getInstance().getFaceInfo();
						if (faceInfo2 != null && faceInfo2.faceNodes != null) {
							// Makeup writes into an ARGB_8888 copy, which becomes the preview
							// image.
							Bitmap dstBitmap2 = originBitmap.copy(
									android.graphics.Bitmap.Config.ARGB_8888,
									true);
							QQFace.FaceMakeup(
									originBitmap,
									dstBitmap2,
									faceInfo2,
									QQFace.FaceMakeupDegree
											.faceMakeupDegreeFromInt(cosmeticDegree));
							DataManager.getInstance().setFaceInfo(faceInfo2);
							if (faceInfo2.faceNodes != null) {
								int faceNodesLength2 = faceInfo2.faceNodes.length;
								QQFaceNode nodes[] = new QQFaceNode[faceNodesLength2];
								for (int j = 0; j < faceNodesLength2; j++) {
									nodes[j] = new QQFaceNode(
											faceInfo2.faceNodes[j]);
									nodes[j].scale(facePicScale, facePicScale);
								}

								WatermarkDataObserver.getInstance()
										.onFaceUpdate(true, nodes);
								DataManager.getInstance().setPhotoFaceNodes(nodes);
								DataManager.getInstance().savePreservedPhotoFaceNodes();
							}
							activity.dismissBeautyDialog();
							originBitmap = dstBitmap2;
						} else {
							// Without stored face info the attribute pass runs first, copying to
							// ARGB_8888 when needed.
							if (originBitmap.getConfig().equals(android.graphics.Bitmap.Config.ARGB_8888))
								faceInfo2 = QQFace.FaceAttribute(originBitmap);
							else {
								Logger
										.error("TencentModule",
												"MSG_FACE_COSMETIC Abnormal Case:The origin bitmap is not ARGB_8888, need do copy");
								originBitmap = originBitmap.copy(
										android.graphics.Bitmap.Config.ARGB_8888,
										true);
								faceInfo2 = QQFace.FaceAttribute(originBitmap);
							}
							QQFaceNode nodes[] = null;
							int faceNodesLength2 = 0;
							if (faceInfo2 != null && faceInfo2.faceNodes != null) {
								faceNodesLength2 = faceInfo2.faceNodes.length;
								nodes = new QQFaceNode[faceNodesLength2];
								for (int j = 0; j < faceNodesLength2; j++) {
									nodes[j] = new QQFaceNode(
											faceInfo2.faceNodes[j]);
									nodes[j].scale(facePicScale, facePicScale);
								}

							}
							Logger
									.debug("TencentModule",
											(new StringBuilder())
													.append("MSG_FACE_COSMETIC faceNodes length = ")
													.append(nodes == null ? "null"
															: Integer.valueOf(nodes.length))
													.toString());
							DataManager.getInstance()
									.setFaceInfo(faceInfo2);
							Bitmap dstBitmap2 = originBitmap.copy(
									android.graphics.Bitmap.Config.ARGB_8888,
									true);
							QQFace.FaceMakeup(
									originBitmap,
									dstBitmap2,
									faceInfo2,
									QQFace.FaceMakeupDegree
											.faceMakeupDegreeFromInt(cosmeticDegree));
							WatermarkDataObserver.getInstance()
									.onFaceUpdate(true, nodes);
							DataManager.getInstance().setPhotoFaceNodes(nodes);
							DataManager.getInstance().savePreservedPhotoFaceNodes();
							activity.dismissBeautyDialog();
							originBitmap = dstBitmap2;
						}
						Logger.debug("TencentModule",
								"MSG_FACE_COSMETIC, onPreviewImageUpdate before");
						// The made-up copy is published as the preview image, then "beauty" text
						// marks are set.
						WatermarkDataObserver.getInstance()
								.onPreviewImageUpdate(originBitmap);
						Logger.debug("TencentModule",
								"MSG_FACE_COSMETIC, onPreviewImageUpdate after");
						Set<String> joinSet1 = DataManager.getInstance().getSidsByTid(
								"beauty");
						if (joinSet1 != null) {
							for (String s3 : joinSet1) {
								WatermarkDataManager.getInstance().setTextUpdateMark(s3, Boolean.valueOf(true));
							}
						}
						break;
					}
					}
				}
			};
		}
	}
	/**
	 * Keeps one reserved media store row for the newest capture: each enqueue deletes the previous
	 * row and reserves a new one, and quitting deletes the last.
	 */
	private static class ImageSaveThread extends Thread {
		private boolean pending;
		private long dateTaken;
		private int width, height;
		private ContentResolver resolver;
		private Uri savedUri;
		private boolean finished;
		private String fileName;

		/**
		 * Starts itself; run waits until a capture is enqueued.
		 */
		public ImageSaveThread() {
			start();
		}

		public synchronized void enqueue(ContentResolver resolver,
				long newDateTaken, int newWidth, int newHeight, int orientation) {
			// A 90 or 270 rotation swaps the size, e.g. 4000x3000 is reserved as 3000x4000.
			if (orientation % 180 != 0) {
				int tmp = newWidth;
				newWidth = newHeight;
				newHeight = tmp;
			}
			pending = true;
			this.resolver = resolver;

			this.dateTaken = newDateTaken;
			this.width = newWidth;
			this.height = newHeight;
			notifyAll();
		}

		/**
		 * The whole loop holds the lock; wait releases it, so enqueue and quit can enter.
		 */
		@Override
		public synchronized void run() {
			while (!finished) {
				if (!pending) {
					try {
						this.wait();
					} catch (InterruptedException ex) {
						// ignore.
					}
				} else {
					// The older reservation is removed before the new one is made.
					deleteSavedUri();
					computeSaveUri();
					pending = false;
					notifyAll();
				}
			}
			deleteSavedUri();
		}

		/**
		 * Wakes the loop, which ends and deletes any reservation.
		 */
		public synchronized void quit() {
			finished = true;
			notifyAll();
		}

		private void computeSaveUri() {
			fileName = Util.createJpegName(dateTaken);
			savedUri = Storage.createImageUri(resolver, fileName, dateTaken,
					width, height);
		}

		private void deleteSavedUri() {
			if (savedUri != null) {
				Storage.deleteImage(resolver, savedUri);
				savedUri = null;
			}
		}

	}

    /**
     * Bounded save queue: queueSave blocks while six saves are pending, and run stores them in
     * order, removing each only after it is stored.
     */
    private class PreviewThread extends Thread {
        private boolean stopRequested;
        private Runnable finalTask;
        private ArrayList<SaveRequest> pendingRequests = new ArrayList<SaveRequest>();

        /**
         * Starts itself; run waits for requests.
         */
        public PreviewThread() {
            start();
        }

        public void queueSave(byte[] data, Bitmap bitmap, Uri uri, String title, Location loc,
                int width, int height, int orientation, Runnable callback) {
            SaveRequest request = new SaveRequest();
            request.bitmap = bitmap;
            request.data = data;
            request.uri = uri;
            request.title = title;
            request.loc = (loc == null) ? null : new Location(loc); // make a
                                                                    // copy
            request.width = width;
            request.height = height;
            request.orientation = orientation;
            request.callback = callback;

            synchronized (this) {
                // A seventh request waits until run removes one.
                while (pendingRequests.size() >= 6) {
                    try {
                        wait();
                    } catch (InterruptedException ie) {
                        // ignore
                    }
                }

                pendingRequests.add(request);
                notifyAll(); // Tell saving thread about it.
            }
        }

        @Override
        public void run() {
            while (true) {
                SaveRequest request;
                synchronized (this) {
                    // With the queue empty, waiters are woken and the loop ends if shutdown was
                    // asked.
                    if (pendingRequests.isEmpty()) {
                        if (finalTask != null) {
                            mainHandler.post(finalTask);
                            finalTask = null;
                        }
                        notifyAll(); // notify pending waitForQueueEmpty()
                        if (stopRequested) {
                            return;
                        }

                        try {
                            wait();
                        } catch (InterruptedException ie) {
                            // ignore. Check for stopRequest at the top of loop.
                        }
                        continue;
                    }
                    // The head stays queued while being stored, so waitForQueueEmpty waits for it.
                    request = pendingRequests.get(0);
                }

                storeImage2(request.data, request.bitmap, request.uri,
                        request.title, request.loc, request.width,
                        request.height, request.orientation);

                // Callbacks run on the main thread after the store.
                if (request.callback != null) {
                    mainHandler.post(request.callback);
                }
                synchronized (this) { // remove after storeImage()
                    pendingRequests.remove(0);
                    notifyAll();
                }
            }
        }

        /**
         * Blocks until every queued save has been stored.
         */
        public void waitForQueueEmpty() {
            synchronized (this) {
                while (!pendingRequests.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore
                    }
                }
            }
        }

        /**
         * Drains the queue, then stops and joins the thread.
         */
        public void shutdown() {
            waitForQueueEmpty();
            synchronized (this) {
                stopRequested = true;
                notifyAll();
            }
            try {
                join();
            } catch (InterruptedException ex) {
                // ignore
            }
        }

        /**
         * Stores one request: resizes to the requested size when picRatio is set, creates a media
         * row if no URI is given, writes it, then publishes or removes it.
         */
        private void storeImage2(byte[] data, Bitmap bitmap, Uri uri, String title, Location loc,
                int width, int height, int orientation) {

            // Without a title the name comes from the current time.
            if (title == null) {
                title = Util.createJpegName(System.currentTimeMillis());
            }

            Bitmap savedBitmap = null;
            if (bitmap != null) {
                // A requested size makes the bitmap resized to picWidth x picHeight.
                if (picRatio != 0) {
                    savedBitmap = PixDpUtil.resizeBitmap(bitmap, picWidth, picHeight);
                } else {
                    savedBitmap = bitmap;
                }
            } else if (picRatio != 0
                    && (width != picWidth || height != picHeight)) {
                // JPEG bytes are decoded and resized only when a size was requested and differs;
                // otherwise nothing is saved and message 32 finishes with result 101.
                bitmap = PixDpUtil.makeFitBitmap(data, 1000, orientation,
                        PhoneProperty.instance().isUseSmallPicture());
                savedBitmap = bitmap == null ? null : PixDpUtil.resizeBitmap(bitmap, picWidth, picHeight);
            }

            if (savedBitmap == null) {
                // Nothing to store
                mainHandler.sendEmptyMessage(32);
            } else {

                // No URI means a new row sized from the bitmap or the JPEG's decoded bounds.
                Uri contentUri = uri;
                if (uri == null) {
                    int w = 0;
                    int h = 0;
                    if (bitmap != null) {
                        w = bitmap.getWidth();
                        h = bitmap.getHeight();
                    } else if (data != null) {
                        // inJustDecodeBounds reads the size without decoding pixels.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        w = options.outWidth;
                        h = options.outHeight;
                    }
                    contentUri = Storage.createImageUri(contentResolver,
                            title, System.currentTimeMillis(),
                            w, h);
                }

                if (savedBitmap != null) {
                    // On success the picture is broadcast and becomes outputUri, and message 30 is
                    // sent once.
                    if (Storage
                            .writeImage(contentResolver, contentUri, title, loc, orientation, null,
                                    savedBitmap, savedBitmap.getWidth(), savedBitmap.getHeight())) {
                        Util.broadcastNewPicture(activity, contentUri);
                        synchronized (PhotoModule.this) {
                            outputUri = contentUri;
                            mainHandler.removeMessages(MSG_SAVE_PICTURE);
                            mainHandler.sendEmptyMessage(MSG_SAVE_PICTURE);
                        }

                    } else {

                        // A failed write removes the row and deletes its file if a path is found.
                        Storage.deleteImage(contentResolver, contentUri);

                        try {

                            String photoPath = PixDpUtil.getAbsoluteImagePath(
                                    activity, contentUri);
                            Log.d("PhotoModule","PhotoModule storeImage fail photopath="+photoPath);
                            if (photoPath != null) {
                                File photoFile = new File(photoPath);
                                if (photoFile.exists()) {
                                    photoFile.delete();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }

    /**
     * Handles the JPEG: resets capture state, restarts preview, saves a square copy and optional
     * full-size file on the job thread, rotates and mirrors the data, and sends it to the main
     * thread.
     */
    private final class JpegCallback implements Camera.PictureCallback {

        /**
         * Location passed at construction; isSnapshot passes null.
         */
        Location location;

        public JpegCallback(Location loc) {
            location = loc;
        }

        @Override
        public void onPictureTaken(final byte[] originalJpegData,
                final Camera camera) {

            // While paused the capture is released and nothing is saved.
            if (paused) {
                captureDone.open();
                setPhotoInProgress(false);
                return;
            }
            long start = System.currentTimeMillis();
            Logger.info(TAG, "onPictureTaken(), [1], after capture, time cost = "
                    + (System.currentTimeMillis() - captureStartTime));
            TimeCostRecorder.getInstance().log("take_photo_time");
            TimeCostRecorder.getInstance().add("pic_show_time");
            Logger.debug(
                    TAG,
                    "onPictureTaken(), [2], totalTakePhotoTime = "
                            + (System.currentTimeMillis() - TimeCostRecorder.getInstance().get("total_photo_time")));

            // The shot is over: snaps are allowed again and state 0 marks the stopped preview.
            canSnap = true;
            viewManager.getFramePartView().setVisibility(View.GONE);
            onPauseHook();
            cameraState = 0;
            // HDR controls hidden at shutter press come back.
            if ("hdr".equals(sceneMode)) {
                activity.showCameraControls();
                activity.setCameraControlsEnabled(true);
            }

            focusManager.onCaptureCompleted(true);
            // The camera stops its preview to take the picture; it runs again for the next one.
            if (!imageCaptureIntent) {
                restartPreview();
            }

            frameCaptureTime = System.currentTimeMillis();
            // Without a postview callback the raw callback time splits the timings.
            if (postViewCallbackTime != 0) {
                shutterToPictureDisplayedTime = postViewCallbackTime - shutterCallbackTime;
                pictureDisplayedToJpegCallbackTime = frameCaptureTime - postViewCallbackTime;
            } else {
                shutterToPictureDisplayedTime = rawCallbackTime - shutterCallbackTime;
                pictureDisplayedToJpegCallbackTime = frameCaptureTime - rawCallbackTime;
            }
            Logger.v(TAG, "mPictureDisplayedToJpegCallbackTime = "
                    + pictureDisplayedToJpegCallbackTime + "ms");

            Logger.debug(TAG, "onPictureTaken(), [1], time cost = "
                    + DateUtils.calcTimeCost(start));

            long step2Start = System.currentTimeMillis();

            // Missing data ends the capture and releases its waiter.
            if (originalJpegData == null) {
                Logger.e(this, "onPictureTaken jpegData is null");
                setPhotoInProgress(false);
                captureDone.open();
                return;
            }

            final byte[] jpegData = originalJpegData;
            // The square save gets its own copy; an OutOfMemoryError there is swallowed.
            Runnable saveSquare = new Runnable() {
                
                @Override
                public void run() {
                    try {
                        photoPath = SquarePhotoSaver
                                .save(jpegData.clone(), activity);
                        DataManager.getInstance().picPath = photoPath;
                        DataManager.getInstance().setSpecifiedExifInfo(false);
                    } catch (OutOfMemoryError e) {
                    }
                }
            };
            // Posted before the full-size save below, so on the job thread's looper it runs first
            // and sets photoPath before saveJpeg copies EXIF from it.
            postToJobThread(saveSquare);

            // Rotates by the orientation saved at shutter time; a failed rotation ends the
            // capture.
            int orietation = Util.getJpegRotation(cameraId2, captureOrientation);
            byte[] orientedJpegData = jpegData;
            if (orietation != 0) {
                orientedJpegData = Util.rotateJpeg(
                        jpegData, orietation % 360);
                if (orientedJpegData == null) {
                    Logger.e(this, "onPictureTaken1 jpegData is null");
                    setPhotoInProgress(false);
                    captureDone.open();
                    return;
                }
            }
            Logger.debug(
                    TAG,
                    "onPictureTaken(), [2], time cost = "
                            + DateUtils.calcTimeCost(step2Start));

            long step3Start = System.currentTimeMillis();

            // Front shots are mirrored on devices that need it; a failed mirror ends the capture.
            if (CameraHolder.isFrontCamera(cameraId2)) {
                if (PhoneProperty.instance().getFrontNeedFlip()) {
                    if (isPreviewReady()) {
                        orientedJpegData = Util.mirrorJpeg(orientedJpegData,
                                Exif.getOrientation(orientedJpegData));
                        if (orientedJpegData == null) {
                            Logger.e(this, "onPictureTaken1 jpegData is null");
                            setPhotoInProgress(false);
                            captureDone.open();
                            return;
                        }
                    }
                }
            }
            Logger.debug(
                    TAG,
                    "onPictureTaken(), [3], time cost = "
                            + DateUtils.calcTimeCost(step3Start));

            long step4Start = System.currentTimeMillis();
            // The final JPEG is shared through the watermark data manager.
            WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = orientedJpegData;

            // With origin-picture code 1, non-empty data is also written full size by the job
            // thread.
            if (GlobalConfig.getOriginPicCode() == 1) {
                if (orientedJpegData == null || orientedJpegData.length <= 0)
                    ;
                else {
                    Message msg = jobThread.jobHandler
                            .obtainMessage(MSG_JOB_PHOTO_SAVE_JPEG);
                    msg.obj = orientedJpegData;
                    msg.sendToTarget();
                }
            }

            Logger.debug(
                    TAG,
                    "onPictureTaken(), [4], time cost = "
                            + DateUtils.calcTimeCost(step4Start));

            long step5Start = System.currentTimeMillis();

            activity.onCaptureFinished();
            activity.onSwitchStateChanged(false);
            long now = System.currentTimeMillis();
            jpegCallbackFinishTime = now - frameCaptureTime;
            Logger.v(TAG, "mJpegCallbackFinishTime = " + jpegCallbackFinishTime + "ms");

            Logger.debug(TAG, "onPictureTaken(), [5], time cost = "
                    + DateUtils.calcTimeCost(step5Start));

            long step6Start = System.currentTimeMillis();

            Logger.debug(
                    TAG,
                    "onPictureTaken(), [3], totalTakePhotoTime = "
                            + (System.currentTimeMillis() - TimeCostRecorder.getInstance().get("total_photo_time")));
            Logger.info(TAG, "onPictureTaken(), [2], after capture, time cost = "
                    + (System.currentTimeMillis() - captureStartTime));


            // Any queued message 30 is replaced by this one carrying the data.
            mainHandler.removeMessages(MSG_SAVE_PICTURE);
            Message msg = mainHandler.obtainMessage(MSG_SAVE_PICTURE);
            msg.obj = orientedJpegData;
            msg.sendToTarget();

            Logger.debug(TAG, "onPictureTaken(), [6], time cost = "
                    + DateUtils.calcTimeCost(step6Start));
        }
    }

    /**
     * Opens the camera off the main thread and reports progress to MainHandler: 9 when opened, 10
     * when preview started, 5 to start rotation polling; any failure sends 31.
     */
    private class CameraOpenThread extends Thread {
        /**
         * Volatile so the flag set on the main thread is seen here.
         */
        private volatile boolean cancelled;

        /**
         * Only checked between steps; waitForCameraOpenThread joins after setting it.
         */
        public void cancel2() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                if (!cancelled) {
                    cameraProxy = Util.openCamera(activity, cameraId2);
                    cameraParameters = cameraProxy.getParameters();
                    // Waits until init or initCameraThread opens the condition, so views exist
                    // before focus and layout code runs.
                    cameraOpenedCondition.block();
                    initializeCapabilities();
                    if (focusManager == null) {
                        initFocusManager();
                    }
                    // A cancel during opening skips parameters and preview; the opened camera
                    // stays for onPauseAfterSuper to release.
                    if (!cancelled) {
                        applyCameraParameters(-1);
                        // camera open done
                        mainHandler.sendEmptyMessage(9);
                        if (!cancelled) {
                            startPreview();
                            // preview ready
                            mainHandler.sendEmptyMessage(10);
                            // Rotation polling runs for 5 seconds from here.
                            pollStartTime = SystemClock.uptimeMillis();
                            // start polling the display rotation
                            mainHandler.sendEmptyMessage(5);
                        }
                    }
                }
            } catch (CameraHardwareException e) {
                mainHandler.sendEmptyMessage(31);
            } catch (Exception ex) {
                mainHandler.sendEmptyMessage(31);
            }
        }
    }

    /**
     * Main-thread dispatcher for messages posted by the module, its threads and callbacks.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // First-time setup.
                case 1: {
                    initializeFirstTime();
                    break;
                }
                case 2: {
                    // Sent on resume before the first-time setup has run.
                    if (!firstTimeInitialized) {
                        initializeFirstTime();
                    } else {
                        restartPreview();
                    }
                    break;
                }

                // End of the two-minute screen-on period.
                case 3: {
                    activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }

                // Retries parameter groups merged by requestParameterUpdate.
                case 4: {
                    requestParameterUpdate(0);
                    break;
                }

                case 5: {
                    // Focus needs to be cleared when the rotation is changed.
                    if (Util.getDisplayRotation(activity)
                        != displayRotation) {
                        displayRotation = Util.getDisplayRotation(activity);
                        clearFocusState();
                    }
                    // Polls every 100 ms for 5000 ms, about 50 checks.
                    if (SystemClock.uptimeMillis() - pollStartTime
                        < 5000L) {
                        mainHandler.sendEmptyMessageDelayed(
                            5, 100L);
                    }
                    break;
                }

                case 6: {
                    cancelOrientationUpdate();
                    break;
                }

                // Texture copied, so the switch can finish.
                case 7: {
                    switchCamera();
                    break;
                }

                // Refreshes the screen nail 500 ms after a switch.
                case 8: {
                    ((CameraScreenNail) activity.screenNail).refresh();
                    break;
                }

                // Camera opened; overlays are built on the main thread.
                case 9: {
                    Logger.debug("TencentModule", "MainHandler got msg = CAMERA_OPEN_DONE");

                    setupOverlays();
                    activity.handler
                        .sendEmptyMessage(20005);
                    break;
                }

                // Preview started: the open thread is done, state 1 is set, and without surface
                // textures the stored holder is attached.
                case 10: {
                    cameraOpenThread = null;
                    setCameraState(1);
                    if (!ApiHelper.HAS_SURFACE_TEXTURE) {
                        try {
                            cameraProxy.setPreviewDisplayAsync(surfaceHolder);
                        } catch (Exception e) {
                            mainHandler.sendEmptyMessage(31);
                        }
                    }
                    // May turn on location recording once.
                    recordLocationIfEnabled();
                    if (!ApiHelper.HAS_SURFACE_TEXTURE) {
                        if (!PhoneProperty.instance().isCloseFrontFilter()) {
                        }
                        viewManager.onPreviewStarted();
                    }
                    break;
                }

                // Camera unreachable; onResumeAfterSuper will not retry.
                case 11: {
                    cameraOpenThread = null;
                    cannotConnectCamera = true;
                    Util.showToast(activity, com.tencent.ibg.camera.R.string.cannot_connect_camera);
                    break;
                }

                // Camera disabled; onResumeAfterSuper will not retry.
                case 12: {
                    cameraOpenThread = null;
                    cameraDisabled = true;
                    Util.showToast(activity, com.tencent.ibg.camera.R.string.camera_disabled);
                    break;
                }

                // Starts a burst.
                case 13: {
                    enterBurstMode();
                    break;
                }

                // Takes the next burst shot after a snapshot result.
                case 14: {
                    takeBurstShot();
                    break;
                }

                // Switches camera to cameraId2 or the pending id.
                case 15: {
                    switchCamera();
                    break;
                }

                case 16: {
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDialogConfirmed();
                        }
                    };
                    break;
                }

                // switch to the front camera if needed
                case 22: {
                    viewManager.setOverlay(null, false);
                    if (cameraId2 != CameraHolder.instance().getFrontCameraId()) {
                        onSwitchCamera();
                    }
                    viewManager.getPreviewLayout().setVisibility(View.VISIBLE);
                    activity.getCoverView().setVisibility(View.GONE);
                    viewManager.resetControls();
                    refreshPreviewUi();
                    break;
                }

                // switch to the back camera if needed
                case 23: {
                    viewManager.setOverlay(null, false);
                    if (cameraId2 == CameraHolder.instance().getFrontCameraId()) {
                        onSwitchCamera();
                    }
                    viewManager.getPreviewLayout().setVisibility(View.VISIBLE);
                    activity.getCoverView().setVisibility(View.GONE);
                    viewManager.resetControls();
                    refreshPreviewUi();
                    break;
                }

                // Moves the zoom bar when the applied groups include zoom.
                case 26: {
                    updateZoomRenderer(msg.arg1);
                    break;
                }

                // Focus rendering is unblocked, and the focus area is shown or hidden only while
                // cameraBusy.
                case 27: {
                    if (focusRenderer != null) {
                        focusRenderer.setBlockFocus(false);

                        // Without cameraBusy only the unblock happens.
                        if (!cameraBusy) {
                            break;
                        }
                        if (msg.arg1 == 1) {
                            focusRenderer.setShowFocusArea(true);
                        } else {
                            focusRenderer.setShowFocusArea(false);
                        }
                    }
                    break;
                }

                // delayed auto focus result
                case 28: {
                    setCameraState(1);
                    if (msg.arg1 == 1) {
                        focusManager.onAutoFocus(true, shutterButton.isPressed());
                    } else {
                        focusManager.onAutoFocus(false,
                            shutterButton.isPressed());

                    }
                    break;
                }

                // Delayed focus at the screen centre from scheduleDelayedFocus.
                case 29: {
                    updateFocusArea();
                    break;
                }

                // A picture was handled, so the activity returns to preview.
                case 30: {
                    activity.changeToPreviewState2();

                    final String SHUTTER = "[Shutter]";
                    Logger.debug("TencentModule", "observe time cost  " + SHUTTER + " + End time: "
                        + String.valueOf(System.currentTimeMillis()));
                    break;
                }

                // Camera error: finishes with result 102.
                case 31: {
                    Log.d("PhotoModule", "PhotoModule CameraActivity finish CAMERA_ERROR 1");
                    activity.finishWithResult(102, null);
                    break;
                }

                // Nothing to store: finishes with result 101.
                case 32: {
                    Log.d("PhotoModule", "PhotoModule CameraActivity finish CAMERA_CREATE_PHOTO_FAIL 1");
                    activity.finishWithResult(101, null);
                    break;
                }

                default:
                    break;
            }

        }
    }
}
