package com.android.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.camera.ui.FocusRenderer;
import com.android.camera.ui.PreviewSurfaceView;
import com.android.camera.ui.RenderOverlay;
import com.android.camera.ui.ZoomRenderer;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.CameraManager;
import com.android.camera_sdk.PhotoModuleRender;
import com.valtetor.filter.BaseFilterTool;
import com.valtetor.filter.FilterManager;
import com.tencent.camera.BottomBarWrap;
import com.tencent.camera.CameraConfig;
import com.tencent.camera.CameraEventListener;
import com.tencent.camera.RoundProgressBar;
import com.tencent.camera.SoundPlayer;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common_sdk.LogUtil;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.gallery.util.GalleryPaths;
import com.tencent.util.ImageNames;
import com.tencent.watermark.FilePathResolver;
import com.tencent.watermark.WaterMarkResourceManager;
import com.tencent.zebra.foundation.widget.FaceDetectorView;
import com.tencent.zebra.util.log.ZebraLog;
import java.util.List;

@TargetApi(9)
public abstract class PhotoModule
        implements Camera.PreviewCallback, SensorEventListener, SurfaceHolder.Callback, View.OnClickListener,
        CameraModule, CameraPreference.OnPreferenceChangedListener, FocusOverlayManager.Listener,
        LocationManager.Listener, PreviewFrameLayout.OnSizeChangedListener,
        PreviewGestures.Listener, ShutterButton.OnShutterButtonListener,
        CameraManager.StartPreviewCallback, PhotoModuleRender.PhotoModuleRenderListener,
        RoundProgressBar.OnProgressListener, CameraEventListener.Callback
{
    static long startupTime;

    public static boolean debugEnabled = false;

    static int maxBurstCount = 50;

    @SuppressLint("InlinedApi")
    static String[] flashModes = new String[] { Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_OFF };

    private static int maxStableCount = 4;

    private static long minStorageSpace = 50000000L;

    private static boolean autoFocusEnabled = false;

    int displayOrientation;

    protected boolean firstTimeInitialized;

    boolean imageCaptureIntent;

    boolean cameraReady;

    String cameraMode;

    public long autoFocusTime;

    public long lastShotTime;

    public long shutterToPictureDisplayedTime;

    public long pictureDisplayedToJpegCallbackTime;

    public long jpegCallbackFinishTime;

    public long captureStartTime;

    FocusOverlayManager focusManager;

    CameraOpenThread cameraOpenThread;

    FaceDetectThread faceDetectThread;

    PreviewGestures previewGestures;

    PhotoModuleRender photoModuleRender;

    BaseFilterTool filterTool;

    int focusMode;

    CameraActivity activity;

    private Uri outputUri;

    private View blockerView;

    private PreviewThread filterThread;

    private JobThread jobThread;

    private ImageSaveThread saveThread;

    private int displayRotation;

    private int jpegRotation;

    ContentResolver contentResolver;

    private long autoFocusStartTime;

    private long shutterCallbackTime;

    private long postViewCallbackTime;

    private long rawCallbackTime;

    private long jpegPictureCallbackTime;

    private long onResumeTime;

    private byte[] pendingData;

    private FocusRenderer focusRenderer;

    private ZoomRenderer zoomRenderer;

    private String sceneMode;

    int previewWidth;

    int previewHeight;

    int pictureWidth;

    int pictureHeight;

    int pictureOrientation;

    private boolean focusAreaSupported;

    private boolean meteringAreaSupported;

    private int exposureIndex;

    private int mZoomValue;

    private int maxZoom;

    private List<Integer> zoomRatios;

    private boolean aeLockSupported;

    private boolean awbLockSupported;

    private boolean continuousFocusSupported;

    private boolean focusLocked;

    private ContentProviderClient clientProvider;

    private ShutterButton shutterButton;

    private int previewFrameWidth;

    private int previewFrameHeight;

    private float aspectRatio;

    private FaceDetectorView faceDetectorView;

    View rootView;

    private boolean quickCapture;

    private boolean restartPending;

    private PhotoModuleViewManager viewManager;

    private double accelerationDelta;

    private SensorManager sensorManager;

    private byte[] jpegBuffer;

    private Bitmap thumbnail;

    private String photoPath;

    private Message pendingFaceMessage;

    CameraManager.CameraProxy cameraProxy;

    int cameraId2;

    Camera.Parameters cameraParameters;

    boolean paused;

    Camera.Parameters cameraParameters2;

    protected boolean cameraBusy;

    ComboPreferences preferences;

    protected PreviewFrameLayout previewFrame;

    PreviewSurfaceView mPreviewSurface;

    volatile SurfaceHolder surfaceHolder;

    RenderOverlay renderOverlay;

    int screenWidth;

    int screenHeight;

    protected int backCameraId = -1;

    private int orientation = 0;

    private int captureOrientation = 0;

    private int lastOrientation = 0;

    Rect previewRect = new Rect();

    boolean canSnap = true;

    boolean mFocusAvailable = false;

    boolean mMeteringAvailable = false;

    int errorCount = 0;

    // Retries the camera twice before reporting that it does not respond.
    Camera.ErrorCallback errorCallback = new Camera.ErrorCallback()
    {
        @Override
        public void onError(int error, Camera camera)
        {
            Log.e("TencentModule", "Got camera error callback. error=" + error);
            errorCount++;
            // Error code 100 is Camera.CAMERA_ERROR_SERVER_DIED. It never triggers a retry and
            // goes straight to message 31. Any other error calls switchCamera while errorCount is
            // at most 2, so the third such error also ends in message 31.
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

    int snapshotCount = 0;

    private boolean cameraIsOpening = false;

    private Runnable emptyTask = new Runnable()
    {
        @Override
        public void run()
        {
        }
    };

    public boolean allowCapture = false;

    public boolean enabled = true;

    protected int cameraState = 0;

    private boolean faceDetectionStarted = false;

    private final ShutterListener shutterListener = new ShutterListener();

    private final PostViewPictureCallback postViewCallback = new PostViewPictureCallback();

    private final RawPictureCallback rawCallback = new RawPictureCallback();

    private final AutoFocusResultCallback autoFocusCallback = new AutoFocusResultCallback();

    /**
     * The move callback is created only when the platform supports it, and is null otherwise.
     */
    private final Object autoFocusMoveCallback = ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK ? new AutoFocusMoveListener()
            : null;

    public final Handler mainHandler = new MainHandler();

    ConditionVariable cameraOpenedCondition = new ConditionVariable();

    private boolean burstMode = false;

    int burstCount = 0;

    boolean isPreviewing = false;

    protected boolean hasPreview = true;

    private long lastSensorTime = 0L;

    private float lastX = 0.0F;

    private float lastY = 0.0F;

    private float lastZ = 0.0F;

    private int stableCounter = 0;

    private boolean isStable = true;

    private boolean orientationLocked = false;

    private boolean bottomBarShown = false;

    private ConditionVariable captureDone = new ConditionVariable();

    private volatile boolean photoInProgress = false;

    protected boolean faceDetectEnabled = false;

    public void setFaceMode(boolean isListFlip)
    {
        Log.d("PhotoModule", "PhotoModule SetGesturesFlipStatus isflip = " + isListFlip);

        if (previewGestures != null)
        {
            previewGestures.isFlip = isListFlip;
        }
    }

    @Override
    public void init(CameraActivity activity, View root, boolean reuse)
    {
        if (!PhoneProperty.instance().isCloseFrontFilter())
        {
        }
        hasPreview = false;

        this.activity = activity;

        rootView = root;

        faceDetectorView = new FaceDetectorView(activity);

        preferences = new ComboPreferences(this.activity);
        CameraSettings.upgradeGlobalPreferences(this.activity, preferences.getGlobal());

        // Preferences must exist before the camera id is read, because the id can come from them
        // when the intent gives none.
        cameraId2 = getPreferredCameraId(preferences);

        contentResolver = this.activity.getContentResolver();

        cameraOpenThread = new CameraOpenThread();
        cameraOpenThread.start();

        faceDetectThread = new FaceDetectThread();
        faceDetectThread.start();

        jobThread = new JobThread();

        FilterManager.init();
        filterTool = FilterManager.currentFilter;

        this.activity.getLayoutInflater().inflate(getCaptureMode(), (ViewGroup) rootView);

        imageCaptureIntent = parseCaptureIntent();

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

        // Local preferences are keyed by camera id, so this must follow the choice of cameraId2.
        preferences.setLocalId(this.activity, cameraId2);
        CameraSettings.upgradeLocalPreferences(preferences.getLocal());

        // Exposure is forced back to "0" on every init, and the preference is written only when it
        // differs.
        resetExposure();

        initPreviewFrame();

        viewManager = new PhotoModuleViewManager(this.activity, this, rootView, null);

        cameraOpenedCondition.open();

        initBlockerView();

        // This is the MediaStore quick-capture extra. It defaults to false when the intent does
        // not carry it.
        quickCapture = this.activity.getIntent()
                .getBooleanExtra(MediaStore.EXTRA_QUICK_CAPTURE, false);

        CameraConfig.launchSource = this.activity.getLaunchSource();

        // The non-short-circuit & evaluates all three terms. Unboxing throws a
        // NullPointerException if the config value for KEY_AUTO_FOCUS is null.
        autoFocusEnabled = (Boolean) CameraConfig.getInstance().get(CameraConfig.KEY_AUTO_FOCUS)
                & PhoneProperty.instance().isSupportAutoFocus()
                & !cameraBusy;
    }

    private void createOutputUri()
    {
        Bundle myExtras = activity.getIntent().getExtras();
        if (myExtras != null)
        {
            outputUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
            // If the caller supplied no EXTRA_OUTPUT, a new MediaStore row is inserted and its URI
            // is used as the output.
            if (outputUri == null)
            {
                // No output given: create a media store entry for the picture
                final long dateTaken = System.currentTimeMillis();
                String filename = ImageNames.create(dateTaken) + ".jpg";
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.TITLE, filename);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                // DATE_TAKEN is stored in milliseconds, while DATE_MODIFIED and DATE_ADDED are in
                // seconds. For example, 12345678 ms becomes 12345.
                values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / 1000);
                values.put(MediaStore.Images.Media.DATA,
                        GalleryPaths.cameraDirectory + "/" + filename);
                // Insert can return null, in which case outputUri stays null.
                outputUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            myExtras.getString("crop");
        }
        else
        {
            // No extras: create a media store entry for the picture
            final long dateTaken = System.currentTimeMillis();
            String filename = ImageNames.create(dateTaken) + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, filename);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / 1000);
            values.put(MediaStore.Images.Media.DATA,
                    GalleryPaths.cameraDirectory + "/" + filename);
            outputUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    void enterBurstMode()
    {
        // The count is reset before the first shot so that the burst limit starts from zero.
        burstCount = 0;
        burstMode = true;
        takeBurstShot();

        // Flash is disabled while bursting and re-enabled in leaveBurstMode.
        if (activity.getFlashModeView() != null)
        {
            activity.getFlashModeView().setEnabled(false);
        }
    }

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

    void takeBurstShot()
    {
        // Each call takes at most one shot. Once burstCount reaches maxBurstCount (50), the next
        // call ends burst mode instead of shooting.
        if (burstMode && (burstCount < maxBurstCount))
        {
            burstCount++;
            if (photoModuleRender != null)
            {
                // Snapshot mode is set on the screen nail before the snapshot is requested.
                if (ApiHelper.HAS_SURFACE_TEXTURE)
                {
                    ((CameraScreenNail) activity.screenNail).setSnapshotMode(true);
                }
                photoModuleRender.snapShot();
                SoundPlayer.getInstance(activity).play(com.tencent.ibg.camera.R.raw.fastshutter2);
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
        filterTool = FilterManager.currentFilter;

        setRecordingEnabled(((Boolean) CameraConfig.getInstance().get(CameraConfig.KEY_RECORDING)).booleanValue());

        if (cameraId2 == CameraHolder.instance().getFrontCameraId())
        {
            backCameraId = CameraHolder.instance().getBackCameraId();
        }

        switchCamera();

        viewManager.refreshViews();

        applyFrontFilter(!((Boolean) CameraConfig.getInstance().get(CameraConfig.KEY_FRONT_FILTER_DISABLED)).booleanValue());
    }

    private void recordLocationIfEnabled()
    {
        // An existing record-location choice is never overwritten.
        if (RecordLocationPreference.isRecordLocationSet(preferences))
        {
            return;
        }

        // A back camera id of -1 means there is no back camera, and nothing is saved.
        if (CameraHolder.instance().getBackCameraId() == -1)
            return;

        saveRecordLocation("on");
    }

    private void saveRecordLocation(String value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pref_camera_recordlocation_key", value);
        CameraSettings.applyEditor(editor);

        // Saving the preference also resumes the camera.
        onResumeCamera();
    }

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

            // A View can have only one parent. addView throws IllegalStateException if the face
            // view is still attached elsewhere, so it is detached first.
            if (faceDetectorView.getParent() != null)
            {
                ((ViewGroup) faceDetectorView.getParent()).removeView(faceDetectorView);
            }
            renderOverlay.addView(faceDetectorView, params);
        }
        if (previewGestures != null)
        {
            // Old touch views are cleared first so that repeated setup does not register the
            // blocker view twice.
            previewGestures.clearViews();

            previewGestures.setOverlay(renderOverlay);
            previewGestures.addTouchView(blockerView);
        }

        renderOverlay.requestLayout();
    }

    void setupOverlays()
    {
        if (zoomRenderer == null)
        {
        }
        if (focusRenderer == null)
        {
            focusRenderer = new FocusRenderer(activity);
            focusRenderer.setShowCenter(
                    WaterMarkResourceManager.getInstance().screenCenterX,
                    WaterMarkResourceManager.getInstance().screenCenterY);
            focusRenderer.setFocus(
                    WaterMarkResourceManager.getInstance().screenCenterX,
                    WaterMarkResourceManager.getInstance().screenCenterY);
        }
        if (previewGestures == null)
        {
            previewGestures = new PreviewGestures(activity, this, zoomRenderer);
            previewGestures.setListener(this);
        }

        attachRenderers();

        setupFlashMode();

        updatePreviewAspectRatio();

        setupZoom();
    }

    private void setupFlashMode()
    {
        activity.initFlashModeView("pref_camera_flashmode_key", flashModes, cameraParameters, this, preferences);
    }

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
            viewManager.getGuideView().stopCartoom();
            viewManager.getGuideView().setVisibility(View.GONE);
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

    @Override
    public void hideControls()
    {
        bottomBarShown = false;
        onSwitchStateChanged(true);
    }

    @Override
    public void onTouchFocus(int x, int y)
    {
    }

    @Override
    public void onClick(View v)
    {
    }

    protected void updateAutoFocus(boolean opened)
    {
        // Only a change of the requested value does anything. Device support and cameraBusy are
        // checked as well, so a request to enable on an unsupported device leaves auto focus off.
        if (opened != autoFocusEnabled)
        {
            autoFocusEnabled = opened && PhoneProperty.instance().isSupportAutoFocus() && !cameraBusy;

            if (autoFocusEnabled)
            {
                // Sensors are registered only while auto focus is enabled, and the handlers are
                // released otherwise.
                registerSensors();
            }
            else
            {
                releaseHandlers();
            }
        }
    }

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

    private void acquireMediaProvider()
    {
        // The provider client is acquired once and reused on later resumes.
        if (clientProvider == null)
        {
            clientProvider = contentResolver.acquireContentProviderClient(MediaStore.AUTHORITY);
        }
    }

    private void initializeFirstTime()
    {
        ZebraLog.debug("TencentModule", "initializeFirstTime()");
        // Everything below runs once. Later resumes go through resumeCamera.
        if (firstTimeInitialized)
        {
            return;
        }

        onResumeHook();

        RecordLocationPreference.readRecordLocation(preferences, contentResolver);

        acquireMediaProvider();

        shutterButton = activity.getShutterButton();
        shutterButton.setOnShutterButtonListener(this);

        updateSettingsUi();

        filterThread = new PreviewThread();
        saveThread = new ImageSaveThread();

        firstTimeInitialized = true;

        registerIdleStorageCheck();

        activity.onModuleInitialized();

        // Delayed initialization runs 300 ms after first-time setup, off the startup path.
        mainHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                onDelayedInit();
            }
        }, 300L);
    }

    private void registerIdleStorageCheck()
    {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
        {
            @Override
            public boolean queueIdle()
            {
                Storage.ensureStorageDirectory();
                // Returning false removes this idle handler, so the storage directory is checked
                // only once, at the first idle moment.
                return false;
            }
        });
    }

    private void resumeCamera()
    {
        RecordLocationPreference.readRecordLocation(preferences, contentResolver);

        // Resume creates fresh preview and save threads each time, just as first-time
        // initialization does.
        filterThread = new PreviewThread();
        saveThread = new ImageSaveThread();
        setupZoom();
        acquireMediaProvider();
        onDelayedInit();
    }

    private void setupZoom()
    {
        // Zoom needs camera parameters, a zoom renderer, hardware support and the phone property
        // all at once. Otherwise the maximum is set to 0 on the renderer.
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent m)
    {
        boolean handled = true;
        // During a burst every touch goes straight to the activity, so gestures cannot interfere
        // with the shots.
        if (burstMode)
        {
            handled = activity.dispatchTouchEventSuper(m);
        }
        else
        {
            CameraEventListener bottomEventListener = viewManager.getCameraEventListener();
            // In state 4 the event is consumed without dispatching, because handled stays true. A
            // touch used by the zoom renderer, or by the bottom listener while the camera is busy,
            // is also consumed here.
            if (cameraState != 4 &&
                    (zoomRenderer == null || !zoomRenderer.onTouchEvent(m)) &&
                    (!activity.isCameraBusy() ||
                            bottomEventListener == null ||
                            !bottomEventListener.handleTouch(m)))
            {
                if (previewGestures != null && renderOverlay != null)
                {
                    // A move while the bottom listener is inactive cancels any pending tap, so a
                    // drag is not taken as a tap-to-focus, and the move is passed to the activity.
                    if (bottomEventListener != null && !bottomEventListener.isActive()
                            && m.getAction() == MotionEvent.ACTION_MOVE)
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

    public void setFilterEnabled(boolean enabled)
    {
        if (enabled)
        {
            filterTool = FilterManager.currentFilter;
            if (photoModuleRender != null)
            {
                photoModuleRender.setFilter(filterTool);
            }
        }
        else
        {
            filterTool = FilterManager.noFilter;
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

    public void setPhotoInProgress(boolean flag)
    {
        photoInProgress = flag;
    }

    public boolean isPhotoInProgress()
    {
        return photoInProgress;
    }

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

    public void postToJobThread(Runnable job)
    {
        // A job is silently dropped when the job thread has not been created.
        if (jobThread != null)
        {
            jobThread.jobHandler.post(job);
        }
    }

    private void setCameraState(int state)
    {
        FilePathResolver.log("PhotoModule setCameraState state=" + state);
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

    private void updateTextureRotation()
    {
        if (ApiHelper.HAS_SURFACE_TEXTURE && !imageCaptureIntent && activity.showCameraAppView)
        {
            ((CameraScreenNail) activity.screenNail).animateCapture(displayRotation);
        }
    }

    @Override
    public boolean isSnapshot()
    {
        // With no camera proxy, or while in state 3 or 4, no picture is taken. captureDone is
        // still opened and photoInProgress cleared so that anything waiting on getShutterSignal is
        // not left blocked.
        if ((cameraProxy == null) || (cameraState == 3) || (cameraState == 4))
        {
            captureDone.open();
            setPhotoInProgress(false);
            return false;
        }

        captureStartTime = System.currentTimeMillis();
        postViewCallbackTime = 0L;
        pendingData = null;

        boolean isHdr = sceneMode == "hdr";

        // HDR captures rotate the texture before taking the picture, others after
        if (isHdr)
        {
            updateTextureRotation();
        }

        if (((Integer) CameraConfig.getInstance().get(CameraConfig.KEY_CAPTURE_MODE)).intValue() == 0)
        {
            viewManager.getGuideView().setVisibility(View.GONE);
        }

        // The orientation is frozen here so that later sensor updates do not change the
        // orientation recorded for this shot.
        captureOrientation = orientation;

        jpegRotation = Util.getJpegRotation(cameraId2, orientation);

        // The JPEG rotation has to be set on the parameters and pushed to the camera before
        // takePicture2. Otherwise the saved image carries the previous shot's rotation.
        cameraParameters.setRotation(jpegRotation);
        cameraProxy.setParameters(cameraParameters);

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

        Camera.Size size = cameraParameters.getPictureSize();

        // The save job is queued with the same start time, picture size and rotation used for this
        // capture, so it can match the incoming JPEG to them.
        saveThread.enqueue(contentResolver, captureStartTime, size.width, size.height, jpegRotation);

        // State 3 makes further isSnapshot calls return false until the state is changed again.
        setCameraState(3);

        return true;
    }

    @Override
    public void resumeFocus()
    {
        applyParameters(4);
    }

    private int getPreferredCameraId(ComboPreferences preferences)
    {
        int intentCameraId = Util.getIntentCameraId(activity);

        // An intent camera id of -1 means the intent names no camera, so the stored preference is
        // used.
        if (intentCameraId != -1)
        {
            return intentCameraId;
        }
        else
        {
            return CameraSettings.readPreferredCameraId(preferences);
        }
    }

    @Override
    public void onFullScreenChanged(boolean full)
    {
        if (previewGestures != null)
        {
            previewGestures.setEnabled(full);
            // Leaving full screen cancels any pending tap so that it does not fire on the reduced
            // preview.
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
        // Without SurfaceTexture the preview surface view is resized directly instead of the
        // screen nail.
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

    private static class SaveRequest
    {
        byte[] data;
        Bitmap bitmap;
        Uri uri;
        String title;
        Location location;
        int width;
        int height;
        int orientation;
        Runnable callback;
    }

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

    private final class AutoFocusResultCallback
            implements Camera.AutoFocusCallback
    {
        @Override
        public void onAutoFocus(boolean success, Camera camera)
        {
            // Results that arrive after the module is paused are ignored.
            if (paused)
            {
                return;
            }

            autoFocusTime = System.currentTimeMillis() - autoFocusStartTime;
            LogUtil.i("TencentModule", "mAutoFocusTime = " + autoFocusTime + "ms");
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
            // A slower result drops any quick result still waiting. This keeps the earlier outcome
            // from being applied after this one.
            if (mainHandler.hasMessages(28))
            {
                mainHandler.removeMessages(28);
            }
            // State 1 also re-enables preview gestures when the app view is showing.
            setCameraState(1);
            focusManager.onAutoFocus(success, shutterButton.isPressed());
        }
    }

    private class JobThread extends HandlerThread
    {
        private Handler jobHandler;

        public JobThread()
        {
            super("jobThread");
            // The thread starts itself, so creating the object is enough to begin running jobs.
            start();
        }

        @Override
        protected void onLooperPrepared()
        {
            // The no-argument Handler binds to the looper of the thread running onLooperPrepared.
            // Jobs posted to it therefore run on this thread and not on the UI thread. The handler
            // exists only after the looper is prepared.
            jobHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    ZebraLog.debug("TencentModule",
                            "JobThread -> handleMessage(), msg.what = " + msg.what);
                    switch (msg.what)
                    {
                        // Message 0 carries the JPEG bytes in obj, and they are saved to the save
                        // directory.
                        case 0:
                            byte[] jpegData = (byte[]) msg.obj;
                            PhotoModule.this.saveJpeg(jpegData, PhotoModule.getSaveDirectory());
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    private final class RawPictureCallback
            implements Camera.PictureCallback
    {
        @Override
        public void onPictureTaken(byte[] rawData, Camera camera)
        {
            rawCallbackTime = System.currentTimeMillis();
            LogUtil.v("TencentModule", "mShutterToRawCallbackTime = "
                    + (rawCallbackTime - shutterCallbackTime) + "ms");
        }
    }

    private final class PostViewPictureCallback
            implements Camera.PictureCallback
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            postViewCallbackTime = System.currentTimeMillis();
            LogUtil.v("TencentModule", "mShutterToPostViewCallbackTime = "
                    + (postViewCallbackTime - shutterCallbackTime) + "ms");
        }
    }

    private final class ShutterListener
            implements Camera.ShutterCallback
    {
        @Override
        public void onShutter()
        {
            activity.refreshViewState();
            shutterCallbackTime = System.currentTimeMillis();
            // This measures the time from capture start to the shutter callback. For example, a
            // start at 1000 ms and a shutter at 1350 ms give 350.
            lastShotTime = shutterCallbackTime - captureStartTime;
            ZebraLog.info("TencentModule", "onShutter(), after capture, time cost = " + lastShotTime);
            // Closing captureDone makes waiters on getShutterSignal block until the capture is
            // finished or fails, where it is opened again.
            captureDone.close();
            setPhotoInProgress(true);
            if (!ApiHelper.HAS_SURFACE_TEXTURE)
            {
            }
        }
    }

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

            // The zoom index is kept even without a camera. The camera is updated only when both
            // the parameters and the proxy exist.
            mZoomValue = index;

            // Not useful to change zoom value when the activity is paused.
            if (cameraParameters == null || cameraProxy == null)
            {
                return;
            }

            // Update 2 applies the stored zoom value to the camera.
            queueUpdate(2);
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
}
