package com.android.camera;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ZebraViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.gallery.util.OrientationSmoother;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.AnimationPageClick;
import com.tencent.ibg.camera.ui.widget.AnimationPageMove;
import com.tencent.ibg.camera.ui.widget.AnimationPageSwipe;
import com.tencent.ibg.camera.ui.widget.AnimationPageWhite;
import com.tencent.ibg.camera.ui.widget.AnimationViewPager;
import com.tencent.ibg.camera.ui.widget.GuidePagerAdapter;
import com.tencent.ibg.camera.ui.widget.SytlizedFontCheckBox;
import com.tencent.watermark.ImageElement;
import com.tencent.watermark.RootElement;
import com.tencent.watermark.WaterMarkManager;
import com.tencent.watermark.WaterMarkResourceManager;
import com.tencent.watermark.WatermarkElement;
import com.tencent.watermark.WatermarkSettings;
import com.tencent.watermark.WatermarkStore;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.page.CirclePageIndicator;
import com.tencent.zebra.logic.cache.CacheManager2;
import com.tencent.zebra.logic.mgr.AppManager;
import com.tencent.zebra.logic.update.UpdateCallback;
import com.tencent.zebra.logic.update.UpdateResult;
import com.tencent.zebra.util.BlackList;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.UriUtils;
import com.tencent.zebra.util.log.Logger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Hosts the camera screen. It shows the first-run or upgrade guide, applies watermark focus from
 * launch intents and pushes, checks for app updates, and reports the blacklist status.
 */
