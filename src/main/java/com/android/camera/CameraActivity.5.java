package com.android.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera.ui.WaterMarkScrollerView;
import com.android.camera_sdk.CameraHolder;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common_sdk.LogUtil;
import com.tencent.gallery.util.OrientationSmoother;
import com.tencent.ibg.base.util.DensityUtil2;
import com.tencent.ibg.base.util.Logger;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.WaterMarkAdapter;
import com.tencent.ibg.camera.ui.widget.WaterMarkListView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.watermark.FilePathResolver;
import com.tencent.watermark.WaterMarkResourceManager;
import com.tencent.zebra.logic.mgr.AppManager;
import com.tencent.zebra.logic.mgr.LaunchTracker;
import com.tencent.zebra.ui.camera.GuidePageHelper;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.data.watermark.WatermarkDefaults;
import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {

    public static Vibrator vibrator;
    public static WaterMarkScrollerView waterMarkScroller;
    private static final String TAG = "CameraActivity";
    /**
     * Static, so the value is shared by all instances. 0 means no status bar adjustment is applied
     * to layouts.
     */
    public static int statusBarHeight;
    public static int bottomBarHeight;
    public static int cameraMode;
    private  Context appContext;
    private RotateImageView shutterSideButton;
    private LinearLayout bottomBar;
    private RelativeLayout cosmeticPart;
    private RotateImageView switchRotateView;
    private RotateImageView cosmeticNone;
    private RotateImageView cosmeticWeak;
    private RotateImageView beautyButton;
    private RotateImageView cosmeticStrong;
    private ShutterButton shutterButton;
    private RotateImageView doneButton;
    private RotateImageView gotoSelectPhotoButton;
    private RotateImageView cancelBtn;
    private RotateImageView effectImage;
    private WaterMarkBtnSwitch waterMarkSwitch;
    private ItemSelectHandler itemSelectHandler;
    private RelativeLayout cameraContainer;
    private ViewStub guidePageStub;
    private RelativeLayout mainLayout;
    private View mShutterSwitcher;
    private FrameLayout mainContent;
    private RelativeLayout waterFrameBase;
    private WaterMarkListView waterMarkList;
    private WaterMarkAdapter waterMarkAdapter;
    private RelativeLayout topPart;
    private ViewGroup flashBar;
    private ViewGroup bottomContainer;
    private RotateImageView cameraSwitchButton;
    private CameraFlashModeSelectionView mFlashModeSelectionView;
    private IntentFilter intentFilter;
    CameraModule cameraModule;
    public WaterMarkListViewNineOld waterMarkListView;
    private Bitmap previewBitmap = null;
    private Bitmap bitmapB = null;
    private Bitmap faceBitmap = null;
    private boolean autoFocusEnabled = true;
    private boolean frontCameraAvailable = true;
    private boolean canSwitchCamera = true;
    private boolean isProcessing = false;
    /**
     * volatile makes a write on one thread visible to reads on other threads without locking.
     */
    private volatile boolean isCapturing = false;
    private View previewBackground = null;
    private ImageView previewImageView = null;
    private LinearLayout tipsContainer = null;
    private RotateImageView msgTextView = null;
    private View cameraBottomBar = null;
    private int cosmeticLevel = 0;
    private int cosmeticTextSize = 26;

    /**
     * On any received broadcast, closes the alert dialog once a network connection exists. Nulling
     * the dialog means later broadcasts do nothing until a new one is assigned.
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

    /**
     * Turns sensor angles into rotation messages for handler. Angles are ignored while the guide
     * container holds a guide.
     */
    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int degree) {
            // Ignore orientation changes while the guide container has content.
            if (cameraContainer.getChildCount() > 0)
                return;

            // OrientationEventListener reports ORIENTATION_UNKNOWN (-1) when no angle can be
            // measured, for example with the device lying flat. Pending rotation messages are
            // dropped so a stale angle is not applied.
            if (degree == -1) {
                handler.removeMessages(80005);
            } else if ((degree >= 0 && degree < 45) || (degree >= 225 && degree < 360)) {
                orientation = OrientationSmoother.smooth(degree, orientation);
                // Adds the display rotation and wraps the sum into 0 to 359; for example, a
                // smoothed orientation of 270 with a display rotation of 90 gives 360, which wraps
                // to 0.
                int displayRotation = (orientation + Util.getDisplayRotation(CameraActivity.this)) % 360;
                if (CameraActivity.this.displayRotation != displayRotation) {
                    CameraActivity.this.displayRotation = displayRotation;

                }

                // The message carries the raw degree in arg1, not the smoothed orientation. It
                // uses the same code 80005 that is cleared when the reading is unknown.
                Message message = handler.obtainMessage();
                message.what = 80005;
                message.arg1 = degree;

                message.sendToTarget();
            }
        }
    }

    /**
     * Looks up and sizes the camera screen views. The static statusBarHeight and bottomBarHeight
     * are read here, so they must already hold their values; a later change does not reach these
     * layouts.
     */
    public void initViews() {

        long start = LogUtil.updateTime();

        // frontCameraAvailable is only ever cleared here. initSwitchButton reads it, so this check
        // has to run before that call.
        if(!PhoneProperty.instance().isFrontCameraEnabled())
            frontCameraAvailable = false;

        mShutterSwitcher = findViewById(R.id.camera_shutter_switcher);

        shutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        if (shutterButton != null) {
            shutterButton.setVisibility(View.VISIBLE);
        }

        if (shutterSideButton != null) {
            shutterSideButton.setVisibility(View.VISIBLE);
        }

        doneButton = (RotateImageView) findViewById(R.id.done_button);
        if(doneButton != null) {
            doneButton.setVisibility(View.INVISIBLE);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pressSaveButton();
                }
            });
        }

        mainContent = (FrameLayout) findViewById(R.id.main_content);
        if (mainContent != null) {
            // Width and margins match the preview background below so the content lines up with
            // the preview area. The height is left as the layout sets it.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainContent.getLayoutParams();
            params.width = WaterMarkResourceManager.getInstance().previewWidth;
            params.topMargin = statusBarHeight;
            params.leftMargin = WaterMarkResourceManager.getInstance().previewLeft;
            mainContent.setLayoutParams(params);
        }

        previewBackground = findViewById(R.id.imageforpreview_bg);
        if (previewBackground != null) {
            previewBackground.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewBackground.getLayoutParams();
            params.width = WaterMarkResourceManager.getInstance().previewWidth;
            params.height = WaterMarkResourceManager.getInstance().previewHeight;
            Log.d("MI", "paramsPreview -- H = " + params.height + "; W = " + params.width);
            params.topMargin = statusBarHeight;
            params.leftMargin = WaterMarkResourceManager.getInstance().previewLeft;
            previewBackground.setLayoutParams(params);
        }

        previewImageView = (ImageView) findViewById(R.id.imageviewforpreview);
        if(previewImageView != null) {
            previewImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (previewImageView.getLayoutParams());
            params.width = WaterMarkResourceManager.getInstance().previewWidth;
            params.height = WaterMarkResourceManager.getInstance().previewHeight;
            previewImageView.setLayoutParams(params);
        }

        cameraBottomBar = findViewById(R.id.camera_bottom_bar);
        // bottomParams stays null when the bar is missing. The scroller's bottom margin is read
        // from it further down.
        RelativeLayout.LayoutParams bottomParams;
        if (cameraBottomBar != null) {
            bottomParams = (RelativeLayout.LayoutParams) cameraBottomBar.getLayoutParams();
            bottomParams.height = bottomBarHeight;
            cameraBottomBar.setLayoutParams(bottomParams);
        } else {
            bottomParams = null;
        }

        // The list widget depends on the API level: ICE_CREAM_SANDWICH (API 14) and up use
        // WaterMarkListView, older devices use the NineOld variant. At most one of waterMarkList
        // and waterMarkListView is set, and the later code branches on which one is non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            waterMarkList = (WaterMarkListView) findViewById(R.id.watermark_rotatableListView);
        } else {
            waterMarkListView = (WaterMarkListViewNineOld) findViewById(R.id.watermark_rotatableListViewNineOld);
        }

        if (waterMarkList != null) {

            waterMarkList.setItemSpacing(DensityUtil2.dipToPx(8));

            waterMarkAdapter = new WaterMarkAdapter(appContext);
            waterMarkList.setAdapter(waterMarkAdapter);
            itemSelectHandler = new ItemSelectHandler();

            // With a status bar, its height becomes top padding and is subtracted from the 96dp
            // offset, so padding plus offset stays 96dp. At density 3, 96dp is 288px, so a 72px
            // status bar leaves an offset of 216px.
            if (statusBarHeight != 0)
            {
                waterMarkList.setPadding(0, statusBarHeight, 0, 0);
                waterMarkList.setExtraOffset(DensityUtil2.dipToPx(96) - statusBarHeight);
            }
            else
            {
                waterMarkList.setExtraOffset(DensityUtil2.dipToPx(96));
            }


            waterMarkList.setItemSelectedListener(new WaterMarkListView.ItemSelectCallback() {
                @Override
                public void onItemSelect(WaterMarkListView parent, View view, int position, long id) {
                    // The position is stored as the view's tag so the shared ItemSelectHandler can
                    // read it from the view alone.
                    view.setTag(position);
                    itemSelectHandler.OnClick(view);
                }
            });


        } else if (waterMarkListView != null) {
            // The older list gets 10 raw pixels of spacing, not a dp-converted value.
            waterMarkListView.setItemSpacing(10);

            waterMarkAdapter = new WaterMarkAdapter(appContext);
            waterMarkListView.setAdapter(waterMarkAdapter);
            itemSelectHandler = new ItemSelectHandler();

            if (statusBarHeight != 0)
            {
                waterMarkListView.setPadding(0, statusBarHeight, 0, 0);
                waterMarkListView.setBaseOffset(DensityUtil2.dipToPx(96) - statusBarHeight);
            }
            else
            {
                waterMarkListView.setBaseOffset(DensityUtil2.dipToPx(96));
            }

            waterMarkListView.setOnItemSelectedListener(new WaterMarkListViewNineOld.ItemSelectCallback() {
                @Override
                public void onItemSelect(WaterMarkListViewNineOld v, View itemView, int position, long id) {
                    itemView.setTag(position);
                    itemSelectHandler.OnClick(itemView);

                }
            });

        }

        waterFrameBase = (RelativeLayout) findViewById(R.id.waterframebase);

        waterMarkScroller = (WaterMarkScrollerView) findViewById(R.id.watermark_scrollView);

        if (waterMarkScroller != null) {
            itemSelectHandler = new ItemSelectHandler();
            waterMarkScroller.setListener(itemSelectHandler);
        }

        waterMarkSwitch = (WaterMarkBtnSwitch) findViewById(R.id.wm_sel_btn);
        if (waterMarkSwitch != null) {
            waterMarkSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // lastTime is reset before each timed step, so each debug log reports only
                    // that step's cost.
                    long lastTime = System.currentTimeMillis();

                    DataReport.getInstance().report(ReportInfo.create(4, 7));

                    com.tencent.zebra.util.logging.Logger.debug(TAG, "WMBtnSwitch->onClick(), [1], DataReport time cost = " + (System.currentTimeMillis() - lastTime));

                    lastTime = System.currentTimeMillis();

                    // If local types are not loaded yet, nothing opens: the guide and the list
                    // toggle are both skipped.
                    if(AppManager.getInstance().getLocalTypes() == null)
                    {
                        com.tencent.zebra.util.logging.Logger.error(TAG, "WMBtnSwitch->onClick(), Local Types is Empty, do return");
                        return;
                    }

                    com.tencent.zebra.util.logging.Logger.debug(TAG, "WMBtnSwitch->onClick(), [2], get local types data, time cost = " + (System.currentTimeMillis() - lastTime));

                    showWatermarkGuideOnce();

                    lastTime = System.currentTimeMillis();

                    mShutterSwitcher.bringToFront();

                    com.tencent.zebra.util.logging.Logger.debug(TAG, "WMBtnSwitch->onClick(), [3], mShutterSwitcher bringToFront time cost = " + (System.currentTimeMillis() - lastTime));

                    if (waterMarkList != null) {
                        int visibility = waterMarkList.getVisibility();
                        // Calling toString on the button's tag throws if no tag is set, so the tag
                        // must hold a watermark name. The selection is applied before the toggle
                        // so the list opens on the current entry.
                        waterMarkList.selectItem(WatermarkDefaults.getIndexByName(v.getTag().toString()));
                        if (visibility == View.VISIBLE) {
                            waterMarkList.hide();

                        } else {
                            // Opening a watermark list hides the filter scroller. The effect
                            // button does the reverse, so at most one of the two panels is left
                            // open by these handlers.
                            waterMarkScroller.setVisibility(View.GONE);
                            waterMarkList.setVisibility(View.VISIBLE);
                            waterMarkList.bringToFront();
                            waterMarkList.show();
                        }
                    } else if (waterMarkListView != null) {
                        int visibility = waterMarkListView.getVisibility();
                        waterMarkListView.selectPosition(WatermarkDefaults.getIndexByName(v.getTag().toString()));
                        if (visibility == View.VISIBLE) {
                            Logger.log("wm_dev", "playCollapseAnimation OnClick mWMBtnSwitch");
                            waterMarkListView.collapse();

                        } else {

                            waterMarkScroller.setVisibility(View.GONE);
                            waterMarkListView.setVisibility(View.VISIBLE);
                            waterMarkListView.bringToFront();
                            waterMarkListView.expand();

                        }
                    }
                }
            });
        }

        // The scroller is looked up again here, and the listener set below takes the place of the
        // ItemSelectHandler assigned to it earlier.
        waterMarkScroller = (WaterMarkScrollerView) findViewById(R.id.watermark_scrollView);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) waterMarkScroller
                .getLayoutParams();

        // A bottom margin equal to the bottom bar height keeps the scroller just above that bar.
        layoutParams.bottomMargin = bottomParams.height;

        waterMarkScroller.setLayoutParams(layoutParams);

        waterMarkScroller.setFocusId(0);
        waterMarkScroller.setListener(new WaterMarkScrollerView.ItemSelectListener() {
            @Override
            public void OnClick(View v) {
                // The tag must be an Integer filter id, or the unboxing cast fails. Focus is moved
                // before the filter is applied.
                int id = (Integer) v.getTag();
                waterMarkScroller.setFocusId(id);
                applyFilter(id);
            }

            @Override
            public void OnClick(String wmId) {
            }
        });

        effectImage = (RotateImageView) findViewById(R.id.icon);
        effectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The filter guide appears only in camera mode 1 while the preference is true. The
                // preference is cleared right after, so the guide does not appear again unless it
                // is reset.
                if (PreferenceUtil.getDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_imagefilter) && cameraMode == 1) {
                    GuidePageHelper.showGuide(cameraContainer, CameraActivity.this, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_imagefilter, false);
                }

                DataReport.getInstance().report(ReportInfo.create(4, 7));

                // Any open watermark list is closed first so it does not overlap the filter
                // scroller.
                if (waterMarkList != null&& waterMarkList.getVisibility() == View.VISIBLE) {
                    waterMarkList.hide();
                }

                if (waterMarkListView != null&& waterMarkListView.getVisibility() == View.VISIBLE) {
                    waterMarkListView.collapse();
                }

                // The shutter switcher is raised first and then the scroller, so the scroller ends
                // up on top.
                mShutterSwitcher.bringToFront();
                waterMarkScroller.bringToFront();

                waterMarkScroller.setVisibility(waterMarkScroller.getVisibility() == View.VISIBLE ? View.GONE
                        : View.VISIBLE);

                PreferenceUtil.setDefaultPrefernceBoolean(appContext, PreferenceUtil.guide3Tag, false);
            }
        });

        initCosmeticPart();

        topPart = (RelativeLayout)findViewById(R.id.top_bar_container);

        if (topPart != null) {
            topPart.setVisibility(View.INVISIBLE);

            if (statusBarHeight != 0)
            {
                RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) topPart.getLayoutParams();
                params.height = statusBarHeight;
                topPart.setLayoutParams(params);
            }
        }

        tipsContainer = (LinearLayout) findViewById(R.id.tips_container);
        mFlashModeSelectionView = (CameraFlashModeSelectionView) findViewById(R.id.camera_flash_slection);
        msgTextView = (RotateImageView)findViewById(R.id.hint_text);
        flashBar = (ViewGroup)findViewById(R.id.right_part);
        bottomContainer = (ViewGroup)findViewById(R.id.left_part);

        cameraContainer = (RelativeLayout) findViewById(R.id.guide_content);
        guidePageStub = (ViewStub) findViewById(R.id.guide_page_stub);

        mainLayout = (RelativeLayout) findViewById(R.id.content);
        gotoSelectPhotoButton = (RotateImageView) findViewById(R.id.album);
        if(gotoSelectPhotoButton != null)
            gotoSelectPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires cameraModule to be a PhotoModule. The album opens only
                    // when the camera state is neither 3 nor 4 and storage can take a photo. The
                    // button is made unclickable at once, so a second tap does nothing.
                    if(((PhotoModule)cameraModule).cameraState != 4
                            && ((PhotoModule)cameraModule).cameraState != 3
                            && StorageUtil.isSdcardCanTakePhoto(appContext)){
                        gotoSelectPhotoButton.setClickable(false);
                        setCameraMode(2);
                        saveAltitude();
                        gotoSelectLocalPhoto(1004);
                    }
                }
            });

        cancelBtn = (RotateImageView) findViewById(R.id.cancel_edit);

        if (cancelBtn != null)
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The timing key brackets both the camera state reset and the report.
                    LaunchTracker.getInstance().start("cancel_pic_time");

                    resumeCameraState();
                    DataReport.getInstance().report(ReportInfo.create(3, 6));
                    LaunchTracker.getInstance().stop("cancel_pic_time");

                }
            });

        initSwitchButton();
        initSettingButton();

        initFeedbackButton();


        initLocationButton();

        // Nothing guards this call, so the layout must contain the flash selection view.
        mFlashModeSelectionView.updateFlashBg(0);

        LogUtil.printProfile("CameraActivity init", start);

    }

    /**
     * Sets up the beauty buttons for levels 0 (none) through 3 (strong) and a header that toggles
     * their bar. The header starts as GONE.
     */
    private void initCosmeticPart() {

        // getDimension returns pixels as a float; the cast truncates, so 26.7 becomes 26. This
        // replaces the default of 26.
        cosmeticTextSize = (int) getResources().getDimension(R.dimen.glorify_operation_text_size);

        cosmeticPart = (RelativeLayout) findViewById(R.id.cosmetic_part);

        cosmeticNone = (RotateImageView) findViewById(R.id.cosmetic_none);
        cosmeticWeak = (RotateImageView) findViewById(R.id.cosmetic_weak);
        beautyButton = (RotateImageView) findViewById(R.id.cosmetic_medium);
        cosmeticStrong = (RotateImageView) findViewById(R.id.cosmetic_strong);

        setButtonText(cosmeticNone, getResources().getString(R.string.cosmetic_level_none), cosmeticTextSize);
        setButtonText(cosmeticWeak, getResources().getString(R.string.cosmetic_level_weak), cosmeticTextSize);
        setButtonText(beautyButton, getResources().getString(R.string.cosmetic_level_medium), cosmeticTextSize);
        setButtonText(cosmeticStrong, getResources().getString(R.string.cosmetic_level_strong), cosmeticTextSize);

        switchRotateView = (RotateImageView) findViewById(R.id.cosmetic_header);

        bottomBar = (LinearLayout) findViewById(R.id.cosmetic_op_part);

        switchRotateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleCosmeticOptions();

            }
        });

        switchRotateView.setVisibility(View.GONE);

        cosmeticNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateFaceMakeupButtons(QQFace.FaceMakeupDegree.FaceMakeupDegreeNone);

                toggleCosmeticOptions();

                // Choosing none turns the watermark off and shows previewBitmap again. Local types
                // are reloaded only when the level actually changes and a module exists.
                AppManager.getInstance().watermarkEnabled = false;

                previewImageView.setImageBitmap(previewBitmap);

                if(cosmeticLevel != 0)
                {
                    cosmeticLevel = 0;

                    if(cameraModule != null)
                    {
                        AppManager.getInstance().reloadLocalTypes();

                        faceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                }
            }
        });

        cosmeticWeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateFaceMakeupButtons(QQFace.FaceMakeupDegree.FaceMakeupDegreeWeak);

                toggleCosmeticOptions();

                // Each level button marks its degree on the buttons, closes the options bar, then
                // applies its level (1 to 3).
                applyCosmeticLevel(1);
            }
        });

        beautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateFaceMakeupButtons(QQFace.FaceMakeupDegree.FaceMakeupDegreeMiddle);
                toggleCosmeticOptions();
                applyCosmeticLevel(2);
            }
        });

        cosmeticStrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateFaceMakeupButtons(QQFace.FaceMakeupDegree.FaceMakeupDegreeStrong);
                toggleCosmeticOptions();
                applyCosmeticLevel(3);
            }
        });

    }

    /**
     * Any state other than VISIBLE, whether INVISIBLE or GONE, becomes VISIBLE.
     */
    private void toggleCosmeticOptions() {
        if(bottomBar.getVisibility() == View.VISIBLE)
            bottomBar.setVisibility(View.GONE);
        else
            bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * The switch button shows only with more than one camera and the front camera enabled.
     * Otherwise a static flag on CameraFlashModeSelectionView records that there is no switch
     * button, and that flag outlives this activity.
     */
    private void initSwitchButton() {

        cameraSwitchButton = (RotateImageView) findViewById(R.id.switch_camera_button);

        if (cameraSwitchButton != null) {

            if (statusBarHeight != 0)
                cameraSwitchButton.setImageResource(R.drawable.btn_evert_selector);

            cameraSwitchButton.setVisibility(View.GONE);
            if (CameraHolder.instance().getNumberOfCameras() > 1 && frontCameraAvailable) {
                cameraSwitchButton.setVisibility(View.VISIBLE);

            }else{
                CameraFlashModeSelectionView.mHasSwitchBtn = false;
            }

            // The camera type is reported 500 ms after setup, using the same delay as after a
            // switch.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportCameraType();
                }
            }, 500L);

            cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchCamera();
                }
            });
        }
    }

    /**
     * on swith camera to open fornt or back camera
     */
    private void switchCamera() {

        // The flag debounces switching. It is cleared before onSwitchCamera, so taps during the
        // switch and for the next 500 ms are dropped. After that delay, the flag is restored and
        // the new camera type is reported.
        if(canSwitchCamera) {
            canSwitchCamera = false;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSwitchCamera = true;

                    reportCameraType();
                }
            }, 500L);

            cameraModule.onSwitchCamera();
        }
    }

    /**
     * Rotates the preview by angle degrees. When bitmapB exists, it is rotated with the same
     * matrix and shown instead of previewBitmap.
     */
    private void rotatePreview(float angle) {
        if (previewBitmap != null) {
            Matrix matrix = new Matrix();

            matrix.setRotate(angle);

            previewBitmap = FilePathResolver.transform(this.previewBitmap, 0, 0, this.previewBitmap.getWidth(),
                    this.previewBitmap.getHeight(), matrix);

            if (bitmapB == null)
                previewImageView.setImageBitmap(previewBitmap);
            else {
                // The old bitmap is kept so it can be recycled only after the transform call,
                // which takes it as its source.
                Bitmap tmpbitmap = bitmapB;

                bitmapB = FilePathResolver.transform(this.bitmapB, 0, 0, this.bitmapB.getWidth(),
                        this.bitmapB.getHeight(), matrix);

                tmpbitmap.recycle();
                previewImageView.setImageBitmap(bitmapB);

            }
        }
    }
}