public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {
    public static Vibrator vibrator;
    private static final String TAG;
    static Rect previewRect;
    private FrameLayout firstRunLayout;
    private ViewStub guidePageStub;
    private AnimationViewPager guideViewPager;
    private ProgressDialog progressDialog;
    private FrameLayout containerLayout;
    private String lastPhotoPath;
    private RelativeLayout cameraLayout;
    private Dialog dialog;
    private Context appContext;
    private GalleryAppImpl mGalleryApp;
    private SharedPreferences preferences;
    private AlertDialog alertDialog;
    private View guidePage4;
    private ImageView guideButton;
    private TextView fontText;
    private SytlizedFontCheckBox fontCheckBox;
    private String categoryId;
    private boolean isDownStrategy;
    private volatile boolean isProcessing;
    private volatile boolean isPending = false;
    public static int bottomBarHeight;

    // Dismisses the alert dialog once the network is reachable again
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (com.tencent.zebra.util.Util.hasNetworkConnection(appContext)
                    && alertDialog != null && alertDialog.isShowing()) {
                // Cleared to null so a later broadcast does not act on the same dialog.
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
    }

    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Orientation is ignored while cameraContainer has any child view.
            if (cameraContainer.getChildCount() > 0) {
                return;
            }
            // -1 is OrientationEventListener.ORIENTATION_UNKNOWN. It cancels pending 80005
            // messages so a stale rotation is not applied.
            if (orientation == -1) {
                handler.removeMessages(80005);
                return;
            }
            // Only 0–44 and 225–359 degrees are acted on; readings from 45 to 224 are dropped.
            if ((orientation >= 0 && orientation < 45)
                    || (orientation >= 225 && orientation < 360)) {
                CameraActivity.this.orientation = OrientationSmoother.roundOrientation(orientation,
                        CameraActivity.this.orientation);
                // Adds the display rotation and wraps at 360. For example, smoothed 270 with
                // display rotation 90 gives 360 % 360 = 0.
                int rotate = (CameraActivity.this.orientation + Util.getDisplayRotation(CameraActivity.this)) % 360;
                if (displayRotation != rotate) {
                    displayRotation = rotate;
                }
                Message msg = handler.obtainMessage();
                msg.what = 80005;
                // arg1 carries the raw reading, not the smoothed value.
                msg.arg1 = orientation;
                msg.sendToTarget();
            }
        }
    }
    public static WaterMarkScrollerView waterMarkScroller;

    CameraModule cameraModule;
    private boolean isRecording = false;

    private void showFirstRunGuide() {
        Log.d("First Run", "True");
        guidePageStub.setLayoutResource(R.layout.guide_page_content);
        guidePageStub.inflate();
        firstRunLayout = (FrameLayout) findViewById(R.id.guide_page_content);
        guideViewPager = (AnimationViewPager) findViewById(R.id.guide_page);
        guidePage4 = findViewById(R.id.guide_page4);
        GuidePagerAdapter adapter = new GuidePagerAdapter(this.appContext);
        adapter.pages.add(new AnimationPageSwipe(this.appContext));
        adapter.pages.add(new AnimationPageClick(this.appContext));
        adapter.pages.add(new AnimationPageMove(this.appContext));
        adapter.pages.add(new AnimationPageWhite(this.appContext));
        // The first page's animation is restarted with a 1000 ms delay.
        adapter.pages.get(0).stopAnimation();
        adapter.pages.get(0).startAnimationDelayed(1000L);
        guideViewPager.setAdapter(adapter);
        guideButton = (ImageView) findViewById(R.id.guide_btn);
        fontText = (TextView) findViewById(R.id.guideText_welcome);
        fontCheckBox = (SytlizedFontCheckBox) findViewById(R.id.guideCheckBox);
        fontCheckBox.setDrawableResId(R.drawable.btn_guide_checkbox);
        fontCheckBox.setDrawableOnRight(false);
        String checkBoxText = appContext.getResources().getString(R.string.guide_page4_2);
        String textUserArgg = appContext.getResources().getString(R.string.guide_page4_2_a1text);
        String textPrivacyArgg = appContext.getResources().getString(R.string.guide_page4_2_a2text);
        String textUserHerf = appContext.getResources().getString(R.string.guide_page4_2_a1href);
        String textPrivacyHerf = appContext.getResources().getString(R.string.guide_page4_2_a2href);
        // Both link texts must occur in checkBoxText. indexOf returns -1 otherwise, and setSpan
        // rejects a negative start. Only the first occurrence of each becomes a link.
        int textUserStart = checkBoxText.indexOf(textUserArgg);
        int textPrivacyStart = checkBoxText.indexOf(textPrivacyArgg);
        SpannableString ss = new SpannableString(checkBoxText);
        ColorStateList textColorPrimary = ColorStateList.valueOf(0xFF1A1A1A);
        ColorStateList textColorLink = ColorStateList.valueOf(0xFF4DD963);
        int size = (int) appContext.getResources().getDimension(R.dimen.welcome_agreement_fontsize);
        // Style 0 is Typeface.NORMAL. This span covers the whole text, and the URLSpans on top
        // supply the clickable ranges.
        ss.setSpan(new TextAppearanceSpan("sans", 0, size, textColorPrimary,
                textColorLink), 0, checkBoxText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new URLSpan(textUserHerf), textUserStart, textUserStart
                + textUserArgg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new URLSpan(textPrivacyHerf), textPrivacyStart, textPrivacyStart
                + textPrivacyArgg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fontCheckBox.setText(ss);
        // LinkMovementMethod is what makes the URLSpans respond to taps.
        fontCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        fontCheckBox.setOnCheckedChangeListener(new SytlizedFontCheckBox.OnCheckedChangeCallback() {
            @Override
            public void onCheckedChanged2(SytlizedFontCheckBox buttonView, boolean checked) {
                guideButton.setEnabled(checked);
            }
        });
        // Starts checked. The listener above keeps guideButton enabled only while the box is
        // checked.
        fontCheckBox.setChecked(true);
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFirstRunComplete();
                // The third-party camera is launched only after onFirstRunComplete, and only when
                // isDownStrategy is set.
                if (CameraActivity.this.isDownStrategy)
                    launchThirdPartyCamera();
            }
        });
        pageIndicator = (CirclePageIndicator) findViewById(R.id.guide_page_indicator);
        pageIndicator.setViewPager(guideViewPager);
        pageIndicator.setOnPageChangeListener(new ZebraViewPager.c() {
            @Override
            public void a(int arg0) {
                // On the index equal to a() - 1 the indicator is hidden and guidePage4 raised. Any
                // other index shows the indicator again if it was hidden.
                if (arg0 == guideViewPager.getAdapter().a() - 1) {
                    pageIndicator.setVisibility(View.GONE);
                    guidePage4.bringToFront();
                } else {
                    if (View.GONE == pageIndicator.getVisibility())
                        pageIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void a(int arg0, float arg1, int arg2) {
            }

            @Override
            public void b(int arg0) {
            }
        });
    }

    private CirclePageIndicator pageIndicator;
    private void showUpgradeGuide() {
        Log.d("First Run", "True");
        // The upgrade layout has no pager, so guideViewPager and pageIndicator are not set on this
        // path, and guidePage4 is raised directly.
        guidePageStub.setLayoutResource(R.layout.guide_page_content_upgrade_user);
        guidePageStub.inflate();
        firstRunLayout = (FrameLayout) findViewById(R.id.guide_page_content);
        guidePage4 = findViewById(R.id.guide_page4);
        guidePage4.bringToFront();
        guideButton = (ImageView) findViewById(R.id.guide_btn);
        fontText = (TextView) findViewById(R.id.guideText_welcome);
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFirstRunComplete();
                if (CameraActivity.this.isDownStrategy)
                    launchThirdPartyCamera();
            }
        });
    }

    private void dealNotificationAndCheckUpdate() {
        long beforePreviewStartTime = System.currentTimeMillis();
        Logger.log(TAG,
                "dealNotificationAndCheckUpdate 1 Time cost:"
                        + (System.currentTimeMillis() - beforePreviewStartTime));
        long beforeCheckUpdateTime = System.currentTimeMillis();
        // check update
        checkAppUpdate();
        Logger.log(TAG,
                "dealNotificationAndCheckUpdate 2 Time cost:"
                        + (System.currentTimeMillis() - beforeCheckUpdateTime));
    }

    /**
     * 判断是否第三方模式拉起，并上报
     */
    private void checkLaunchByThirdApp(Intent intent) {
        Logger.log(TAG, "[checkLaunchByThirdApp] + Begin");
        String action = intent.getAction();
        // MAIN and the two still-image actions mark a normal launch and set launch mode "1". Any
        // other action leaves the third-party flag unchanged.
        if ("android.intent.action.MAIN".equals(action)
                || "android.media.action.STILL_IMAGE_CAMERA".equals(action)
                || "android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(action)) {
            // mGalleryApp may be null here; the flag is then skipped but the launch mode is still
            // set.
            if (mGalleryApp != null) {
                mGalleryApp.setLaunchedByThirdApp(false);
            }

            DataReport.getInstance().setLaunchMode("1");
        }
        Logger.log(TAG, "[checkLaunchByThirdApp] + End");
    }

    /**
     * 是否带模板ID启动
     */
    private void checkLaunchByIntent(Intent intent, boolean checkDownloadThreshold) {
        checkLaunchByThirdApp(intent);
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            Logger.log(TAG, "[checkLaunchByIntent] schema = " + scheme + ", host = " + host);
            try {
                for (String param : UriUtils.getQueryParameterNames(uri)) {
                    Logger.log(TAG,
                            "[checkLaunchByIntent] param = " + param + ", value = "
                                    + uri.getQueryParameter(param));
                }
                // A missing or non-numeric ret throws NumberFormatException, which is not caught
                // here. Only ret 0 applies the categoryId and wmId.
                int ret = Integer.parseInt(uri.getQueryParameter("ret"));
                if (ret == 0) {
                    categoryId = uri.getQueryParameter("categoryId");
                    // lastPhotoPath receives the wmId query value. Both it and categoryId must be
                    // non-empty to change the focus.
                    lastPhotoPath = uri.getQueryParameter("wmId");
                    if (!TextUtils.isEmpty(lastPhotoPath) && !TextUtils.isEmpty(categoryId)) {
                        checkWatermarkIntent(categoryId, lastPhotoPath, checkDownloadThreshold);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The push extras are read from getIntent(), not from the intent argument.
        Bundle bundle = getIntent().getExtras();
        // Only a bundle carrying notification_request is treated as a push. A missing request code
        // reads as 0 and a missing mode as -1, and both fall to default.
        if (bundle != null && bundle.containsKey("notification_request")) {
            int requestCode = bundle.getInt("notification_request", 0);
            int mode = bundle.getInt("mode", -1);
            String sid = bundle.getString("wmId");
            String tid = AppManager.getInstance().getTid(sid);
            String sceneId = bundle.getString("sceneId");
            String keyname = bundle.getString("keyname");
            Logger.log(TAG, "[checkLaunchByIntent] from push, requestCode = " + requestCode);
            Logger.log(TAG, "[checkLaunchByIntent] from push, mode = " + mode);
            Logger.log(TAG, "[checkLaunchByIntent] from push, sid = " + sid);
            Logger.log(TAG, "[checkLaunchByIntent] from push, tid = " + tid);
            Logger.log(TAG, "[checkLaunchByIntent] from push, sceneId = " + sceneId);
            Logger.log(TAG, "[checkLaunchByIntent] from push, keyname = " + keyname);
            switch (requestCode) {
                case 1:
                    switch (mode) {
                        case 0:
                            categoryId = tid;
                            lastPhotoPath = sid;
                            if (!TextUtils.isEmpty(lastPhotoPath) && !TextUtils.isEmpty(categoryId)) {
                                checkWatermarkIntent(categoryId, lastPhotoPath,
                                        checkDownloadThreshold);
                            }
                            break;
                        case 1:
                            // Scene pushes are resolved on a background thread; see
                            // checkWatermarkSceneIntent.
                            checkWatermarkSceneIntent(sid, keyname, sceneId);
                            break;
                        default:
                            break;
                    }
                    break;
                // Request 2 moves focus to the memorialDay watermark in the time category and
                // clears the news flag.
                case 2:
                    WaterMarkManager.getInstance().setFocus("time", "memorialDay");
                    AppManager.getInstance().setNewsFlag(false);
                    break;
                default:
                    break;
            }

            // report intent info
            DataReport.getInstance().setLaunchMode("2");
            ReportInfo info = ReportInfo.create(5, 70);
            DataReport.getInstance().report(info);
        }
    }

    private void checkWatermarkIntent(String categoryId, String sid,
            boolean checkDownloadThreshold) {
        boolean isWatermarkDownloaded = AppManager.getInstance().isWatermarkDownloaded(sid);
        Logger.log(TAG, "[checkWatermarkIntent] isWatermarkDownloaded = " + isWatermarkDownloaded);
        // Focus changes only when the watermark is already downloaded and the caller asks for the
        // threshold check. resetFocus runs first so the new focus replaces the old one.
        if (isWatermarkDownloaded && checkDownloadThreshold) {
            WaterMarkManager.getInstance().resetFocus();
            WaterMarkManager.getInstance().setFocus(categoryId, sid);
        }
    }

    private void checkWatermarkSceneIntent(final String sid, final String keyname,
            final String sceneId) {
        boolean isWatermarkDownloaded = AppManager.getInstance().isWatermarkDownloaded(sid);
        Logger.log(TAG, "[checkWatermarkSceneIntent] isWatermarkDownloaded = " + isWatermarkDownloaded);
        // Nothing happens for a watermark that is not yet downloaded.
        if (isWatermarkDownloaded) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Logger.log(TAG, "[checkWatermarkSceneIntent] + Begin");
                    Logger.log(TAG,
                            "[checkWatermarkSceneIntent] block current thread wait for data init, thread = "
                                    + this);
                    // This runs on its own thread because block() waits until the data init
                    // condition opens, which would stall the UI if done on the main thread.
                    AppManager.getInstance().getDataInitCondition().block();
                    Logger.log(TAG,
                            "[checkWatermarkSceneIntent] current thread was unblocked after data inited, thread = "
                                    + this);
                    // The tid is looked up only after data init, since the lookup made before the
                    // wait in checkLaunchByIntent may not yet resolve.
                    String tid = AppManager.getInstance().getTid(sid);
                    Logger.log(TAG, "[checkWatermarkSceneIntent] got scene push, tid = " + tid
                            + ", sid = " + sid + ", keyname = " + keyname + ", sceneId = " + sceneId);
                    // tid, sid and keyname must all be non-empty before loading and focusing the
                    // watermark.
                    if (!TextUtils.isEmpty(tid) && !TextUtils.isEmpty(sid)
                            && !TextUtils.isEmpty(keyname)) {
                        CacheManager2.getInstance().loadWatermark(sid);
                        WaterMarkManager.getInstance().setFocus(tid, sid);

                        // synchronize current thread to wait for View data init done
                        Logger.log(TAG,
                                "[checkWatermarkSceneIntent] block thread because view not init");
                        // A second wait: the DOM cache is read below only after the view init
                        // condition opens, so getDomData can see the loaded watermark.
                        CacheManager2.getInstance().getViewInitCondition().block();
                        Logger.log(TAG,
                                "[checkWatermarkSceneIntent] thread opened because view inited");

                        int tryCount = 0;
                        WaterMarkDomData data = null;
                        data = CacheManager2.getInstance().getDomCache().getDomData(sid);
                        Logger.log(TAG, "[checkWatermarkSceneIntent] tid = " + tid + ", sid = " + sid
                                + ", keyname = " + keyname + ", data = " + data + ", tryCount = "
                                + tryCount);

                        if (data != null) {
                            // 根据dom数据, 找出对应的元素
                            RootElement rootElement = data.rootElement;
                            Logger.log(TAG, "[checkWatermarkSceneIntent] WM dom rootElement = "
                                    + rootElement);
                            WatermarkSettings tag = null;
                            if (rootElement != null) {
                                // The first ImageElement or WatermarkStore whose keyName equals
                                // keyname wins; break leaves only this loop. keyname is known
                                // non-empty here, so calling equals on it cannot throw.
                                for (WatermarkElement element : rootElement.getElements()) {
                                    Logger.log(TAG, "[checkWatermarkSceneIntent] element = " + element);
                                    if (element instanceof ImageElement) {
                                        ImageElement imageElement = (ImageElement) element;
                                        Logger.log(TAG,
                                                "[checkWatermarkSceneIntent] imageElement = "
                                                        + imageElement);
                                        if (keyname.equals(imageElement.keyName)) {
                                            tag = imageElement.tag;
                                            Logger.log(TAG,
                                                    "[checkWatermarkSceneIntent] tid = " + tid
                                                            + ", sid = " + sid + ", keyname = "
                                                            + keyname
                                                            + ", found image match, tag = " + tag);
                                            break;
                                        }
                                    } else if (element instanceof WatermarkStore) {
                                        WatermarkStore textElement = ((WatermarkStore) element);
                                        if (keyname.equals(textElement.keyName)) {
                                            tag = textElement.tag;
                                            Logger.log(TAG,
                                                    "[checkWatermarkSceneIntent] tid = " + tid
                                                            + ", sid = " + sid + ", keyname = "
                                                            + keyname + ", found text match, tag = "
                                                            + tag);
                                            break;
                                        }
                                    }
                                }
                                Logger.log(TAG, "[checkWatermarkSceneIntent] tag = " + tag);
                                // applyTag receives null when no element matches keyname.
                                WaterMarkResourceManager.getInstance().applyTag(tag);
                            }
                        }
                    }
                }
            }).start();
        }
    }

    private void gotoGalleryActivity(final Bundle bundle) {
        Logger.log(TAG, "[gotoGalleryActivity] + Begin");
        final long start = System.currentTimeMillis();
        // Focus ids are logged only in debug mode.
        if (com.tencent.zebra.util.Util.LOG_DEBUG_MODE) {
            Logger.log(TAG,
                    "[gotoGalleryActivity] previous FocusTid = "
                            + WaterMarkManager.getInstance().getPreviousFocusTid());
            Logger.log(TAG,
                    "[gotoGalleryActivity] previous FocusSid = "
                            + WaterMarkManager.getInstance().getPreviousFocusSid());
            Logger.log(TAG,
                    "[gotoGalleryActivity] current FocusTid = "
                            + WaterMarkManager.getInstance().getFocusTid());
            Logger.log(TAG,
                    "[gotoGalleryActivity] current FocusSid = "
                            + WaterMarkManager.getInstance().getFocusSid());
        }
        Logger.log(TAG, "[gotoGalleryActivity] + Begin");
    }

    /**
     * 检查app 更新
     */
    public void checkAppUpdate() {
        try {
            AppManager.getInstance().checkUpdate(com.tencent.zebra.util.Util.generateUpdateAppParams(this),
                    new UpdateCallback() {
                        @Override
                        public void onResult(UpdateResult result) {
                            if (result == null || result.getRetCode() != 0 || !result.hasNewVersion())
                                return;
                            String versionCode = result.getVersionCode();
                            // The stored int is turned into a string and parsed back; a missing
                            // key reads as 0.
                            String saveVersionCode = CameraActivity.this.preferences.getInt(
                                    "servervcode", 0) + "";
                            long latestAutoRemindTime = CameraActivity.this.preferences.getLong(
                                    "latestremindtime", 0);
                            long currentTime = System.currentTimeMillis();
                            // First run with no stored reminder: seeds the stored version with the
                            // installed version code and the remind time with now. For example,
                            // with installed 120, a server 121 prompts at once, while a server 120
                            // waits a full week.
                            if (Integer.parseInt(saveVersionCode) == 0
                                    && latestAutoRemindTime == 0) {
                                Log.d("Update APP", "auto - NEW！！");
                                int versionCodes = QPUtil.getAppVersionCode(CameraActivity.this.appContext);
                                saveVersionCode = versionCodes + "";
                                latestAutoRemindTime = currentTime;
                                Log.d("Update APP", "Version installed: "
                                        + QPUtil.getAppVersionCode(CameraActivity.this.appContext));
                                String versionName = QPUtil.getAppVersionName(CameraActivity.this.appContext);
                                CameraActivity.this.preferences.edit()
                                        .putInt("servervcode", versionCodes)
                                        .putString("servervname", versionName)
                                        .putLong("latestremindtime", currentTime).commit();
                            }
                            QPUtil.DisplayInfo("Version on server: " + versionCode
                                    + " | Version reminded: " + saveVersionCode);
                            // remind again after one week
                            boolean overApointedTime = currentTime - latestAutoRemindTime > 604800000L;
                            Log.d("Update APP", "auto - last time: " + latestAutoRemindTime
                                    + " | over a week: " + overApointedTime);
                            Log.d("Update APP", "auto - Version on server:" + versionCode
                                    + " | Version reminded:" + saveVersionCode);
                            // versionCode must parse as an integer; a non-numeric value throws
                            // NumberFormatException, which the JSONException catch does not
                            // handle.
                            if (Integer.valueOf(versionCode).intValue() > Integer.parseInt(saveVersionCode)
                                    || overApointedTime) {
                                CameraActivity.this.preferences.edit()
                                        .putInt("servervcode", Integer.valueOf(versionCode))
                                        .putString("servervname",
                                                TextUtils.isEmpty(result.getVersionName()) ? "" : result.getVersionName())
                                        .putLong("latestremindtime", currentTime).commit();
                                showUpdateDialog(result);
                                // saveVersionCode still holds the value read before the write
                                // above, so the last version is the one reminded before this
                                // prompt.
                                GlobalConfig.setLastVersionCode(Integer.parseInt(saveVersionCode));
                                GlobalConfig.setServerVersionCode(Integer.valueOf(versionCode));
                            }
                        }

                        @Override
                        public void onError(Exception arg0) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean reportCameraSupport() {
        int status = getBlacklistStatus(this);
        // Statuses 1, 2 and 3 report and return true; 0 and unknown values return false without
        // reporting. getBlacklistStatus returns only 0, 1 or 3.
        switch (status) {
            case 0:
                return false;
            case 1:
                ReportInfo info = ReportInfo.create(10, 42);
                DataReport.getInstance().report(info);
                return true;
            case 2:
                ReportInfo warn = ReportInfo.create(10, 42);
                DataReport.getInstance().report(warn);
                return true;
            case 3:
                ReportInfo black = ReportInfo.create(10, 41);
                DataReport.getInstance().report(black);
                return true;
            default:
                return false;
        }
    }

    /**
     * @return 1 if the platform version is too low, 3 if the device is in the blacklist,
     *         0 otherwise
     */
    public int getBlacklistStatus(Context context) {
        if (PlatformUtil.version() < 8) {
            Log.e("CameraMainActivity ", "CameraMainActivity 系统版本过低");
            return 1;
        }
        // Any exception from BlackList is swallowed and the method falls through to 0.
        try {
            BlackList blacklist = new BlackList(context);
            boolean inBlacklist = blacklist.isInBlackList();
            Log.d(TAG, "blacklist = " + blacklist);
            if (inBlacklist) {
                Logger.log(TAG, "IN BLACK LIST");
                return 3;
            } else {
                Logger.log(TAG, "NOT IN BLACK LIST");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }
}
