/*
 * Builds watermark overlays over the camera preview as pages of a view pager, and also draws the
 * current watermark onto a captured photo's canvas. calcScreenParameters derives the preview
 * viewport and bar heights from the display, initWithContext uses them to size the pager and page
 * indicator, and setBaseViewAndHandler attaches both views and stores the activity handler that
 * receives numbered messages. When the adapter needs a page, getWatermarkViewAtIndex returns a
 * cached or new layout with a spinner and queues a ParseTag on a background HandlerThread. That
 * thread reads the watermark XML from a file or from assets, converts it to JSON and builds a
 * FrameElement tree through the parse helpers, then posts the layout work to the UI thread. The
 * parse helpers store scaled positions and styles in integer-keyed attribute arrays, and clicks on
 * element views are turned into handler messages by click type.
 */
package com.tencent.watermark;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat2;
import android.support.v4.view.ZebraPagerAdapter;
import android.support.v4.view.ZebraViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.camera.CameraActivity;
import com.nineoldandroids.animation.AnimatorSet;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.manager.WatermarkAnimManager;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.watermark.utils.WatermarkXMLUtils;
import com.tencent.zebra.foundation.widget.DynamicFullScreenView;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.foundation.widget.StampTextView;
import com.tencent.zebra.foundation.widget.page.RotatableTextPageIndicator;
import com.tencent.zebra.logic.dynamic.DynamicDataManager;
import com.tencent.zebra.logic.fontdownload.FontManager;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.mgr.TimeCostRecorder;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.ui.camera.CameraOverlay;
import com.tencent.zebra.ui.camera.ClickableIndicator;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.Tea;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.json.XML;
import com.tencent.zebra.util.loadimage.RecyclingBitmapDrawable;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Used as a process-wide singleton through getInstance; the activity is held in a static field set
 * by calcScreenParameters and cleared by destroy, so every method that inflates, decodes or posts
 * to the UI thread needs calcScreenParameters to have run first.
 */
public class WatermarkShow implements View.OnClickListener {

    /**
     * Recorded per keyname on the root element while elements are parsed; parseLogicNode reads it
     * back to decide whether a logic case block is parsed with the text parser or with the image
     * parser.
     */
    public static final int KEY_TYPE_TEXT = 1;

    public static final int KEY_TYPE_IMAGE = 2;

    public static final String LOGIC_CASE_VALUE_DEFAULT = "DEFAULT";

    private static final String TAG = "WatermarkShow";

    /**
     * As a regular expression this matches the two characters backslash and n, so an escaped
     * newline written literally in a watermark file can be turned into a real line break.
     */
    private static final String XML_NEW_LINE_TAG_REGEX = "\\\\n";

    /**
     * The same backslash-n pair as plain text, used with String.contains to check cheaply whether
     * a text value holds an escaped newline before the regex replacement is run.
     */
    private static final String XML_NEW_LINE_TAG_NORMAL = "\\n";

    /**
     * Created lazily by getInstance and reset to null by destroy, so the first getInstance call
     * after destroy builds a fresh object with all fields back at their defaults.
     */
    private static WatermarkShow instance;


    /**
     * Static so the static helper getCircleAvatar can reach resources; it is set by
     * calcScreenParameters and read by the pager constructor, the parsers, the UI-thread posts and
     * bitmap decoding.
     */
    private static Activity mActivity = null;

    /**
     * Decode options shared by getWatermarkBitmapFromPicName; both setCameraSize and
     * setCosmeticImageSize replace them, so whichever ran last decides the sample size, and they
     * are null until one of them has run.
     */
    private static BitmapFactory.Options mDecodeBitmapOpts;

    /**
     * Cleared, together with the timer, by clearLongClickStatus, which runs every time
     * getWatermarkViewAtIndex produces a page view.
     */
    public static volatile boolean isLongClickModule = false;

    /**
     * Set to false by the pager's touch listener whenever a finger is lifted, whatever view the
     * press started on.
     */
    public static volatile boolean isWatermarkPressed = false;

    /**
     * While set, the watermark overlay draws no rotate marker over a touched element.
     */
    public static boolean disabled = false;

    /**
     * The highlight mask that a highlighted element view draws over itself.
     */
    public CameraOverlay cameraOverlay = new CameraOverlay();

    /**
     * Short side, in pixels, of the photo copy that faces are looked for in: a quarter of the
     * decoded photo's, as the live preview's frames are searched at a quarter size.
     */
    public int faceDetectSize = 0;

    /**
     * A newline followed by the ideographic space U+3000; replaceXmlNewLineTagAndAddSpace puts it
     * in place of every line break, so each following line begins with that full-width space.
     */
    public static String addOn = "\n" + '\u3000';

    private ImageView[] imageViews;

    /**
     * Receives the numbered messages sent on scroll state changes, page selection, clicks and
     * clickable-highlight requests; it is null until setBaseViewAndHandler runs and after destroy,
     * and the scroll-state and click senders use it directly, so they need it to be set.
     */
    private Handler mActivityHandler = null;

    private int mOrientation = 0;

    /**
     * Current rotation in degrees used for page layout; the code treats 0 and 180 as portrait, 90
     * as one landscape side and any other value as the other landscape case.
     */
    private int mOrientationStatus = 0;

    /**
     * Passed to every layout call as the shot orientation; transAndScaleElementView compares it
     * with the current orientation to choose between plain rotation and the shrink-and-shift
     * placement.
     */
    public int mShotOrientateion;

    public int mCurrentOrientateion;

    private int mSrcOrientation = 0;

    /**
     * Cached by initFlipPoint; when it is zero initFlipPoint leaves the indicator layout and the
     * pager position untouched.
     */
    private int mWatermarkCount;

    /**
     * Index of the last selected page; initFlipPoint resets it to -1, so the next onPageSelected
     * looks up the old sid at index -1.
     */
    private int mPreviousPageIndex;

    /**
     * Passed to layout and to transAndScaleElementView as the unlock flag; when true the face logo
     * is placed by rotation alone, whatever the shot orientation.
     */
    private boolean mReadPorOrLanParam;

    private WatermarkViewPager mViewPager = null;

    private WatermarkPageAdapter mPageAdapter = null;

    private RotatableTextPageIndicator mPageIndicator;

    /**
     * Background looper that parses watermark files; started by initWithContext and quit by
     * destroy. Its handler is only created in onLooperPrepared, which runs on the new thread, so
     * it stays null for a short time after start.
     */
    private ParseWatermarkThread mParseWatermarkThread;

    private boolean mScaledWhenRotate;

    /**
     * Pixel gap added to the bottom bar height when padding the indicator in portrait, and added
     * to the viewport's left margin when padding it in landscape.
     */
    private final int FLIP_POINT_PADDING_BOTTOM = 15;

    /**
     * Three layout kinds chosen from the screen aspect ratio by adjustLayoutType; LayoutType holds
     * the kind in use and starts as NormalLayout until calcScreenParameters runs.
     */
    private int FatLayout = 0, ThinLayout = 1, NormalLayout = 2, LayoutType = NormalLayout;

    private float density = 1.0f;

    /**
     * Reference width of the coordinate space used in watermark files; the viewport width divided
     * by it is the scale applied to every position and size read from a file, e.g. a 1080 px
     * viewport gives 3.375 and a 720 px one 2.25.
     */
    public static final float DefaultScreen_w = 320f;

    /**
     * Set by setCameraSize to 900, 600 or 480 for levels 0, 1 and 2; any other level keeps the
     * previous value, which is 0 before the first call.
     */
    public int Camera_w = 0;

    public int Camera_h = 0;

    public int Screen_w = 0;

    public int Screen_h = 0;

    /**
     * Size in pixels of the on-screen preview area computed by calcScreenParameters; it sizes the
     * pager, sets the file-to-screen scale and is the reference width when a watermark is drawn
     * onto a photo.
     */
    public int Camera_viewport_w = 0;

    public int Camera_viewport_h = 0;

    /**
     * Non-zero only for the wide layout, where the 3:4 viewport is narrower than the screen and is
     * centred horizontally.
     */
    public int Camera_marginLeft = 0;

    /**
     * Centre of the preview viewport on the screen, where focusing starts.
     */
    public int screenCenterX = 0;

    public int screenCenterY = 0;

    /**
     * Shared highlight indicator; redrawClickableInstruction sets its focus alpha before asking a
     * cached root layout to redraw its focus marks.
     */
    public ClickableIndicator mClickableIndicator = new ClickableIndicator();

    /**
     * Left, top, width and height of the face logo in file coordinates; attachFaceLogo multiplies
     * each by the viewport scale, so with a 720 px viewport (scale 2.25) the logo is 83.25 by
     * 47.25 at (22.5, 18) before transAndScaleElementView adjusts it.
     */
    private static final float[] FACE_LOGO_ORIGIN = {10.0f, 8.0f, 37.0f, 21.0f};

    /**
     * Set by setCosmeticImageSize to the same three size pairs as the camera size; an unmatched
     * level keeps the previous value.
     */
    public int cosmetic_image_w = 0;

    public int cosmetic_image_h = 0;

    public Bitmap[] mWatermarkBgImageViewBg;

    /**
     * clearLongClickStatus cancels it and clears the reference, which stops any task still
     * scheduled on it.
     */
    public static Timer timer;

    /**
     * Base view given to setBaseViewAndHandler; it hosts the indicator and the pager and receives
     * the touch events forwarded by dispatchTouchEvent.
     */
    WatermarkBaseView waterFramebase;

    /**
     * When non-empty, checkWmViewTag attaches it as fontName to the click message of click type
     * 10, but only for one specific current sid.
     */
    public String fontNameForStampShortText = null;

    /**
     * True while the pager is being dragged; set by scroll state 1, cleared by state 0, and also
     * cleared when the first or last page comes to rest at zero offset.
     */
    public boolean isScrolling = false;

    public WatermarkShow() {

    }

    /**
     * Creates the object on the first call under the class lock; the second null check inside the
     * lock stops two threads that both passed the first check from each creating one.
     */
    public static WatermarkShow getInstance() {
        if (instance == null) {
            synchronized (WatermarkShow.class) {
                if (instance == null) {
                    instance = new WatermarkShow();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the handler and the static activity and clears the singleton, then quits the parse
     * thread's looper, so parse messages still queued are discarded and never reach layout.
     */
    public void destroy() {
        mActivityHandler = null;
        mActivity = null;
        instance = null;
        if(mParseWatermarkThread != null) {
            mParseWatermarkThread.quit();
        }
    }

    /**
     * Treats the shorter display side as width whatever the current rotation, then derives the 3:4
     * preview viewport and the top and bottom bar heights stored on CameraActivity. Example: a
     * 1080 by 1920 screen has ratio 0.5625, below 0.6, so it is thin; the viewport is 1080 by
     * 1440, which leaves 480 px, of which a 44 dp top bar is taken and the rest becomes the bottom
     * bar.
     */
    public void calcScreenParameters(Activity activity) {
        // Stored statically; the pager constructor, the parsers, the UI-thread posts and bitmap
        // decoding all read it later.
        this.mActivity = activity;
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int h_temp = dm.heightPixels;
        int w_temp = dm.widthPixels;
        // Swapping the sides when needed makes every derived size identical whether the activity
        // is in portrait or in landscape when this runs.
        if(w_temp < h_temp) {
            Screen_w = w_temp;
            Screen_h = h_temp;
        } else {
            Screen_w = h_temp;
            Screen_h = w_temp;
        }

        LayoutType = adjustLayoutType();
        // Portrait 3:4 viewport spanning the full screen width, e.g. a 720 px wide screen gives a
        // 960 px high viewport; the wide layout below replaces both values.
        Camera_viewport_h = Screen_w * 4 / 3;
        Camera_viewport_w = Screen_w;
        int otherHeight = Screen_h - Camera_viewport_h;
        // One device model always uses the normal layout, overriding the aspect-ratio test above.
        if("MI 3".equals(Build.MODEL)) {
            LayoutType = NormalLayout;
        }
        // Thin screens: a 44 dp top bar sits above the viewport and the bottom bar gets whatever
        // height remains below it.
        if(LayoutType == ThinLayout) {
            CameraActivity.statusBarHeight =  PixDpUtil.dip2px(mActivity, 44.0f);
            CameraActivity.bottomBarHeight = otherHeight - CameraActivity.statusBarHeight;
        } else if(LayoutType == NormalLayout) {
            CameraActivity.bottomBarHeight = otherHeight;
            CameraActivity.statusBarHeight = 0;
        } else {
            CameraActivity.bottomBarHeight = 108;
            CameraActivity.statusBarHeight = 0;
            Camera_viewport_h = Screen_h - CameraActivity.bottomBarHeight;
            Camera_viewport_w=Camera_viewport_h *3/4;
            Camera_marginLeft=(Screen_w-Camera_viewport_w)/2;
        }
        // Centre of the viewport in screen coordinates, so it includes the left margin of the wide
        // layout and the top bar of the thin one.
        screenCenterX = Camera_marginLeft + Camera_viewport_w / 2;
        screenCenterY = CameraActivity.statusBarHeight + Camera_viewport_h / 2;
        Logger.d(TAG, "-------------------------- LayoutType = " + LayoutType);
        Logger.d(TAG, "Screen_w = " + Screen_w + " ; Screen_h = " + Screen_h);
        Logger.d(TAG, "Camera_viewport_h = " + Camera_viewport_h + "; Camera_viewport_w = " + Camera_viewport_w);
        Logger.d(TAG, "topSpaceHeight = " + CameraActivity.statusBarHeight);
        Logger.d(TAG, "bottomBarHeight = " + CameraActivity.bottomBarHeight);
        Logger.d(TAG, "---------------------------------------");
    }

    /**
     * Builds the page indicator and the pager sized to the viewport, wires the adapter and page
     * listener, and starts the parse thread. calcScreenParameters must have run first: the pager
     * is built from the stored activity rather than the argument, and its size comes from the
     * viewport fields. The indicator starts invisible.
     */
    public void initWithContext(Activity activity) {
        mPageIndicator = new RotatableTextPageIndicator(activity);
        mPageIndicator.setBackgroundColor(0x00000000);
        mPageIndicator.setOrientation(0);
        int paddingbottom = 0;

        // The indicator's bottom padding keeps the dots above the bottom bar plus the fixed gap.
        paddingbottom = CameraActivity.bottomBarHeight;
        paddingbottom += FLIP_POINT_PADDING_BOTTOM;
        mPageIndicator.setPadding(0, 0, 0, paddingbottom);
        RelativeLayout.LayoutParams rl_vplayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is the value of RelativeLayout.TRUE, so the indicator starts centred in its parent.
        rl_vplayout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mPageIndicator.setLayoutParams(rl_vplayout);

        mViewPager = new WatermarkViewPager(mActivity);
        RelativeLayout.LayoutParams rl_viewpager = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // A fixed pixel size and offset place the pager exactly over the preview viewport,
        // including the centring margin of the wide layout and the top bar of the thin one.
        rl_viewpager.width = Camera_viewport_w;
        rl_viewpager.height = Camera_viewport_h;
        rl_viewpager.leftMargin=Camera_marginLeft;
        rl_viewpager.topMargin = CameraActivity.statusBarHeight;
        mViewPager.setLayoutParams(rl_viewpager);
        mViewPager.setBackgroundColor(0x00000000);
        mPageAdapter = new WatermarkPageAdapter();
        mViewPager.setAdapter(mPageAdapter);
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setOnPageChangeListener(new GuidePageChangeListener());
        // The indicator starts at the watermark the data manager marks as current, which moves the
        // pager to the same page.
        mPageIndicator.setCurrentItem(WatermarkDataManager.getInstance().getCurrentWatermarkIndex());
        mPageIndicator.setVisibility(View.INVISIBLE);

        // getWatermarkViewAtIndex posts to this thread's handler, so the looper must be ready
        // before the adapter builds its first page.
        mParseWatermarkThread = new ParseWatermarkThread();
        mParseWatermarkThread.start();
    }

    /**
     * Moves the indicator and the pager into the given base view, first removing each from any
     * former parent because a view can only have one, and stores the handler used for all later
     * messages. The base view must be a WatermarkBaseView or the cast throws.
     */
    public void setBaseViewAndHandler(RelativeLayout baseview,
                                      Handler handler) {

        this.waterFramebase = (WatermarkBaseView) baseview;

        if (mPageIndicator != null) {
            if (mPageIndicator.getParent() != null && mPageIndicator.getParent() instanceof ViewGroup) {
                ((ViewGroup)mPageIndicator.getParent()).removeView(mPageIndicator);
            }
            waterFramebase.addView(mPageIndicator);
        }

        if (mViewPager != null) {
            // Returning false lets the pager handle the touch as usual; the listener only clears
            // the pressed flag when a finger is lifted.
            mViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Logger.d(TAG, "mViewPager onTouch, action = " + event.getActionMasked());
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        isWatermarkPressed = false;
                    }
                    return false;
                }
            });
            if (mViewPager.getParent() != null && mViewPager.getParent() instanceof ViewGroup) {
                ((ViewGroup)mViewPager.getParent()).removeView(mViewPager);
            }
            waterFramebase.addView(mViewPager);
        }

        mActivityHandler = handler;
    }

    /**
     * Forwards the event to the base view; returns false before setBaseViewAndHandler has supplied
     * one.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.waterFramebase != null) {
            return this.waterFramebase.dispatchTouchEvent(ev);
        }
        return false;
    }

    /**
     * Width over height of the portrait screen: above 0.667 (wider than 2:3) is Fat, below 0.6 is
     * Thin, anything between is Normal. 720 by 1280 gives 0.5625, Thin; 800 by 1280 gives 0.625,
     * Normal; 768 by 1024 gives 0.75, Fat.
     */
    private int adjustLayoutType() {
        float screen_ratio = Screen_w / (float) Screen_h;
        int layoutTypeTemp;
        if(screen_ratio > 0.667f) {
            layoutTypeTemp =  FatLayout;
        } else if(screen_ratio < 0.6f) {
            layoutTypeTemp =  ThinLayout;
        } else {
            layoutTypeTemp =  NormalLayout;
        }
        return layoutTypeTemp;
    }

    public void setScaleWhenShowActivityChanged(boolean scale) {
        mScaledWhenRotate = scale;
    }

    public void setReadPorOrLanParamWhenShowActivityChanged(
            boolean pororlan) {
        mReadPorOrLanParam = pororlan;
    }

    public void setSrcOrientationWhenShowActivityChanged(int srcorientation) {
        mSrcOrientation = srcorientation;
    }

    //camerasizelevel: 0 240p 1 480p 2 videocapsize
    public void setCameraSize(int camerasizelevel) {
        // Replaces the shared decode options; the level also becomes inSampleSize, which
        // BitmapFactory treats as 1 when below 1, so level 0 decodes at full size and level 2 at
        // half size in each dimension.
        mDecodeBitmapOpts = new BitmapFactory.Options();
        mDecodeBitmapOpts.inSampleSize = camerasizelevel;
        if (camerasizelevel == 0) {
            Camera_w = 900;
            Camera_h = 1200;
        } else if (camerasizelevel == 1) {
            Camera_w = 600;
            Camera_h = 800;
        } else if (camerasizelevel == 2) {
            Camera_w = 480;
            Camera_h = 640;
        }
        // A quarter of the chosen width: 900 gives 225, 600 gives 150 and 480 gives 120; an
        // unmatched level keeps the previous width and so the previous quarter.
        faceDetectSize = Camera_w / 4;
        Log.d(TAG, "QQCamera initialCameraControl Camera_w=" + Camera_w
                + ";Camera_h=" + Camera_h);
    }

    //camerasizelevel: 0 240p 1 480p 2 videocapsize
    public void setCosmeticImageSize(int camerasizelevel) {
        // Also replaces the shared decode options, so this and setCameraSize must be called in the
        // order whose sample size should win for getWatermarkBitmapFromPicName.
        mDecodeBitmapOpts = new BitmapFactory.Options();
        mDecodeBitmapOpts.inSampleSize = camerasizelevel;
        if (camerasizelevel == 0) {
            cosmetic_image_w = 900;
            cosmetic_image_h = 1200;
        } else if (camerasizelevel == 1) {
            cosmetic_image_w = 600;
            cosmetic_image_h = 800;
        } else if (camerasizelevel == 2) {
            cosmetic_image_w = 480;
            cosmetic_image_h = 640;
        }
        Log.d(TAG, "QQCamera initialCameraControl cosmetic_image_w="
                + cosmetic_image_w + ";cosmetic_image_h=" + cosmetic_image_h);
    }

    /**
     * Requests a collection through the cache manager, then on the UI thread tells the adapter to
     * rebuild its pages and re-applies the indicator layout and current page; does nothing until
     * both the activity and the adapter exist.
     */
    public void refreshData() {
        Logger.d(TAG, "WatermarkShow refreshData in");
        this.releaseData();
        if (mActivity != null && mPageAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mPageAdapter.notifyDataSetChanged();
                    initFlipPoint();
                }
            });
        }
    }

    /**
     * Shows or hides the watermark pages over the preview.
     */
    public void setShowWatermark(boolean show) {
        if (mViewPager != null) {
            mViewPager.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * After a drag the shown page is built again, so its root layout takes the saved offset as
     * its layout params instead of the bounds the drag set.
     */
    public void onDragEnd() {
        refreshSingleWatermarkData();
    }

    /**
     * Skips the rebuild while the camera activity is not in front; mActivity must be a
     * CameraActivity or the cast throws. Otherwise the adapter is told that its data changed,
     * which makes the pager ask it for its pages again.
     */
    public void refreshSingleWatermarkData() {
        Logger.d(TAG, "[refreshSingleWatermarkData] + Begin");
        if (!((CameraActivity)mActivity).isActivityInFront()) {
            Logger.e(TAG, "[refreshSingleWatermarkData] CameraActivity is not front");
            return;
        }
        if (mPageAdapter != null) {
            Logger.d(TAG, "[refreshSingleWatermarkData] notifyDataSetChanged now.");
            mPageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only asks the cache manager to run a collection; views and adapter are not touched here.
     */
    public void releaseData() {
        Logger.d(TAG, "WatermarkShow releaseData in");
        CacheManager.getInstance().runSystemGc();
    }

    /**
     * Rotates the indicator to the stored orientation and forces it to show; the forceShow
     * argument does not change what happens.
     */
    public void refreshFlipPoint(boolean forceShow) {
        if (mPageIndicator != null) {
            mPageIndicator.setRotateDegree(mOrientationStatus);
            mPageIndicator.forceShow();
        }
    }

    /**
     * When pages exist, lays the indicator out for the stored orientation and jumps the pager to
     * the current watermark. Resetting the previous index to -1 means the next page selection
     * looks up its old sid at index -1.
     */
    public void initFlipPoint() {
        Log.d("WatermarkController",
                "WatermarkController initFlipPoint WatermarkDataCenter.getInstance().getWatermarkCount()="
                        + WatermarkDataManager.getInstance()
                        .getWatermarkCount());
        mWatermarkCount = WatermarkDataManager.getInstance().getWatermarkCount();
        if (mWatermarkCount != 0) {
            setVPLayoutStatusWithOrientation(mOrientationStatus);
            int index = WatermarkDataManager.getInstance().getCurrentWatermarkIndex();
            mPreviousPageIndex = -1;
            if (mViewPager != null) {
                mViewPager.setCurrentItem(index);
            }
        }
    }

    public void setOrientationStatus(int orientation) {
        mOrientationStatus = orientation;
    }

    /**
     * 0 and 180 degrees give pager orientation 0 and every other value gives 1; the parameter
     * shadows the field of the same name, so the stored orientation is not changed here.
     */
    public void setViewPagerStatusWithOrientation(int mOrientationStatus) {
        Logger.d(TAG, "setViewPagerStatusWithOrientation, mOrientationStatus:" + mOrientationStatus);
        if (mViewPager != null) {
            if (mOrientationStatus == 0 || mOrientationStatus == 180) {
                mViewPager.setOrientation(0);
            } else {
                mViewPager.setOrientation(1);
            }
        }
    }

    /**
     * In portrait (0 or 180) the indicator is pinned bottom-centre above the bottom bar; otherwise
     * it switches orientation and, for 90 only, is pinned to the left edge and centred vertically.
     * Rules of the other mode are cleared with 0 because RelativeLayout keeps each rule until it
     * is overwritten.
     */
    public void setVPLayoutStatusWithOrientation(int mOrientationStatus) {
        Logger.d(TAG, "setVPLayoutStatusWithOrientation, mOrientationStatus:" + mOrientationStatus);
        if (mPageIndicator != null) {
            if (mOrientationStatus == 0 || mOrientationStatus == 180) {
                mPageIndicator.setOrientation(0);
                RelativeLayout.LayoutParams vplayoutparam = (RelativeLayout.LayoutParams) mPageIndicator
                        .getLayoutParams();
                vplayoutparam.addRule(
                        RelativeLayout.ALIGN_PARENT_BOTTOM,
                        RelativeLayout.TRUE);
                vplayoutparam.addRule(RelativeLayout.CENTER_HORIZONTAL,
                        RelativeLayout.TRUE);
                vplayoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                vplayoutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                vplayoutparam.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                int paddingbottom = 0;
                paddingbottom = CameraActivity.bottomBarHeight;
                paddingbottom += FLIP_POINT_PADDING_BOTTOM;
                // Clamps the bottom padding to at least 10 px.
                paddingbottom = paddingbottom < 10 ? 10 : paddingbottom;
                mPageIndicator.setPadding(0, 0, 0, paddingbottom);
            } else {
                mPageIndicator.setOrientation(1);
                RelativeLayout.LayoutParams vplayoutparam = (RelativeLayout.LayoutParams) mPageIndicator
                        .getLayoutParams();
                // Only 90 degrees rewrites the rules; for any other non-portrait angle the rules
                // already on the params stay as they were, while the orientation and padding below
                // still change.
                if (mOrientationStatus == 90) {
                    vplayoutparam.addRule(
                            RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    vplayoutparam.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    vplayoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    vplayoutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                            RelativeLayout.TRUE);
                    vplayoutparam.addRule(RelativeLayout.CENTER_VERTICAL,
                            RelativeLayout.TRUE);
                }
                int paddingbottom = 0;
                paddingbottom = CameraActivity.bottomBarHeight;
                paddingbottom = paddingbottom < 10 ? 10 : paddingbottom;
                // Left padding clears the viewport's left margin plus the fixed gap, top padding
                // clears the top bar and the bottom padding clears the bottom bar, with the same
                // 10 px floor.
                mPageIndicator.setPadding(Camera_marginLeft+FLIP_POINT_PADDING_BOTTOM, CameraActivity.statusBarHeight, 10, paddingbottom);
            }
            // requestLayout is needed because addRule changes the params object in place without
            // scheduling a new layout pass.
            mPageIndicator.setRotateDegree(mOrientationStatus);
            mPageIndicator.requestLayout();
        }
    }

    public void setViewStatusWithOrientation(int mOrientationStatus) {
        setViewPagerStatusWithOrientation(mOrientationStatus);
        setVPLayoutStatusWithOrientation(mOrientationStatus);
    }

    /**
     * Stores the new angle, applies it to the pager and the indicator, then tells the adapter to
     * rebuild its pages so each root layout is placed for the new orientation. Before
     * initWithContext creates the adapter only the angle is stored.
     */
    public void onOrientationChanged(int orientation) {
        long st = System.currentTimeMillis();
        mOrientationStatus = orientation;
        if (mPageAdapter != null) {
            setViewStatusWithOrientation(orientation);
            Logger.d(TAG, "onOrientationChanged(), time cost = " + DateUtils.calcTimeCost(st));
            st = System.currentTimeMillis();
            mPageAdapter.notifyDataSetChanged();
            Logger.d(TAG, "onOrientationChanged(), time cost = " + DateUtils.calcTimeCost(st));
        }
    }

    /**
     * Looper thread whose handler receives one ParseTag per message, with the page position as the
     * message what. It parses the file only when the DOM data has no root element yet, merges
     * logic and refreshes content off the UI thread, then posts the view work to the UI thread.
     */
    private class ParseWatermarkThread extends HandlerThread {
        Handler mHandler;

        public ParseWatermarkThread() {
            super("parseThread");
        }

        @Override
        protected void onLooperPrepared() {
            // Created in onLooperPrepared, so the handler is bound to this thread's looper and
            // handleMessage runs on it.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    final ParseTag tag = (ParseTag) msg.obj;
                    Logger.d(TAG, "ParseWatermarkThread -> mHandler -> handleMessage(), msg.what = " + msg.what + ", tag = " + tag);
                    final WaterMarkDomData data = tag.data;
                    final String sid = tag.sid;
                    int pos = tag.pos;
                    long st = System.currentTimeMillis();
                    TimeCostRecorder.getInstance().add("parse_mark_time", sid);
                    // Cached DOM data keeps its parsed tree, so revisiting a page skips reading
                    // the file and goes straight to merging and refreshing.
                    if (data.rootElement == null) {
                        Logger.d(TAG, "ParseWatermarkThread -> mHandler -> handleMessage(), sid = " + sid + ", , [9] Time cost:" + (System.currentTimeMillis() - st));
                        st = System.currentTimeMillis();
                        // begin parse
                        final String xmlfilepath = WatermarkDataManager.getInstance().getWatermarkResPath(pos);
                        Logger.d(TAG, "ParseWatermarkThread -> mHandler -> handleMessage(), sid = " + sid + ", , [10] Time cost:" + (System.currentTimeMillis() - st));
                        st = System.currentTimeMillis();
                        Logger.d(TAG, "ParseWatermarkThread -> mHandler -> handleMessage(), sid = " + sid + ",  xmlfilepath =" + xmlfilepath);
                        // Both an empty string and the literal text null count as a missing path;
                        // the message then ends and the page keeps its spinner.
                        if (TextUtils.isEmpty(xmlfilepath) || "null".equals(xmlfilepath)) {
                            return;
                        }
                        String xmlfilename = WatermarkDataManager.getInstance().getWatermarkMainFilename(pos);
                        if (TextUtils.isEmpty(xmlfilename) || "null".equals(xmlfilename)) {
                            return;
                        }
                        Logger.d(TAG, "ParseWatermarkThread -> mHandler -> handleMessage(), sid = " + sid + ",  in xmlfilename=" + xmlfilename);
                        Logger.d(TAG, "ParseWatermarkThread -> mHandler -> handleMessage(), sid = " + sid + ", , [11] Time cost:" + (System.currentTimeMillis() - st));
                        st = System.currentTimeMillis();
                        // parseFile stores the parsed root element in data.rootElement
                        parseFile(xmlfilepath, xmlfilename, data, pos);
                        // parseFile leaves the root null when the file could not be read or
                        // converted, so the message ends and the page stays on its spinner.
                        if (data.rootElement == null) {
                            return;
                        }
                        Logger.d(TAG, "ParseWatermarkThread -> mHandler -> handleMessage(), sid = " + sid + ", , [12] Time cost:" + (System.currentTimeMillis() - st));
                        st = System.currentTimeMillis();
                    }
                    String pushSid = CacheManager.getInstance().mPushSid;
                    // Opens the cache manager's locker only when this watermark's sid equals the
                    // stored push sid.
                    if (!TextUtils.isEmpty(pushSid) && pushSid.equals(sid)) {
                        Logger.d(TAG, "ParseWatermarkThread -> mHandler -> handleMessage(), open Locker , sid = " + sid + ", push sid = " + pushSid);
                        CacheManager.getInstance().getLocker().open();
                    }
                    // mergeLogic and refreshContent run here on the parse thread before any view
                    // work, so the UI thread only lays out content that is already prepared.
                    data.rootElement.mergeLogic();
                    Logger.d(TAG, "ParseWatermarkThread -> mHandler -> handleMessage(), sid = " + sid + ", , [4] Time cost:" + (System.currentTimeMillis() - st));
                    st = System.currentTimeMillis();
                    data.rootElement.refreshContent();
                    TimeCostRecorder.getInstance().log("parse_mark_time", sid);
                    Logger.d(TAG, "ParseWatermarkThread -> mHandler -> handleMessage(), sid = " + sid + ", , [6] Time cost:" + (System.currentTimeMillis() - st));
                    // Views may only be changed on the main thread, so updating params, removing
                    // the spinner, laying out elements and starting animations are posted there.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TimeCostRecorder.getInstance().add("draft_mark_time", sid);

                            WMRelativeLayout mWatermarkRootLayout = data.rootLayout;
                            long st = System.currentTimeMillis();
                            // The root's params are set again for the orientation current when
                            // this runs, which may differ from when the page was first built.
                            mWatermarkRootLayout.updateLayoutParams(mOrientationStatus, mReadPorOrLanParam, mShotOrientateion);
                            Logger.d(TAG, "ParseWatermarkThread -> runOnUiThread(), sid = " + sid +", [5] Time cost:" + (System.currentTimeMillis() - st));
                            st = System.currentTimeMillis();
                            // The spinner added by getWatermarkViewAtIndex is found by its id and
                            // detached before the elements are laid out into the root layout.
                            View progress = data.rootView.findViewById(R.id.parse_progress);
                            if (progress != null) {
                                ((ViewGroup) progress.getParent()).removeView(progress);
                            }
                            data.rootElement.layout(mWatermarkRootLayout, mOrientationStatus, mReadPorOrLanParam, mShotOrientateion, mActivity);
                            // Only a root that is not already visible is made visible.
                            if (mWatermarkRootLayout.getVisibility() != View.VISIBLE) {
                                mWatermarkRootLayout.setVisibility(View.VISIBLE);
                            }
                            Logger.d(TAG, "ParseWatermarkThread -> runOnUiThread(), sid = " + sid +", [6] Time cost:" + (System.currentTimeMillis() - st));
                            st = System.currentTimeMillis();
                            WatermarkAnimManager manager = WatermarkAnimManager.getInstance(mActivity);
                            // Registers this page's animator set under its sid and starts it.
                            manager.addAnimatorSetAndStart(data.rootLayout, sid);
                            Logger.d(TAG, "ParseWatermarkThread -> runOnUiThread(), sid = " + sid +", [7] Time cost:" + (System.currentTimeMillis() - st));
                            TimeCostRecorder.getInstance().log("draft_mark_time", sid);
                            TimeCostRecorder.getInstance().log("show_mark_time", sid);
                        }
                    });
                }
            };
        }
    }

    /**
     * Payload of one parse request; the parse handler reads only data, sid and pos, and the two
     * layouts are carried along for logging.
     */
    class ParseTag {

        private WMRelativeLayout mWatermarkRootLayout;
        private RelativeLayout mWatermarkBaseLayout;
        private WaterMarkDomData data;
        private String sid;
        private int pos;

        @Override
        public String toString() {
            return "ParseTag{" +
                    "mWatermarkRootLayout=" + mWatermarkRootLayout +
                    ", mWatermarkBaseLayout=" + mWatermarkBaseLayout +
                    ", data=" + data +
                    ", sid='" + sid + '\'' +
                    ", pos=" + pos +
                    '}';
        }
    }

    /**
     * Measures the view without constraints, lays it out at its natural size and returns its
     * drawing cache as a bitmap. Empty text is replaced by a single space first so a text view
     * does not measure to nothing. The bitmap is the view's own cache, which the next call on the
     * same view destroys and rebuilds.
     */
    public static Bitmap convertViewToBitmap(final View view1) {
        View view = view1;
        if (view instanceof TextView) {
            CharSequence c = ((TextView) view).getText();
            Log.d(TAG, "WatermarkShow convertViewToBitmap text=" + c);
            if (c == null || c.length() < 1) ((TextView) view).setText(" ");
        } else if (view instanceof StampTextView) {
            CharSequence c;
            c = ((StampTextView) view).getText();
            Log.d(TAG, "WatermarkShow convertViewToBitmap text=" + c);
            if (c == null || c.length() < 1) ((StampTextView) view).setStampText(" ");
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.destroyDrawingCache();
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    private InputStream drinkACupOfTea(InputStream is) throws IOException {
        byte[] bufferByte = Util.InputStreamToBytes(is);
        Log.d("WatermarkShow", "drinkACupOfTea, length:" + bufferByte.length);
        byte[] resultByte = Tea.decryptUsingTea(bufferByte, bufferByte.length, Tea.key.getBytes());
        return Util.BytesToInputStream(resultByte);
    }

    /**
     * Each channel string is a fraction from 0 to 1 scaled to 0–255, and each must parse as a
     * float. Example: alpha 1, red 0.5, green 0, blue 0.2 gives a 255, r 127.5, g 0 and b 51,
     * packed as 255, 127, 1, 51 after the steps below. Returns 0 when any argument is null.
     */
    private int RGBAString2Int(String alpha_str, String red_str,
                               String green_str, String blue_str) {
        int argb_out = 0;
        if (alpha_str != null && red_str != null && green_str != null
                && blue_str != null) {
            float a = Float.parseFloat(alpha_str) * 255;
            float r = Float.parseFloat(red_str) * 255;
            float g = Float.parseFloat(green_str) * 255;
            float b = Float.parseFloat(blue_str) * 255;
            Log.d(TAG, "parseText in textcolor a = " + a + ";r=" + r + ";g="
                    + g + ";b=" + b);
            // A zero red, green or blue channel is raised to 1, so pure black comes out as
            // 0x010101 with the given alpha.
            r = r == 0 ? 1 : r;
            g = g == 0 ? 1 : g;
            b = b == 0 ? 1 : b;
            Log.d(TAG, "RGBAString2Int ;r=" + r + ";g=" + g + ";b=" + b);
            // The float casts truncate, and Color.argb packs the four 0–255 values into one int.
            argb_out = Color.argb((int)a, (int)r, (int)g, (int)b);
        }

        return argb_out;
    }

    /**
     * Strips existing newlines, cuts the text into chunks of singlelineTextNum characters joined
     * by newlines and, when maxtextlinenum is above 1, keeps only that many lines and appends an
     * ellipsis. Example: abcdefg with 3 per line and a maximum of 2 gives abc\ndef\n... . An empty
     * string gives an empty result; the source must not be null and the chunk size must be
     * positive.
     */
    public static String addEnterToString(String textvalue_str_src,
                                          int singlelineTextNum, int maxtextlinenum) {
        String temp_str = null;
        int temp_linenum_1 = 0;
        int temp_linenum_2 = 0;
        int linenum = 0;
        String textvalue_str = "";
        if (textvalue_str_src == null)
            temp_str = null;
        else
            temp_str = textvalue_str_src.replaceAll("\n", "");

        temp_linenum_1 = temp_str.length() / singlelineTextNum;
        temp_linenum_2 = temp_str.length() % singlelineTextNum;
        if (temp_linenum_2 == 0)
            linenum = temp_linenum_1;
        else
            linenum = temp_linenum_1 + 1;
        String[] lineContentStr = new String[linenum];
        for (int i = 0; i < lineContentStr.length; i++) {
            if (i != lineContentStr.length - 1)
                lineContentStr[i] = temp_str.substring(i * singlelineTextNum, (i + 1)
                        * singlelineTextNum);
            else
                lineContentStr[i] = temp_str.substring(i * singlelineTextNum);
        }

        for (int i = 0; i < lineContentStr.length; i++) {
            // A limit of 1 or less means no limit, so every chunk is kept.
            if (maxtextlinenum > 1 && i >= maxtextlinenum) {
                textvalue_str += "...";
                break;
            }
            if (i != lineContentStr.length - 1) {
                textvalue_str += (lineContentStr[i] + "\n");
            } else {
                textvalue_str += lineContentStr[i];
            }
        }

        return textvalue_str;
    }

    /**
     * Looks up a drawable in the watermark cache under sid + keyName + picname and decodes and
     * caches one only on a miss, using the shared decode options. The folder argument is only
     * logged. Returns null for a null name or a failed decode.
     */
    public RecyclingBitmapDrawable getWatermarkBitmapFromPicName(String folder, String picname, String sid, String keyName) {
        RecyclingBitmapDrawable tempRbd = null;
        if (picname == null) {
            return null;
        }
        Logger.d(TAG, "getWatermarkBitmapFromPicName, sid = " + sid + ", keyname = " + keyName + ", folder = " + folder + ", name = " + picname);
        tempRbd = (RecyclingBitmapDrawable) CacheManager.getInstance().getWatermarkCache().getWatermarkImageFromCache(sid + keyName + picname);
        if (tempRbd == null) {
            Bitmap tmpBitmap = BitmapUtils.decodeBitmap(mActivity, sid, picname, -1, mDecodeBitmapOpts);
            if (null != tmpBitmap) {
                tempRbd = new RecyclingBitmapDrawable(mActivity.getResources(), tmpBitmap);
                CacheManager.getInstance().getWatermarkCache().addWatermarkImageToCache(sid + keyName + picname, tempRbd);
            }
        }
        return tempRbd;
    }

    /**
     * Uses the same cache key scheme as getWatermarkBitmapFromPicName; on a miss it crops
     * srcBitmap to a circle and caches the result, so a later call with the same sid, key and name
     * returns the first avatar even if srcBitmap has changed.
     */
    public static RecyclingBitmapDrawable getCircleAvatar(String sid, String keyName, String picName, Bitmap srcBitmap) {
        RecyclingBitmapDrawable tempRbd = null;
        tempRbd = (RecyclingBitmapDrawable) CacheManager.getInstance().getWatermarkCache().getWatermarkImageFromCache(sid + keyName + picName);
        if (tempRbd == null) {
            tempRbd = new RecyclingBitmapDrawable(mActivity.getResources(), BitmapUtils.getCircleBitmap(srcBitmap));
            CacheManager.getInstance().getWatermarkCache().addWatermarkImageToCache(sid + keyName + picName, tempRbd);
        }
        return tempRbd;
    }

    /**
     * Turns each literal backslash-n pair into a real newline; null stays null.
     */
    public String replaceXmlNewLineTag(final String val) {
        return val == null ? null : val.replaceAll(XML_NEW_LINE_TAG_REGEX, "\n");
    }

    /**
     * Real newlines are replaced first, then literal backslash-n pairs, both with addOn, so either
     * form ends up as a newline followed by a full-width space. Example: a, newline, b becomes a,
     * addOn, b.
     */
    public String replaceXmlNewLineTagAndAddSpace(final String val) {
        final String addson = addOn;
        String str = val;
        if (!TextUtils.isEmpty(str) && str.contains("\n")) {
            Pattern p = Pattern.compile("\n");
            Matcher m = p.matcher(str);
            str = m.replaceAll(addson);
        }
        return str == null ? null : str.replaceAll(XML_NEW_LINE_TAG_REGEX, addson);
    }

    /**
     * Returns the page view for a position: the cached base layout for its sid, or a new base
     * holding an empty root layout, which is cached at once. Either way a parse message is queued
     * for the background thread, which fills and lays out the root later, so the returned view may
     * show only a spinner at first. Returns null when the position has no sid.
     */
    public RelativeLayout getWatermarkViewAtIndex(int position) {

        long st = System.currentTimeMillis();
        final int pos = position;
        final String sid = WatermarkDataManager.getInstance().getCurrentWatermarkSidAtIndex(pos);
        if (TextUtils.isEmpty(sid)) {
            Logger.d(TAG, "getWatermarkViewAtIndex(). sid is null, position is:" + position);
            return null;
        }
        RelativeLayout.LayoutParams rlParams;
        RelativeLayout.LayoutParams base;
        TimeCostRecorder.getInstance().add("show_mark_time", sid);
        Logger.d(TAG, "getWatermarkViewAtIndex(), sid = " + sid + ", [2] Time cost:" + (System.currentTimeMillis() - st));
        st = System.currentTimeMillis();
        // DOM data is cached per sid, so the same base and root views are reused each time the
        // page is rebuilt.
        WaterMarkDomData data = CacheManager.getInstance().getWatermarkCache().getWatermarkDomFromCache(sid);
        Logger.d(TAG, "getWatermarkViewAtIndex(), sid = " + sid + ", [3] Time cost:" + (System.currentTimeMillis() - st));
        st = System.currentTimeMillis();
        RelativeLayout mWatermarkBaseLayout;
        WMRelativeLayout mWatermarkRootLayout;
        if (data == null) {
            mWatermarkBaseLayout = new RelativeLayout(mActivity);
            base = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mWatermarkBaseLayout.setLayoutParams(base);

            // The root is tagged with its sid; its WRAP_CONTENT params are replaced by
            // updateLayoutParams before the view is returned.
            mWatermarkRootLayout = new WMRelativeLayout(mActivity, sid);
            rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mWatermarkRootLayout.setLayoutParams(rlParams);
            mWatermarkRootLayout.setTag(sid);
            mWatermarkBaseLayout.addView(mWatermarkRootLayout);

            data = new WaterMarkDomData();
            data.sid = sid;
            data.rootView = mWatermarkBaseLayout;
            data.rootLayout = mWatermarkRootLayout;

            String tid = DataManager.getInstance().getTidBySid(sid);
            Log.d("Face Logo", "index!");
            // For the beauty template id the face logo is inserted at child index 0 of the base,
            // below the root layout.
            if ("beauty".equals(tid)) {
                Log.d("Face Logo", "Face Type!");
                attachFaceLogo(data.rootView, mOrientationStatus, mReadPorOrLanParam, mShotOrientateion);
            }

            CacheManager.getInstance().getWatermarkCache().addWatermarkDomToCache(sid, data);
        } else {
            mWatermarkBaseLayout = (RelativeLayout) data.rootView;
            mWatermarkRootLayout = data.rootLayout;

            String tid = DataManager.getInstance().getTidBySid(sid);
            Log.d("Face Logo", "index!");
            if ("beauty".equals(tid)) {
                Log.d("Face Logo", "Face Type! viewNo = " + mWatermarkBaseLayout.getChildCount());
                // A cached base of this template still holds the logo from its previous build at
                // index 0; removing it before adding a fresh one keeps a single logo placed for
                // the current orientation.
                mWatermarkBaseLayout.removeViewAt(0);
                attachFaceLogo(data.rootView, mOrientationStatus, mReadPorOrLanParam, mShotOrientateion);
            }

        }
        Logger.d(TAG, "getWatermarkViewAtIndex(), sid = " + sid + ", [4] Time cost:" + (System.currentTimeMillis() - st));
        st = System.currentTimeMillis();

        // The spinner view is inflated once per DOM data and detached from any former parent
        // before it can be added again.
        if (data.progress == null) {
            data.progress = LayoutInflater.from(mActivity).inflate(R.layout.parse_progress, null);
        }
        if (data.progress.getParent() != null) {
            ((ViewGroup)data.progress.getParent()).removeView(data.progress);
        }
        Logger.d(TAG, "getWatermarkViewAtIndex(), sid = " + sid + ", rootView child size = " + mWatermarkRootLayout.getChildCount());
        // An empty root means its elements have not been laid out yet, so the spinner is shown
        // centred in the base until the parse thread removes it.
        if(mWatermarkRootLayout != null && mWatermarkRootLayout.getChildCount() == 0) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mWatermarkBaseLayout.addView(data.progress, lp);
        }

        Logger.d(TAG, "getWatermarkViewAtIndex(), sid = " + sid + ", [5] Time cost:" + (System.currentTimeMillis() - st));
        st = System.currentTimeMillis();
        final ParseTag tag = new ParseTag();
        tag.mWatermarkBaseLayout = mWatermarkBaseLayout;
        tag.mWatermarkRootLayout = mWatermarkRootLayout;
        tag.data = data;
        tag.sid = sid;
        tag.pos = pos;
        // Removing pending messages with the same what drops an older request for this position,
        // so only the newest tag is parsed. The parse thread's handler must already exist here.
        mParseWatermarkThread.mHandler.removeMessages(pos);
        Message msg = mParseWatermarkThread.mHandler.obtainMessage(pos);
        msg.obj = tag;
        msg.sendToTarget();
        Logger.d(TAG, "getWatermarkViewAtIndex(), sid = " + sid + ", [6] Time cost:" + (System.currentTimeMillis() - st));
        st = System.currentTimeMillis();
        // Any long-click timer is cancelled whenever a page view is produced.
        clearLongClickStatus();
        // The root's params are set for the current orientation now, so the page has its position
        // even before parsing finishes.
        mWatermarkRootLayout.updateLayoutParams(mOrientationStatus, mReadPorOrLanParam, mShotOrientateion);
        Logger.d(TAG, "getWatermarkViewAtIndex(), sid = " + sid + ", [7] Time cost:" + (System.currentTimeMillis() - st));
        return mWatermarkBaseLayout;
    }

    public static void clearLongClickStatus() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        isLongClickModule = false;
    }

    /**
     * Reads path/name from the file system when that file exists and otherwise from the app's
     * assets at the same relative path, joins the lines, converts the XML to JSON and takes the
     * watermark object. From it a FrameElement root is built, stored in data.rootElement before
     * any child is parsed and filled section by section. Returns null and leaves data.rootElement
     * unset when reading or conversion fails.
     */
    public FrameElement parseFile(String xmlfilepath, String xmlfilename, WaterMarkDomData data, int currentIndex) {
        Logger.d(TAG, "parseFile in xmlfilepath=" + xmlfilepath + " ; xmlfilename = " + xmlfilename);
        long ParseXMLStartTime = System.currentTimeMillis();
        Logger.d("zebra", "WatermarkShow >>> ParseXMLStartTime = " + ParseXMLStartTime);
        InputStream xmlfile_stream = null;
        String fileroot = "watermark";
        JSONObject rootnode = null;
        InputStreamReader rs = null;
        BufferedReader br = null;
        FileInputStream fin = null;
        String filepath = xmlfilepath + "/" + xmlfilename;
        Logger.d(TAG, "parseFile, the final watermark data file path = " + filepath);
        try {
            Logger.d(TAG, "parseFile in filepath=" + filepath);
            File file = new File(filepath);
            if (file.exists() && file.isFile()) {
                Log.d(TAG, "parseFile file exists and isFile");
                // For a real file both variables refer to the same stream.
                xmlfile_stream = fin = new FileInputStream(file);
            } else {
                Log.d(TAG, "parseFile file is in Assets directory");
                // Falls back to the assets with the same relative path when no such file exists.
                xmlfile_stream = mActivity.getAssets().open(filepath);
            }
            if (xmlfile_stream != null) {
                rs = new InputStreamReader(xmlfile_stream);
                br = new BufferedReader(rs, 1024);
                StringBuffer sb = new StringBuffer();
                String line;
                // readLine drops line endings, so the lines are joined directly and the XML text
                // is read without the file's own line breaks.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                // The converted object is serialised and read back through JSONTokener; its
                // top-level key must be watermark.
                String jsonData = XML.toJSONObject(sb.toString()).toString();
                rootnode = (JSONObject) new JSONTokener(jsonData).nextValue();
                rootnode = rootnode.getJSONObject(fileroot);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            try {
                if (br != null) {
                    br.close();
                }

                if (rs != null) {
                    rs.close();
                }

                if (xmlfile_stream != null) {
                    xmlfile_stream.close();
                }

                if (fin != null) {

                    fin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FrameElement root = null;
        int rootChildCount = 0;
        if (rootnode != null) {
            rootChildCount = rootnode.length();
            root = new FrameElement();
            root.mFilePath = xmlfilepath;
            // Assigned before any child is parsed, because parseTextElement and parseImageElement
            // register each keyname's type on data.rootElement.
            data.rootElement = root;
            // The last path segment of the folder, e.g. res/wm01 gives wm01; it is passed to the
            // element parsers in place of data.sid.
            String sidTmp = xmlfilepath;
            if (xmlfilepath.indexOf("/") != -1) {
                int index = xmlfilepath.lastIndexOf("/");
                if (index < xmlfilepath.length()) {
                    sidTmp = xmlfilepath.substring(index + 1);
                }
            }
            // 解析内容
            try {
                long st = System.currentTimeMillis();
                Object node = null;
                String element_str_temp = null;
                // 给根节点解析参数
                root.mSid = data.sid;
                element_str_temp = rootnode.optString("title");
                if (!TextUtils.isEmpty(element_str_temp)) {
                    data.sceneKeyName = element_str_temp;
                    root.mTitle = element_str_temp;
                    Logger.d(TAG, "parseFile in items.l=" + rootChildCount + ", docName:" + element_str_temp);
                }

                // A missing version field becomes -1 and a missing share topic becomes NA.
                data.setVersion(rootnode.optInt("a_watermarkIDVersion", -1));
                data.setMiniSupportCoreVersion(rootnode.optInt("a_watermarkCoreVersion", -1));
                data.setShareTopicBySid(rootnode.optString("shareTopic", "NA"));
                boolean snapPosition = rootnode.optBoolean("snapPosition");
                data.setNeedSnapPosition(snapPosition);
                // moveType is applied only when it is an object; it writes into data.rootLayout,
                // so the caller must set rootLayout before parsing.
                node = rootnode.opt("moveType");
                if (node != null) {
                    if ((node instanceof JSONObject) ) {
                        parseMoveRange(data.rootLayout, (JSONObject) node);
                    }
                }
                element_str_temp = rootnode.optString("updateType");
                if (!TextUtils.isEmpty(element_str_temp)) {
                    root.mUpdateType = element_str_temp;
                    WatermarkDataManager.getInstance().setWatermarkUpdateType(root.mSid, element_str_temp);
                }

                // optInt yields 0 when maxFaceNum is absent, and that 0 is stored for the sid as
                // well.
                Integer maxFaceNum = rootnode.optInt("maxFaceNum");
                WatermarkDataManager.getInstance().setMaxFaceNum(root.mSid, maxFaceNum);

                // Each font group may be a single name or an array of names; every name is
                // registered with FontManager under the group key and the sid.
                node = rootnode.opt("documentfont");
                if (node != null) {
                    if (node instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray)node;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String fontName = jsonArray.optString(i);
                            if (fontName != null) {
                                FontManager.setFontValue(fontName, "documentfont", data.sid);
                            }
                        }
                    } else if (node instanceof String) {
                        String fontName = (String)node;
                        if (fontName != null) {
                            FontManager.setFontValue(fontName, "documentfont", data.sid);
                        }
                    }
                }

                node = rootnode.opt("bundlefont");
                if (node != null) {
                    if (node instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray)node;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String fontName = jsonArray.optString(i);
                            if (fontName != null) {
                                FontManager.setFontValue(fontName, "bundlefont", data.sid);
                            }
                        }
                    } else if (node instanceof String) {
                        String fontName = (String)node;
                        if (fontName != null) {
                            FontManager.setFontValue(fontName, "bundlefont", data.sid);
                        }
                    }
                }

                node = rootnode.opt("specialfont");
                if (node != null) {
                    if (node instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray)node;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String fontName = jsonArray.optString(i);
                            if (fontName != null) {
                                FontManager.setFontValue(fontName, "specialfont", data.sid);
                            }
                        }
                    } else if (node instanceof String) {
                        String fontName = (String)node;
                        if (fontName != null) {
                            FontManager.setFontValue(fontName, "specialfont", data.sid);
                        }
                    }
                }
                node = rootnode.opt("frame");
                if (node != null) {
                    if ((node instanceof JSONObject) ) {
                        // The root frame's scaled rectangles become the root layout's portrait
                        // rectangle (keys 7 to 10) and landscape rectangle (keys 3 to 6).
                        parseFrameElement(root.defaultAttributes, (JSONObject) node);
                        data.rootLayout.mPortPos = new int[]{
                                WatermarkAttribute.getIntAttribute(root.defaultAttributes, 7),
                                WatermarkAttribute.getIntAttribute(root.defaultAttributes, 8),
                                WatermarkAttribute.getIntAttribute(root.defaultAttributes, 9),
                                WatermarkAttribute.getIntAttribute(root.defaultAttributes, 10)
                        };
                        data.rootLayout.mLandPos = new int[] {
                                WatermarkAttribute.getIntAttribute(root.defaultAttributes, 3),
                                WatermarkAttribute.getIntAttribute(root.defaultAttributes, 4),
                                WatermarkAttribute.getIntAttribute(root.defaultAttributes, 5),
                                WatermarkAttribute.getIntAttribute(root.defaultAttributes, 6)
                        };
                        // Elements turned to landscape are placed within the root's portrait size.
                        DataManager.getInstance().putWatermarkRootWH(data.sid,
                                new int[]{data.rootLayout.mPortPos[2], data.rootLayout.mPortPos[3]});
                        // The root's own x and y are zeroed for both orientations after being
                        // copied to the layout, while its width and height stay in its attributes.
                        root.defaultAttributes.put(7, 0);
                        root.defaultAttributes.put(8, 0);
                        root.defaultAttributes.put(3, 0);
                        root.defaultAttributes.put(4, 0);

                    }
                }
                // background
                node = rootnode.opt("background");
                if (node != null) {
                    if ((node instanceof JSONObject) ) {
                        parseBackgroundElement(root, (JSONObject) node);
                    }
                }

                // image
                JSONArray jsonArrayFromNode = null;
                // Each child section may be a single object or an array; every entry becomes an
                // element attached to the root in file order, with images first, then text,
                // property text and layout groups.
                node = rootnode.opt("image");
                if (node != null) {
                    if (node instanceof JSONObject) {
                        ImageElement element = new ImageElement();
                        parseImageElement(element, element.defaultAttributes, (JSONObject) node, sidTmp, data, null);
                        addChildToRoot(root, element);
                    } else if (node instanceof JSONArray) {
                        jsonArrayFromNode = (JSONArray) node;
                        for (int i = 0; i < jsonArrayFromNode.length(); i++) {
                            ImageElement element = new ImageElement();
                            parseImageElement(element, element.defaultAttributes, jsonArrayFromNode.getJSONObject(i), sidTmp, data, null);
                            addChildToRoot(root, element);
                        }
                    }
                }

                // text
                node = rootnode.opt("text");
                if (node != null) {
                    if (node instanceof JSONObject) {
                        TextElement element = new TextElement();
                        parseTextElement(element, element.defaultAttributes, element.mTextAttrs, (JSONObject) node, sidTmp, data, null);
                        addChildToRoot(root, element);
                    } else if (node instanceof JSONArray) {
                        jsonArrayFromNode = (JSONArray) node;
                        for (int i = 0; i < jsonArrayFromNode.length(); i++) {
                            TextElement element = new TextElement();
                            parseTextElement(element, element.defaultAttributes, element.mTextAttrs, jsonArrayFromNode.getJSONObject(i), sidTmp, data, null);
                            addChildToRoot(root, element);
                        }
                    }
                }
                // property text
                node = rootnode.opt("propertyText");
                if (node != null) {
                    if (node instanceof JSONObject) {
                        TextElement element = new TextElement();
                        parseTextElement(element, element.defaultAttributes, element.mTextAttrs, (JSONObject) node, sidTmp, data, null);
                        addChildToRoot(root, element);
                    } else if (node instanceof JSONArray) {
                        jsonArrayFromNode = (JSONArray) node;
                        for (int i = 0; i < jsonArrayFromNode.length(); i++) {
                            TextElement element = new TextElement();
                            parseTextElement(element, element.defaultAttributes, element.mTextAttrs, jsonArrayFromNode.getJSONObject(i), sidTmp, data, null);
                            addChildToRoot(root, element);
                        }
                    }
                }

                // layout
                node = rootnode.opt("layout");
                if (node != null) {
                    if ((node instanceof JSONObject) ) {
                        LayoutElement element = new LayoutElement();
                        parseLayoutElement(element, (JSONObject) node, data);
                        addChildToRoot(root, element);
                    } else if (node instanceof JSONArray) {
                        jsonArrayFromNode = (JSONArray) node;
                        for (int i = 0; i < jsonArrayFromNode.length(); i++) {
                            LayoutElement element = new LayoutElement();
                            parseLayoutElement(element, jsonArrayFromNode.getJSONObject(i), data);
                            addChildToRoot(root, element);
                        }
                    }
                }
                // logic
                node = rootnode.opt("logic");
                if (node != null) {
                    if ((node instanceof JSONObject) ) {
                        parseLogic((JSONObject) node, data);
                    } else if (node instanceof JSONArray) {
                        jsonArrayFromNode = (JSONArray) node;
                        for (int i = 0; i < jsonArrayFromNode.length(); i++) {
                            parseLogic(jsonArrayFromNode.getJSONObject(i), data);
                        }
                    }
                }

                // Read only when it is an object; parseImageArrayElement then acts only for the
                // dynamicFaceExpression update type.
                node = rootnode.opt("imageArray");
                if (node != null && (node instanceof JSONObject)) {
                    parseImageArrayElement((JSONObject)node, sidTmp, data);
                }

                node = rootnode.opt("faceArray");
                if (node != null) {
                    // One FaceArrayElement collects all entries, whether the node is an object or
                    // an array, and is stored on data even when no entry was accepted.
                    FaceArrayElement element = new FaceArrayElement();
                    if ((node instanceof JSONObject) ) {
                        parseFaceArrayElement(element, (JSONObject) node, sidTmp, data);
                    } else if (node instanceof JSONArray) {
                        jsonArrayFromNode = (JSONArray) node;
                        for (int i = 0; i < jsonArrayFromNode.length(); i++) {
                            parseFaceArrayElement(element, jsonArrayFromNode.getJSONObject(i), sidTmp, data);
                        }
                    }
                    data.faceArrayElement = element;
                }

                // Random text definitions go into the shared DynamicDataManager map keyed by id,
                // not into this watermark's data.
                node = rootnode.opt("randomTextID");
                if (node != null) {

                    if ((node instanceof JSONObject) ) {
                        parseSingleRandomData((JSONObject) node);
                    } else if (node instanceof JSONArray) {
                        jsonArrayFromNode = (JSONArray) node;
                        for (int i = 0; i < jsonArrayFromNode.length(); i++) {
                            parseSingleRandomData(jsonArrayFromNode.getJSONObject(i));
                        }
                    }
                    Logger.d(TAG, "addFaceArrayTextElement mDynamicDataMap size:"
                            + DynamicDataManager.getInstance().mDynamicDataMap.size());
                }
                Logger.d(TAG, "parseFile time cost = " +  (System.currentTimeMillis() - st));

            } catch (JSONException e) {
                // A JSON error stops parsing part way; the root that is returned keeps whatever
                // was attached before it.
                e.printStackTrace();
            }
        }

        return root;
    }

    /**
     * Accepts only entries whose objectType is text or image and whose renderPriority is from 1 to
     * FaceArrayElement.MAX_SIZE; other entries are dropped. Builds one DynamicFullScreenParm with
     * offsets, base position, background and people tags, then either text styling or image file
     * data, and adds it under its keyname and priority.
     */
    private void parseFaceArrayElement(FaceArrayElement element, JSONObject rootnode, String sidTmp, WaterMarkDomData data) {
        String objectType;
        objectType = rootnode.optString("objectType");
        if (!TextUtils.isEmpty(objectType) && (objectType.equals("text") || objectType.equals("image"))) {
            int renderPriority;
            DynamicFullScreenParm parm = new DynamicFullScreenParm(objectType);
            renderPriority = rootnode.optInt("renderPriority");
            if (renderPriority >= 1 && renderPriority <= FaceArrayElement.MAX_SIZE) {
                String keyName = rootnode.optString("keyname");
                String element_str_temp;
                int offsetX, offsetY;
                offsetX = rootnode.optInt("offset_x");
                offsetY = rootnode.optInt("offset_y");
                parm.offsetX = offsetX;
                parm.offsetY = offsetY;

                int basePosition;
                basePosition = rootnode.optInt("basePosition");
                parm.basePosition = basePosition;

                String backgroundStr = null;
                backgroundStr = rootnode.optString("background");
                parm.backgroundFileName = backgroundStr;

                String randomPeopleTags = rootnode.optString("randomPeopleTags");
                parm.randomPeopleTags = randomPeopleTags;
                if("text".equals(objectType)) {
                    Paint testPaint = new Paint();
                    JSONObject child = rootnode.optJSONObject("font");
                    if (child != null) {
                        element_str_temp = child.optString("specialfont");
                        if (!TextUtils.isEmpty(element_str_temp)) {
                            parm.specialFont = element_str_temp;

                        }
                        // a_size takes precedence over size, and the value is used as written,
                        // without the viewport scale that parseTextElement applies.
                        element_str_temp = child.optString("a_size");
                        if (TextUtils.isEmpty(element_str_temp)) {
                            element_str_temp = child.optString("size");
                        }
                        if (!TextUtils.isEmpty(element_str_temp)) {
                            parm.textSize = Float.valueOf(element_str_temp);

                        }
                        // The font size bounds default to 1 and 1000 when absent.
                        double minimum_fontsize_temp = 1;
                        minimum_fontsize_temp = child.optDouble("min_size", 1);
                        parm.minTextSize = (float) minimum_fontsize_temp;

                        double max_fontsize_temp = 1000;
                        max_fontsize_temp = child.optDouble("max_size", 1000);
                        parm.maxTextSize = (float) max_fontsize_temp;
                    }

                    child = rootnode.optJSONObject("textcolor");
                    if (child != null) {
                        String red_str = child.optString("red");
                        String green_str = child.optString("green");
                        String blue_str = child.optString("blue");
                        String alpha_str = child.optString("alpha");
                        int textColor = (RGBAString2Int(alpha_str, red_str,
                                green_str, blue_str));
                        parm.textColor = textColor;
                    }

                    String shadowOffsetXStr = null;
                    String shadowOffsetYStr = null;
                    // 总的文字阴影半径
                    child = rootnode.optJSONObject("shadowBlurEnable");
                    // The blur block takes precedence: the older shadowcolor and shadowoffset pair
                    // is read only when shadowBlurEnable is absent.
                    if (child != null) {
                        element_str_temp = child.optString("shadowBlurRadius");
                        if (!TextUtils.isEmpty(element_str_temp)) {
                            int temp = 0;

                            // An unparsable radius is logged and stored as 0.
                            try {
                                temp = Integer.parseInt(element_str_temp);
                            } catch (NumberFormatException e) {
                                Logger.e(TAG, "parseText shadowRadiusStr parse error.", e);
                            }
                            parm.shaddowRadius = temp;

                        }

                        JSONObject shadowcolor_child = child.optJSONObject("shadowBlurColor");
                        if (shadowcolor_child != null) {
                            String red_str = shadowcolor_child.optString("red");
                            String green_str = shadowcolor_child
                                    .optString("green");
                            String blue_str = shadowcolor_child.optString("blue");
                            String alpha_str = shadowcolor_child
                                    .optString("alpha");

                            int textshadowColor = (RGBAString2Int(alpha_str,
                                    red_str, green_str, blue_str));
                            parm.shaddowColor = textshadowColor;

                        }
                        JSONObject shadowoffset_child = child
                                .optJSONObject("shadowBlurOffset");
                        if (shadowoffset_child != null) {
                            shadowOffsetXStr = shadowoffset_child.optString("x");
                            shadowOffsetYStr = shadowoffset_child.optString("y");
                        }
                    } else {
                        child = rootnode.optJSONObject("shadowcolor");
                        if (child != null) {
                            String red_str = child.optString("red");
                            String green_str = child.optString("green");
                            String blue_str = child.optString("blue");
                            String alpha_str = child.optString("alpha");

                            int textshadowColor = (RGBAString2Int(alpha_str,
                                    red_str, green_str, blue_str));
                            parm.shaddowColor = textshadowColor;

                            JSONObject child_temp = rootnode
                                    .optJSONObject("shadowoffset");
                            if (child_temp != null) {
                                shadowOffsetXStr = child_temp.optString("x");
                                shadowOffsetYStr = child_temp.optString("y");
                            }
                        }
                    }
                    // The offsets are parsed after either branch; an empty or unparsable value
                    // leaves the field as it was.
                    if (!TextUtils.isEmpty(shadowOffsetXStr)) {
                        try {
                            int temp = Integer.parseInt(shadowOffsetXStr);
                            parm.shaddowX = temp;
                        } catch (NumberFormatException e) {
                            Logger.e(TAG, "parseText shadowOffsetXStr parse error.", e);
                        }
                    }

                    if (!TextUtils.isEmpty(shadowOffsetYStr)) {
                        try {
                            int temp = Integer.parseInt(shadowOffsetYStr);
                            parm.shaddowY = temp;
                        } catch (NumberFormatException e) {
                            Logger.e(TAG, "parseText shadowOffsetYStr parse error.", e);
                        }
                    }

                    child = rootnode.optJSONObject("lineStrokeEnable");
                    if (child != null) {
                        element_str_temp = child.optString("lineStrokeOffset");
                        if (!TextUtils.isEmpty(element_str_temp)) {
                            try {
                                float temp = Float.parseFloat(element_str_temp);
                                parm.strokeWidth = temp;
                            } catch (NumberFormatException e) {
                                Logger.e(TAG, "parseText strokeWidthStr parse error.", e);
                            }

                        }

                        JSONObject lineStrokeColor_Child = child
                                .optJSONObject("lineStrokeColor");
                        if (lineStrokeColor_Child != null) {
                            String red_str = lineStrokeColor_Child
                                    .optString("red");
                            String green_str = lineStrokeColor_Child
                                    .optString("green");
                            String blue_str = lineStrokeColor_Child
                                    .optString("blue");
                            String alpha_str = lineStrokeColor_Child
                                    .optString("alpha");

                            int strokeColor = (RGBAString2Int(alpha_str, red_str,
                                    green_str, blue_str));
                                parm.strokeColor = strokeColor;

                        }

                    }

                } else if("image".equals(objectType)) {
                    // Image entries keep their file name, online URL and target size as written,
                    // without scaling.
                    element_str_temp = rootnode.optString("filename");
                    parm.filename = element_str_temp;
                    element_str_temp = rootnode.optString("onlineURL");
                    parm.onlineURL = element_str_temp;
                    int dstWidth = rootnode.optInt("dstWidth");
                    parm.dstWidth = dstWidth;
                    int dstHeight = rootnode.optInt("dstHeight");
                    parm.dstHeight = dstHeight;
                }
                element.addObj(keyName, renderPriority, parm);
            } else {
                // renderPriority不在合法规定范围内，直接忽略
            }
        }
    }

    /**
     * Builds one bundle from datasource, either a single object or an array of tag and text pairs,
     * and maps each comma-separated id to that same bundle, so id a,b gives two keys sharing one
     * bundle. Nothing is stored when id is empty.
     */
    private void parseSingleRandomData(JSONObject randomDataObj) {
        Logger.d(TAG, "parseSingleRandomData in");
        if (randomDataObj != null) {
            DynamicDataBundle dynamicDataBundle = new DynamicDataBundle();
            String[] ids = new String[1];
            String idStrs = randomDataObj.optString("id");
            if (!TextUtils.isEmpty(idStrs)) {
                if (idStrs.contains(",")) {
                    ids = idStrs.split(",");
                } else {
                    ids[0] = idStrs;
                }
                Object dataObj = randomDataObj.opt("datasource");
                if (dataObj instanceof JSONObject) {
                    String randomPeopleTags = ((JSONObject) dataObj).optString("randomPeopleTags");
                    String randomText = ((JSONObject) dataObj).optString("randomText");
                    dynamicDataBundle.addRandomPeopleTags(randomPeopleTags, randomText);
                } else if (dataObj instanceof JSONArray) {
                    JSONArray dataArrays = (JSONArray) dataObj;
                    int len = dataArrays.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject singleDataObj = dataArrays.optJSONObject(i);
                        String randomPeopleTags = singleDataObj.optString("randomPeopleTags");
                        String randomText = singleDataObj.optString("randomText");
                        dynamicDataBundle.addRandomPeopleTags(randomPeopleTags, randomText);
                    }
                }
                for (String id : ids) {
                    DynamicDataManager.getInstance().mDynamicDataMap.put(id, dynamicDataBundle);
                }
            }
        }
    }

    /**
     * Links both ways: the root gets the child and the child records the root as its parent; a
     * null child is skipped.
     */
    private void addChildToRoot(FrameElement root, NodeElement childElement) {
        if (childElement != null) {
            root.AddChild(childElement);
            childElement.mParent = root;
        }
    }

    /**
     * Reads one text entry into integer-keyed attributes, scaling sizes, outsets and line space by
     * viewport width over DefaultScreen_w. For a logic case it is called with a null element and
     * null textAttrs, and then only the attribute array is filled. It also registers the key type,
     * recommended words, type data and live-location use.
     */
    private void parseTextElement(TextElement element, SparseArrayCompat2<Object> defaultAttributes, SparseArray<TextAttr> textAttrs, JSONObject textChild, String sid, WaterMarkDomData data, String keyPath) {
        // Example: a 1080 px viewport gives 3.375, so a font size of 12 becomes 40 px after
        // truncation.
        float dpEdge = Camera_viewport_w / DefaultScreen_w;
        String keyname = textChild.optString("keyname");
        String element_str_temp;
        int clickType = -1;

        if (!TextUtils.isEmpty(keyname)) {
            // A keyname starting with real registers the sid for live place or time once, and is
            // then used without the prefix with its first letter lowered, so realPlace becomes
            // place.
            if (keyname.startsWith("real")) {
                if (!SosoMapLocation.getInstance().hasAddedSid(sid)) {
                    SosoMapLocation.getInstance().addRealPlaceOrTime(sid);
                }
                String realKey = keyname.substring("real".length());
                keyname = Character.toLowerCase(realKey.charAt(0)) + (realKey.length() > 1 ? realKey.substring(1) : "");
                Log.i("real", keyname);
            }
            if (element != null) {
                element.keyname = keyname;
            }
            data.rootElement.addKeyType(keyname, KEY_TYPE_TEXT);
        }
        element_str_temp = textChild.optString("enterBackgroundSave");
        if(!TextUtils.isEmpty(element_str_temp)) {
            defaultAttributes.put(316, element_str_temp);
        }
        // Substring matches are checked in order and later ones overwrite earlier ones, so gps.
        // wins over speedString, which wins over db.
        if(keyname != null) {
            if(keyname.indexOf("db") != -1) {
                data.mWatermarkType = "db";
            }
            if(keyname.indexOf("speedString") != -1) {
                data.mWatermarkType = "speedString";
            }
            if(keyname.indexOf("gps.") != -1) {
                data.mWatermarkType = "gps.";
            }
        }
        // A type string is saved per sid and key, stored raw under 1 and mapped to a click type
        // under 2; click type 5 also records the key as a text key in the data manager.
        String type = textChild.optString("type");
        if (!TextUtils.isEmpty(type)) {
            DataManager.getInstance().saveCurrentType(sid, keyname, type);
            defaultAttributes.put(1, type);
            if ("timeEnumpicker".equals(type)) {
                WatermarkDataObserver.getInstance().addTimeEnumpickerKeyToCache(keyname);
            }
            clickType = WatermarkUtils.getClickType(type);
            if(clickType == 5) {
                DataManager.getInstance().saveKeyNamePair(sid, keyname, KEY_TYPE_TEXT);
            }
            defaultAttributes.put(2, clickType);
        }

        element_str_temp = textChild.optString("visibility");
        if (!TextUtils.isEmpty(element_str_temp)) {
            defaultAttributes.put(19, element_str_temp);
        }
        Logger.d(TAG, "parseTextElement, keyname = " + keyname + ", type = " + type + ", clickType = " + clickType);

        // An unparsable value is logged and stored as -1 rather than being left out.
        element_str_temp = textChild.optString("numberofcharperline");
        if (!TextUtils.isEmpty(element_str_temp)) {
            int temp = -1;
            try {
                temp = Integer.parseInt(element_str_temp);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "parseText numCharsPerLineStr parse error.", e);
            }
            defaultAttributes.put(323, temp);
        }

        element_str_temp = textChild.optString("replaceSymbol");
        if (!TextUtils.isEmpty(element_str_temp)) {
            defaultAttributes.put(317, element_str_temp);
        }
        // The minimum font size is scaled like the font size; an unparsable value is stored as -1.
        element_str_temp = textChild.optString("minimumfontsize");
        if (!TextUtils.isEmpty(element_str_temp)) {
            int temp = -1;
            try {
                temp = (int) (Integer.parseInt(element_str_temp) * dpEdge);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "parseText minFontSizeStr parse error.", e);
            }
            defaultAttributes.put(306, temp);
        }

        ArrayList<String> recommandWordList = new ArrayList<String>();
        Object node = null;
        JSONArray jsonArrayFromNode = null;
        // textvalue falls back to defaulttext when it is empty.
        String textValue = textChild.optString("textvalue");
        if(TextUtils.isEmpty(textValue)) {
            textValue = textChild.optString("defaulttext");
        }
        boolean isShowPM25 = true;
        // For the PM2.5 keys the text is blanked when the stored logic value is -1, and then no
        // newline flag is recorded.
        if ("PM2P5".equals(keyname) || "PM2P5Value".equals(keyname) || "pm2.5".equals(keyname)) {
            String tmpValue = WaterMarkDictionary.getInstance().getSingleLogicData(keyname);
            isShowPM25 = !"-1".equals(tmpValue);
        }
        if (!isShowPM25) {
            textValue = "";
        } else  {
            // Records under 331 whether the text holds an escaped newline, and runs the regex
            // replacement only in that case.
            boolean containNewLine = !TextUtils.isEmpty(textValue) && textValue.contains(XML_NEW_LINE_TAG_NORMAL);
            defaultAttributes.put(331, containNewLine);
            if (containNewLine) {
                textValue = replaceXmlNewLineTag(textValue);
            }
        }
        // The text is stored under both 300 and 301 and becomes the first recommended word.
        if (!TextUtils.isEmpty(textValue)) {
            recommandWordList.add(textValue);
            defaultAttributes.put(300, textValue);
            defaultAttributes.put(301, textValue);

            if (element != null) {
                element.mDefaultText = textValue;
            }
        }
        node = textChild.opt("recommandtext");
        if (node != null) {
            String value = null;
            if (node instanceof JSONArray) {
                jsonArrayFromNode = (JSONArray) node;
                for (int i = 0; i < jsonArrayFromNode.length(); i++) {
                    value = jsonArrayFromNode.optString(i);
                    recommandWordList.add(value);
                }
            } else if (node instanceof String) {
                String singleRecommandText = (String) node;
                if (!TextUtils.isEmpty(singleRecommandText)) {
                    recommandWordList.add(singleRecommandText);
                }
            }
        }
        // Recommendations are stored for the sid and key only when at least one word exists.
        if (0 != recommandWordList.size()) {
            WaterMarkDictionary.getInstance().setRecomData(sid, keyname, recommandWordList);
        }

        // for jieqi
        String waterMarkText = null;
        waterMarkText = keyname;
        if(waterMarkText != null)
        {
            // For keys containing jieqiText the first lunar-term recommendation, when one exists,
            // replaces the text under both 300 and 301.
            if(waterMarkText.indexOf("jieqiText") != -1)
            {
                List<String> recomDataList = DataManager.getInstance().getSpecifiedLunarTermRecomData("jieqi", "", "jieqiText");
                String recomData = null;
                if(recomDataList != null && recomDataList.size() > 0)
                {
                    recomData = recomDataList.get(0);
                }
                if(recomData != null)
                {
                    defaultAttributes.put(301, recomData);
                    defaultAttributes.put(300, recomData);
                }
            }
        }

        element_str_temp = textChild.optString("align");
        if(!TextUtils.isEmpty(element_str_temp)) {
            defaultAttributes.put(302, element_str_temp);
        }

        element_str_temp = textChild.optString("yorigin");
        if (!TextUtils.isEmpty(element_str_temp)) {
            defaultAttributes.put(303, element_str_temp);
        }

        // Line count, maximum length and language maximum length are stored only when they parse;
        // bad values are logged and left out.
        element_str_temp = textChild.optString("numberoflines");
        if(!TextUtils.isEmpty(element_str_temp)) {
            try {
                defaultAttributes.put(322, Integer.parseInt(element_str_temp));
            } catch (NumberFormatException e) {
                Logger.e(TAG, "parseText numOfLinesStr parse error.", e);
            }
        }

        element_str_temp = textChild.optString("maxlen");
        if(!TextUtils.isEmpty(element_str_temp)) {
            try {
                defaultAttributes.put(320, Integer.parseInt(element_str_temp));
            } catch (NumberFormatException e) {
                Logger.e(TAG, "parseText maxLengthStr parse error.", e);
            }
        }

        element_str_temp = textChild.optString("languageMaxlen");
        if(!TextUtils.isEmpty(element_str_temp)) {
            try {
                defaultAttributes.put(321, Integer.parseInt(element_str_temp));
            } catch (NumberFormatException e) {
                Logger.e(TAG, "parseText subMaxLengthStr parse error.", e);
            }
        }

        // The frame is parsed into this entry's attributes, so a logic case with a frame overrides
        // the element's position for that case.
        JSONObject child = textChild.optJSONObject("frame");
        if (child != null) {
            parseFrameElement(defaultAttributes, child);
        }

        child = textChild.optJSONObject("font");
        if (child != null) {
            element_str_temp = child.optString("specialfont");
            if (!TextUtils.isEmpty(element_str_temp)) {
                defaultAttributes.put(313, element_str_temp);
            }
            element_str_temp = child.optString("fontname");
            if (!TextUtils.isEmpty(element_str_temp)) {
                defaultAttributes.put(314, element_str_temp);
            }
            element_str_temp = child.optString("changefontenable");
            if(!TextUtils.isEmpty(element_str_temp)) {
                defaultAttributes.put(415, element_str_temp);
            }
            // a_size takes precedence over size; the value is scaled by the viewport factor and
            // truncated before being stored under 305.
            element_str_temp = child.optString("a_size");
            if (TextUtils.isEmpty(element_str_temp)) {
                element_str_temp = child.optString("size");
            }
            if (!TextUtils.isEmpty(element_str_temp)) {
                try {
                    int textSizeTmp = (int)(Integer.parseInt(element_str_temp) * dpEdge);
                    defaultAttributes.put(305, textSizeTmp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        child = textChild.optJSONObject("textcolor");
        if (child != null) {
            String red_str = child.optString("red");
            String green_str = child.optString("green");
            String blue_str = child.optString("blue");
            String alpha_str = child.optString("alpha");

            int textColor = (RGBAString2Int(alpha_str, red_str,
                    green_str, blue_str));
            // One fixed placeholder text is coloured with alpha 0.5 whatever alpha the file gives.
            if("点击添加地点".equals(textValue)) {
                textColor = (RGBAString2Int("0.5", red_str, green_str, blue_str));
            }
            defaultAttributes.put(304, textColor);
        }

        String shadowOffsetXStr = null;
        String shadowOffsetYStr = null;
        // 总的文字阴影半径
        child = textChild.optJSONObject("shadowBlurEnable");
        // As in the face array parser, the blur block takes precedence over the older shadowcolor
        // and shadowoffset pair.
        if (child != null) {
            element_str_temp = child.optString("shadowBlurRadius");
            if (!TextUtils.isEmpty(element_str_temp)) {
                int temp = 0;

                try {
                    temp = Integer.parseInt(element_str_temp);
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "parseText shadowRadiusStr parse error.", e);
                }
                defaultAttributes.put(310, temp);
            }

            JSONObject shadowcolor_child = child.optJSONObject("shadowBlurColor");
            if (shadowcolor_child != null) {
                String red_str = shadowcolor_child.optString("red");
                String green_str = shadowcolor_child
                        .optString("green");
                String blue_str = shadowcolor_child.optString("blue");
                String alpha_str = shadowcolor_child
                        .optString("alpha");

                int textshadowColor = (RGBAString2Int(alpha_str,
                        red_str, green_str, blue_str));
                defaultAttributes.put(307, textshadowColor);
            }
            JSONObject shadowoffset_child = child
                    .optJSONObject("shadowBlurOffset");
            if (shadowoffset_child != null) {
                shadowOffsetXStr = shadowoffset_child.optString("x");
                shadowOffsetYStr = shadowoffset_child.optString("y");
            }
        } else {
            child = textChild.optJSONObject("shadowcolor");
            if (child != null) {
                String red_str = child.optString("red");
                String green_str = child.optString("green");
                String blue_str = child.optString("blue");
                String alpha_str = child.optString("alpha");

                int textshadowColor = (RGBAString2Int(alpha_str,
                        red_str, green_str, blue_str));
                defaultAttributes.put(307, textshadowColor);

                JSONObject child_temp = textChild
                        .optJSONObject("shadowoffset");
                if (child_temp != null) {
                    shadowOffsetXStr = child_temp.optString("x");
                    shadowOffsetYStr = child_temp.optString("y");
                }
            }
        }
        // Shadow offsets are stored as written, without the viewport scale.
        if (!TextUtils.isEmpty(shadowOffsetXStr)) {
            try {
                defaultAttributes.put(308, Integer.parseInt(shadowOffsetXStr));
            } catch (NumberFormatException e) {
                Logger.e(TAG, "parseText shadowOffsetXStr parse error.", e);
            }
        }

        if (!TextUtils.isEmpty(shadowOffsetYStr)) {
            try {
                defaultAttributes.put(309, Integer.parseInt(shadowOffsetYStr));
            } catch (NumberFormatException e) {
                Logger.e(TAG, "parseText shadowOffsetYStr parse error.", e);
            }
        }

        child = textChild.optJSONObject("lineStrokeEnable");
        if (child != null) {
            element_str_temp = child.optString("lineStrokeOffset");
            if (!TextUtils.isEmpty(element_str_temp)) {
                try {
                    defaultAttributes.put(311, Float.parseFloat(element_str_temp));
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "parseText strokeWidthStr parse error.", e);
                }
            }

            JSONObject lineStrokeColor_Child = child
                    .optJSONObject("lineStrokeColor");
            if (lineStrokeColor_Child != null) {
                String red_str = lineStrokeColor_Child
                        .optString("red");
                String green_str = lineStrokeColor_Child
                        .optString("green");
                String blue_str = lineStrokeColor_Child
                        .optString("blue");
                String alpha_str = lineStrokeColor_Child
                        .optString("alpha");

                int strokeColor = (RGBAString2Int(alpha_str, red_str,
                        green_str, blue_str));
                defaultAttributes.put(312, strokeColor);
            }

        }

        // attributeList.textAttr may be one object or an array; each becomes a TextAttr appended
        // in order.
        child = textChild.optJSONObject("attributeList");
        if(child != null) {
            node = child.opt("textAttr");
            if(node instanceof JSONObject) { // only one
                parseAttributeList(textAttrs, (JSONObject)node, dpEdge, sid);
            } else if(node instanceof JSONArray) {
                jsonArrayFromNode = (JSONArray) node;
                for (int i = 0; i < jsonArrayFromNode.length(); i++) {
                    parseAttributeList(textAttrs, jsonArrayFromNode.optJSONObject(i), dpEdge, sid);
                }
            }
        }

        // Outsets are scaled like sizes and stored under 11 for top, 12 for bottom, 13 for left
        // and 14 for right.
        child = textChild.optJSONObject("buttonoutset");
        if (child != null) {
            String buttonOutsetTopStr = child.optString("top");
            String buttonOutsetBottomStr = child.optString("bottom");
            String buttonOutsetLeftStr = child.optString("left");
            String buttonOutsetRightStr = child.optString("right");
            if (!TextUtils.isEmpty(buttonOutsetLeftStr)) {
                try {
                    defaultAttributes.put(13,
                            (int)(Integer.parseInt(buttonOutsetLeftStr) * dpEdge));
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "parseText buttonOutsetTopStr parse error.", e);
                }

            }
            if (!TextUtils.isEmpty(buttonOutsetRightStr)) {
                try {
                    defaultAttributes.put(14,
                            (int)(Integer.parseInt(buttonOutsetRightStr) * dpEdge));
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "parseText buttonOutsetRightStr parse error.", e);
                }
            }
            if (!TextUtils.isEmpty(buttonOutsetTopStr)) {
                try {
                    defaultAttributes.put(11,
                            (int)(Integer.parseInt(buttonOutsetTopStr) * dpEdge));
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "parseText buttonOutsetTopStr parse error.", e);
                }
            }
            if (!TextUtils.isEmpty(buttonOutsetBottomStr)) {
                try {
                    defaultAttributes.put(12,
                            (int)(Integer.parseInt(buttonOutsetBottomStr) * dpEdge));
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "parseText buttonOutsetBottomStr parse error.", e);
                }
            }
        }

        Object placeHolderImageObject = textChild.opt("placeholderimage");
        if(placeHolderImageObject != null) {
            defaultAttributes.put(324, placeHolderImageObject);
        }

        // The JSON conversion may produce an Integer or a Double for an angle; both are stored as
        // float and other types are ignored.
        Object angleObject = textChild.opt("angle");
        if (angleObject != null) {
            if (angleObject instanceof Integer) {
                defaultAttributes.put(325, ((Integer)angleObject).intValue() + 0.0f);
            } else if (angleObject instanceof Double) {
                defaultAttributes.put(325, ((Double)angleObject).floatValue());
            }
        }
        angleObject = textChild.opt("angleLand");
        if (angleObject != null) {
            if (angleObject instanceof Integer) {
                defaultAttributes.put(326, ((Integer)angleObject).intValue() + 0.0f);
            } else if (angleObject instanceof Double) {
                defaultAttributes.put(326, ((Double)angleObject).floatValue());
            }
        }

        element_str_temp = textChild.optString("headSymbol");
        if (!TextUtils.isEmpty(element_str_temp)) {
            defaultAttributes.put(328, element_str_temp);
        }

        element_str_temp = textChild.optString("endSymbol");
        if (!TextUtils.isEmpty(element_str_temp)) {
            defaultAttributes.put(329, element_str_temp);
        }

        element_str_temp = textChild.optString("lineSpace");
        if(!TextUtils.isEmpty(element_str_temp)) {
            try {
                // Line space is stored as a float after scaling, unlike the other sizes, which are
                // truncated to int.
                defaultAttributes.put(327, Integer.parseInt(element_str_temp) * dpEdge);
            }  catch (NumberFormatException e) {
                Logger.e(TAG, "parseText lineSpaceStr parse error.", e);
            }
        }

        String locationTypeStr = textChild.optString("locationType");
        if (!TextUtils.isEmpty(locationTypeStr)) {
            defaultAttributes.put(330, locationTypeStr);
        }
        // for text background
        node = textChild.opt("background");
        if ((node != null)) {
            if (node instanceof JSONObject) {
                parseTextBackground(defaultAttributes, (JSONObject) node);
            }
        }
        // Clickable entries get a view tag carrying what the click handler needs; a missing
        // persistence flag counts as persistent, and only NO turns it off.
        if (clickType != -1) {
            WatermarkTextViewTag tag = new WatermarkTextViewTag();
            tag.keyName = keyname;
            tag.textValue = WatermarkAttribute.getStringAttribute(defaultAttributes, 300);
            tag.maxLength = WatermarkAttribute.getIntAttribute(defaultAttributes, 320, -1);
            tag.subMaxLength = WatermarkAttribute.getIntAttribute(defaultAttributes, 321, -1);
            tag.fontName = WatermarkAttribute.getStringAttribute(defaultAttributes, 313);
            tag.clickType = clickType;
            tag.locationType = locationTypeStr;
            tag.isPersistent = !"NO".equals(WatermarkAttribute.getStringAttribute(defaultAttributes, 316));
            if (element != null) {
                element.viewTag =
                    tag;
            }
        }

        // Online URL and request parameters are read last for every text entry.
        parseOnlineUrlAndReq(textChild, defaultAttributes);

    }

    /**
     * Builds a TextAttr for the run of characters given by location and length, with optional
     * frame, colour, inset, background path and scaled font size, and stores it under the current
     * size() as key, so entries keep file order as 0, 1, 2 and so on.
     */
    private void parseAttributeList(SparseArray<TextAttr> textAttrs, JSONObject attrListChild, float scale, String sid) {
        TextAttr attr = new TextAttr();
        attr.mAlign = attrListChild.optString("align");
        attr.mLocation = attrListChild.optInt("location");
        attr.mLength = attrListChild.optInt("length");
        attr.mAngle = (float) attrListChild.optDouble("angle", 0);
        JSONObject child = attrListChild.optJSONObject("frame");
        if (child != null) {
            // A scratch FrameElement is used only to run parseFrameElement; its portrait rectangle
            // from keys 7 to 10, already scaled, becomes the frame.
            FrameElement frameElement = new FrameElement();
            parseFrameElement(frameElement.defaultAttributes, child);
            int x = WatermarkAttribute.getIntAttribute(frameElement.defaultAttributes, 7);
            int y = WatermarkAttribute.getIntAttribute(frameElement.defaultAttributes, 8);
            int w = WatermarkAttribute.getIntAttribute(frameElement.defaultAttributes, 9);
            int h = WatermarkAttribute.getIntAttribute(frameElement.defaultAttributes, 10);
            attr.mFrame = new int[]{x, y, w, h};
        }
        child = attrListChild.optJSONObject("textcolor");
        if (child != null) {
            int textColor = parseColorObject(child);
            attr.mTextColor = textColor;
        }
        child = attrListChild.optJSONObject("textInset");
        if (child != null) {
            attr.mTextInset = parseTextInsetObject(child, scale);
        }
        child = attrListChild.optJSONObject("backgroundImage");
        if (child != null) {
            // The background path is made relative to the sid folder with the platform file
            // separator.
            attr.mBackground = sid + File.separator + child.optString("path");
        }
        child = attrListChild.optJSONObject("font");
        if (child != null) {
            attr.mFontName = child.optString("fontname");
            String sizeStr = child.optString("a_size");
            if (TextUtils.isEmpty(sizeStr)) {
                sizeStr = child.optString("size");
            }
            if (!TextUtils.isEmpty(sizeStr)) {
                try {
                    attr.mTextSize = Integer.parseInt(sizeStr) * scale;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        textAttrs.put(textAttrs.size(), attr);
    }

    /**
     * Missing sides count as 0 and each side is scaled and truncated, e.g. left 5 at scale 2.25
     * gives 11.
     */
    private int[] parseTextInsetObject(JSONObject object, float scale) {
        if (object == null) {
            return null;
        }
        int left = object.optInt("left", 0);
        int top = object.optInt("top", 0);
        int right = object.optInt("right", 0);
        int bottom = object.optInt("bottom", 0);
        return new int[]{(int)(left * scale), (int)(top * scale), (int)(right * scale), (int)(bottom * scale)};
    }

    /**
     * Returns -1, which as ARGB is opaque white, for a null object.
     */
    private int parseColorObject(JSONObject colorChild) {
        if (colorChild == null) {
            return -1;
        }
        String red_str = colorChild.optString("red");
        String green_str = colorChild.optString("green");
        String blue_str = colorChild.optString("blue");
        String alpha_str = colorChild.optString("alpha");
        return RGBAString2Int(alpha_str, red_str, green_str, blue_str);
    }

    /**
     * Reads a group whose keys, apart from align, are child slots; a frame key sets the group's
     * own frame. Each child may name an earlier sibling through relative.item, and since only
     * slots already parsed are in the map, a reference to a later slot gives a null relative node.
     */
    private void parseLayoutElement(LayoutElement element, JSONObject rootnode, WaterMarkDomData data) {
        JSONObject child = null;
        String sid = data.sid;

        element.mAlign = rootnode.optString("align");

        Logger.d(TAG, "parseLayoutElement in layoutalign_str = " + element.mAlign);

        // layout new add new node
        HashMap<String, NodeElement> layoutNodeData = new HashMap<String,NodeElement>();
        List<String> keyList = new ArrayList<String>();
        for (Iterator<String> layoutRelativeJsonItr = rootnode.keys(); layoutRelativeJsonItr.hasNext();) {
            String key = layoutRelativeJsonItr.next();
            if(!"align".equals(key)) {
                keyList.add(key);
            }
        }
        // Keys sort as strings, so item10 comes before item2, and this order decides both the
        // child order and which siblings a relative reference can find.
        Collections.sort(keyList);

        for (Iterator<String> layoutRelativeJsonItr = keyList.iterator(); layoutRelativeJsonItr.hasNext();) {
            String key = layoutRelativeJsonItr.next();
            if ("frame".equals(key)) {
                child = rootnode.optJSONObject(key);
                if (child != null) {
                    parseFrameElement(element.defaultAttributes, child);
                }
                continue;
            }
            child = rootnode.optJSONObject(key);
            NodeElement childElement = null;
            JSONObject relativeTemp = null;
            if (child != null) {
                // Within one slot, if several of text, propertyText and image appear, only the
                // last one the key iterator yields is added, although each was parsed.
                for (Iterator<String> layoutItemJsonItr = child.keys(); layoutItemJsonItr
                        .hasNext();) {
                    String itemKey = layoutItemJsonItr.next();
                    JSONObject itemJsonObject = child.optJSONObject(itemKey);
                    if ("text".equals(itemKey) || "propertyText".equals(itemKey)) {
                        childElement = new TextElement();
                        parseTextElement((TextElement) childElement, childElement.defaultAttributes, ((TextElement) childElement).mTextAttrs, itemJsonObject, sid, data, null);
                    } else if ("image".equals(itemKey)) {
                        childElement = new ImageElement();
                        parseImageElement((ImageElement) childElement, childElement.defaultAttributes, itemJsonObject, sid, data, null);
                    } else if ("relative".equals(itemKey)) {
                        relativeTemp
                                = itemJsonObject;
                    }

                }

                if (childElement != null) {
                    childElement.mParent = element;
                    element.AddChild(childElement);
                    layoutNodeData.put(key, childElement);

                    // layout add new node
                    if (relativeTemp != null) {
                        String itemName = relativeTemp.optString("item");
                        String type = relativeTemp.optString("type");
                        childElement.mRelativeNode = layoutNodeData.get(itemName);
                        childElement.mRelativeType = type;
                    }

                }
            }
        }

        layoutNodeData.clear();

    }

    /**
     * Scales the fixed logo rectangle to the viewport, picks the upright image for 0 and the
     * rotated one for 90 (none for other angles), places it through transAndScaleElementView and
     * inserts it at child index 0, where drawViewImageToCanvas and the rebuild path expect it.
     */
    private void attachFaceLogo(ViewGroup rootView, int orient, boolean unlock, int shotOrient) {
        Log.d("Face Logo", "orient = " + orient +", unlock = " + unlock + ", shotOrient = " + shotOrient);
        float scale = Camera_viewport_w / DefaultScreen_w;
        ImageView face_logo = new ImageView(rootView.getContext());
        float[] pos = new float[]{FACE_LOGO_ORIGIN[0] * scale, FACE_LOGO_ORIGIN[1] * scale, FACE_LOGO_ORIGIN[2] * scale, FACE_LOGO_ORIGIN[3] * scale};
        if(orient == 0) {
            face_logo.setImageResource(R.drawable.face_authority);
        } else if(orient == 90) {
            face_logo.setImageResource(R.drawable.face_authority_rotated);
        }
        transAndScaleElementView(pos, orient, unlock, shotOrient);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)pos[2], (int)pos[3]);
        params.leftMargin = (int)pos[0];
        params.topMargin = (int)pos[1];
        face_logo.setLayoutParams(params);
        rootView.addView(face_logo, 0);
    }

    /**
     * Adjusts a left, top, width, height array in place. When unlocked, or when the shot
     * orientation equals the current one, 90 degrees moves the box to the mirrored position
     * measured from the viewport's right edge and swaps width and height, while any other angle
     * leaves it as is. Otherwise the box is shrunk to three quarters, rotated the same way for
     * non-zero angles, and moved down by 7/24 of the viewport width.
     */
    protected void transAndScaleElementView(float [] pos, int orient, boolean unlock, int shotOrient) {
        if(pos == null) {
            return;
        }

        if(unlock || shotOrient == orient) {
            if(orient == 90) {
                float temp = pos[0];
                float temp_width  = pos[2];
                // With a 720 px viewport and the box (22.5, 18, 83.25, 47.25), x becomes 720 −
                // 47.25 − 18 = 654.75, y becomes 22.5, and the size becomes 47.25 by 83.25.
                pos[0] = Camera_viewport_w - pos[3] - pos[1];
                pos[1]  = temp;
                pos[2] = pos[3];
                pos[3] = temp_width;
            }
        } else {
            float temp;
            float temp_width;
            if(orient == 0) {
                pos[0] = pos[0] * 0.75f;
                pos[1] = pos[1] * 0.75f;
                pos[2] = pos[2] * 0.75f;
                pos[3] = pos[3] * 0.75f;
            } else {
                temp = pos[0] * 0.75f;
                temp_width = pos[2] * 0.75f;
                pos[0] = Camera_viewport_w - pos[3]*0.75f - pos[1]*0.75f;
                pos[1] = temp;
                pos[2] = pos[3] * 0.75f;
                pos[3] = temp_width;
            }
            // Integer arithmetic on ints: a 720 px viewport gives 5040 / 24 = 210 px.
            pos[1] += (Camera_viewport_w * 7 / 24);
        }

    }

    /**
     * Collects portrait origin and size, optional landscape variants and a margin; a portrait
     * margin overrides origin and size with its four values. Landscape values fall back to
     * portrait field by field. Both rectangles are scaled by the viewport factor and stored under
     * 7 to 10 for portrait and 3 to 6 for landscape; nothing is stored unless both origin and size
     * exist.
     */
    private void parseFrameElement(SparseArrayCompat2<Object> defaultAttributes, JSONObject child) {
        Object node;
        float[] origin = null;
        float[] size = null;
        float[] originLand = null;
        float[] sizeLand = null;
        int[] margin = null;
        int[] marginLand = null;

        node = child.opt("origin");
        if ((node != null) ) {
            if(node instanceof JSONObject) {
                origin = parseOrigin((JSONObject) node);
            }
        }
        node = child.opt("size");
        if ( (node != null)) {
            if (node instanceof JSONObject) {
                size = parseSize((JSONObject) node);
            }
        }

        node = child.opt("originLand");
        if ((node != null) ) {
            if (node instanceof JSONObject) {
                originLand = parseOrigin((JSONObject) node);
            }
        }
        node = child.opt("sizeLand");
        if ( (node != null)) {
            if (node instanceof JSONObject) {
                sizeLand = parseSize((JSONObject) node);
            }
        }

        node = child.opt("margin");
        if ( (node != null) ) {
            if (node instanceof JSONObject) {
                margin = parseMargin((JSONObject) node);
            }
        }

        node = child.opt("marginLand");
        if ( (node != null) ) {
            if (node instanceof JSONObject) {
                marginLand = parseMargin((JSONObject) node);
            }
        }

        if(margin != null) {
            if(origin == null) {
                origin = new float[2];
            }

            if(size == null) {
                size = new float[2];
            }

            // The margin values are used directly as x, y, width and height: a_left 10, a_top 20,
            // a_right 100, a_bottom 30 gives origin (10, 20) and size 100 by 30.
            origin[0] = margin[0];
            origin[1] = margin[1];
            size[0] = margin[2];
            size[1] = margin[3];
        }

        if (origin != null && size != null && origin.length >= 2 && size.length >= 2) {
            float[] portRes = {origin[0], origin[1], size[0], size[1]};
            float[] landRes = {
                    originLand == null ? origin[0] : originLand[0],
                    originLand == null ? origin[1] : originLand[1],
                    sizeLand == null ? size[0] : sizeLand[0],
                    sizeLand == null ? size[1] : sizeLand[1]
            };
            // ScalePosInfo converts each file rectangle to screen pixels with this factor, e.g.
            // 2.25 for a 720 px viewport.
            float scale = Camera_viewport_w / DefaultScreen_w;
            int[] landPos = WatermarkXMLUtils.ScalePosInfo(landRes, scale);
            int[] portPos = WatermarkXMLUtils.ScalePosInfo(portRes, scale);
            defaultAttributes.put(7, portPos[0]);
            defaultAttributes.put(8, portPos[1]);
            defaultAttributes.put(9, portPos[2]);
            defaultAttributes.put(10, portPos[3]);
            defaultAttributes.put(3, landPos[0]);
            defaultAttributes.put(4, landPos[1]);
            defaultAttributes.put(5, landPos[2]);
            defaultAttributes.put(6, landPos[3]);
        }
    }

    /**
     * Reads a_left, a_top, a_right and a_bottom as ints; a missing or unparsable side is 0.
     */
    public int[] parseMargin(JSONObject child) {
        if(child == null) {
            return null;
        }
        String[] attrStrs = new String[]{"a_left", "a_top", "a_right", "a_bottom"};
        int[] res = new int[attrStrs.length];
        String str;
        for(int i = 0; i < attrStrs.length; ++i) {
            str = child.optString(attrStrs[i]);
            if (!TextUtils.isEmpty(str)) {
                try {
                    res[i] = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    res[i] = 0;
                }
            }
        }

        return res;
    }

    /**
     * A non-zero move type enables movement bounds: portrait and landscape insets scaled by the
     * viewport factor, where a missing portrait inset becomes all zeros and a missing landscape
     * inset copies the portrait one. Type 0 leaves the insets unset, and an empty type leaves the
     * move type as it was.
     */
    private void parseMoveRange(WMRelativeLayout rootLayout, JSONObject child) {
        Logger.d("FreeMove", "parseMoveRange()");
        float param = Camera_viewport_w / DefaultScreen_w ;
        float[] portRange = null;
        float[] landRange = null;
        Object node = null;
        String moveTypeStr = child.optString("type");
        if (!TextUtils.isEmpty(moveTypeStr)) {
            rootLayout.moveType = Integer.parseInt(moveTypeStr);
            if (rootLayout.moveType != 0) {
                node = child.opt("visibleInset");
                if (node != null && node instanceof JSONObject) {
                    portRange = parseRange((JSONObject) node, param);
                }
                node = child.opt("visibleInsetLand");
                if (node != null && node instanceof JSONObject) {
                    landRange = parseRange((JSONObject) node, param);
                }
                if (portRange != null) {
                    rootLayout.movePortInset = portRange;
                } else {
                    rootLayout.movePortInset = new float[] {0, 0, 0, 0};
                }
                if (landRange != null) {
                    rootLayout.moveLandInset = landRange;
                } else {
                    // The copy gives landscape its own array, so a later change to one set of
                    // insets does not alter the other.
                    rootLayout.moveLandInset = rootLayout.movePortInset.clone();
                }
            }
        }
    }

    /**
     * a_x and a_y take precedence over x and y, and missing values are 0. Both parses share one
     * try block, so a bad x stops before y is read and leaves y at 0.
     */
    public float[] parseOrigin(JSONObject child) {
        if(child == null) {
            return null;
        }

        String xStr = child.optString("a_x");
        if (TextUtils.isEmpty(xStr)) {
            xStr = child.optString("x");
        }

        String yStr = child.optString("a_y");
        if (TextUtils.isEmpty(yStr)) {
            yStr = child.optString("y");
        }

        float[] ret = new float[] {0,0};
        try {
            if (!TextUtils.isEmpty(xStr)) {
                ret[0] = Float.parseFloat(xStr);
            }
            if (!TextUtils.isEmpty(yStr)) {
                ret[1] = Float.parseFloat(yStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * a_width and a_height take precedence over width and height, and missing values are 0; as in
     * parseOrigin, a bad width leaves the height at 0.
     */
    public float[] parseSize(JSONObject child) {
        if(child == null) {
            return null;
        }

        String widthStr = child.optString("a_width");
        if (TextUtils.isEmpty(widthStr)) {
            widthStr = child.optString("width");
        }

        String heightStr = child.optString("a_height");
        if (TextUtils.isEmpty(heightStr)) {
            heightStr = child.optString("height");
        }

        float[] ret = new float[] {0,0};
        try {
            if (!TextUtils.isEmpty(widthStr)) {
                ret[0] = Float.parseFloat(widthStr);
            }
            if (!TextUtils.isEmpty(heightStr)) {
                ret[1] = Float.parseFloat(heightStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Each side is multiplied by param; a null object or a missing side gives 0, e.g. left 10 at
     * param 2.25 gives 22.5. A bad value stops the remaining sides, which stay 0.
     */
    public float[] parseRange(JSONObject child, float param) {
        if(child == null) {
            return new float[] {0,0, 0, 0};
        }

        String leftStr = child.optString("left");

        String topStr = child.optString("top");

        String rightStr = child.optString("right");

        String bottomStr = child.optString("bottom");

        float[] ret = new float[] {0,0,0,0};
        try {
            if (!TextUtils.isEmpty(leftStr)) {
                ret[0] = Float.parseFloat(leftStr) * param;
            }
            if (!TextUtils.isEmpty(topStr)) {
                ret[1] = Float.parseFloat(topStr) * param;
            }
            if (!TextUtils.isEmpty(rightStr)) {
                ret[2] = Float.parseFloat(rightStr) * param;
            }
            if (!TextUtils.isEmpty(bottomStr)) {
                ret[3] = Float.parseFloat(bottomStr) * param;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * An empty file name is stored as null; the colour is optional, and when absent the existing
     * mBgColor is kept.
     */
    private void parseBackgroundElement(FrameElement ele, JSONObject child) {
        int color;
        String imagefilepath;
        imagefilepath = child.optString("filename");
        if(!TextUtils.isEmpty(imagefilepath)) {
            ele.mPortBgFilePath = imagefilepath;
        } else {
            ele.mPortBgFilePath = null;
        }
        imagefilepath = child.optString("filenameLand");
        if(!TextUtils.isEmpty(imagefilepath)) {
            ele.mLandBgFilePath = imagefilepath;
        } else {
            ele.mLandBgFilePath = null;
        }
        child = child.optJSONObject("color");
        if(child != null) {
            String red_str = child.optString("red");
            String green_str = child.optString("green");
            String blue_str = child.optString("blue");
            String alpha_str = child.optString("alpha");

            color = (RGBAString2Int(alpha_str, red_str,
                    green_str, blue_str));
            ele.mBgColor = color;
        }
    }

    /**
     * Always writes 336 and 337, storing null when the file name is absent; the colour goes to 338
     * only when given.
     */
    private void parseTextBackground(SparseArrayCompat2<Object> defaultAttributes, JSONObject child) {

        String bgImageFile;
        bgImageFile = child.optString("filename");
        if(!TextUtils.isEmpty(bgImageFile)) {
            defaultAttributes.put(336, bgImageFile);
        } else {
            defaultAttributes.put(336, null);
        }
        bgImageFile = child.optString("filenameLand");
        if(!TextUtils.isEmpty(bgImageFile)) {
            defaultAttributes.put(337, bgImageFile);
        } else {
            defaultAttributes.put(337, null);
        }
        child = child.optJSONObject("color");
        if(child != null) {
            String red_str = child.optString("red");
            String green_str = child.optString("green");
            String blue_str = child.optString("blue");
            String alpha_str = child.optString("alpha");

            defaultAttributes.put(338, RGBAString2Int(alpha_str, red_str, green_str, blue_str));
        }
    }

    /**
     * Reads one image entry into attributes: file names, bundle path, title, type and click tag,
     * visibility, default logic value, scene data sources, scaled frame, outsets and online data.
     * Like parseTextElement it is also called for logic cases with a null element, in which case
     * only the attributes are filled.
     */
    private void parseImageElement(ImageElement element, SparseArrayCompat2<Object> defaultAttributes, JSONObject imageChild, String sid, WaterMarkDomData data, String keyPath) {
        float dpEdge = Camera_viewport_w / DefaultScreen_w;
        String keyname = imageChild.optString("keyname");
        if (!TextUtils.isEmpty(keyname)) {
            if (element != null) {
                element.keyname = keyname;
            }
            data.rootElement.addKeyType(keyname, KEY_TYPE_IMAGE);
        }
        Logger.d(TAG, "parseImageELement, keyname = " + keyname);
        // sunrise_Icon also records a scaled centre point and radius, both in the attributes under
        // 102 to 104 and in the data manager, then asks the observer to recompute moon phase and
        // position. circleRadius must hold an integer here, or Integer.valueOf throws.
        if ("sunrise_Icon".equals(keyname)) {
            String centerPt = imageChild.optString("centerPoint");
            String radius = imageChild.optString("circleRadius");
            if (!TextUtils.isEmpty(centerPt)) {
                String centers[] = centerPt.split(",");
                if (2 == centers.length) {
                    // Example: centerPoint 100,50 at scale 2.25 gives x 225 and y 112; a point
                    // without exactly two parts is ignored.
                    int x = (int)(Integer.valueOf(centers[0]).intValue() * dpEdge);
                    int y = (int)(Integer.valueOf(centers[1]).intValue() * dpEdge);
                    defaultAttributes.put(102, x);
                    defaultAttributes.put(103, y);
                    DataManager.getInstance().sunrizesetCenterPtX = x;
                    DataManager.getInstance().sunrizesetCenterPtY = y;
                }
            }
            int rd = (int)(Integer.valueOf(radius).intValue() * dpEdge);
            defaultAttributes.put(104, rd);
            DataManager.getInstance().sunrizesetRadius = rd;
            DataManager.getInstance().sunrisesetRalativedValueParsed = true;
            WatermarkDataObserver.getInstance().setCurrentMoonPhaseAndPosition();
        }
        String sub_element_str_temp_ex = imageChild.optString("filename");
        String sub_element_str_temp_land = imageChild.optString("filenameLand");
        if (!TextUtils.isEmpty(sub_element_str_temp_ex)) {
            defaultAttributes.put(100, sub_element_str_temp_ex);
        }
        if (!TextUtils.isEmpty(sub_element_str_temp_land)) {
            defaultAttributes.put(101, sub_element_str_temp_land);
        }
        String bundlePath = imageChild.optString("bundlePath");
        if(!TextUtils.isEmpty(bundlePath)) {
            defaultAttributes.put(105, bundlePath);
        }
        String title = imageChild.optString("title");
        // optString never returns null, so a title is always set: an empty one falls back to a
        // string resource.
        if(title != null) {
            if(title.equals("")) {
                WaterMarkDictionary.getInstance().setTitle(sid, keyname, mActivity.getResources().getString(R.string.camear_wm_chooser_title_scene));
            } else {
                WaterMarkDictionary.getInstance().setTitle(sid, keyname, title);
            }
        }
        String element_str_temp = imageChild.optString("type");
        Logger.d(TAG, "keyname = " + keyname + ", image type = " + element_str_temp);
        if (!TextUtils.isEmpty(element_str_temp)) {
            // Every image with a type is recorded with key type 0 in the data manager, whereas
            // text entries record a key only for click type 5.
            DataManager.getInstance().saveKeyNamePair(sid, keyname, 0);
            DataManager.getInstance().saveCurrentType(sid, keyname, element_str_temp);
            defaultAttributes.put(1, element_str_temp);
            if ("timeEnumpicker".equals(element_str_temp)) {
                WatermarkDataObserver.getInstance().addTimeEnumpickerKeyToCache(keyname);
            }
            if (!TextUtils.isEmpty(element_str_temp)) {
                int clickType = WatermarkUtils.getClickType(element_str_temp);
                Logger.d(TAG, "keyname = " + keyname + ", image type = " + element_str_temp + ", click type = " + clickType);
                defaultAttributes.put(2, clickType);
                if (clickType != -1) {
                    WatermarkImageViewTag tag = new WatermarkImageViewTag();
                    tag.keyName = keyname;
                    tag.clickType = clickType;
                    if (element != null) {
                        element.viewTag = tag;
                    }
                }
            }
        }
        element_str_temp = imageChild.optString("visibility");
        if (!TextUtils.isEmpty(element_str_temp)) {
            defaultAttributes.put(19, element_str_temp);
        }
        // default
        String defaultValue = imageChild.optString("defaultid");
        // matchLogicKeyName splits the keyname, and its first part is the logic key; defaultid is
        // stored for it only when no value exists yet, so an earlier value wins.
        String[] keyvaluepair = Util.matchLogicKeyName(keyname);

        if (!TextUtils.isEmpty(defaultValue)) {
            String temp = WaterMarkDictionary.getInstance().getSingleLogicData(keyvaluepair[0]);
            if (temp == null) {
                WaterMarkDictionary.getInstance().updateLogicData(keyvaluepair[0], defaultValue);
            }
        }

        // data source
        JSONArray dataSources = imageChild.optJSONArray("datasource");
        if (dataSources != null) {
            JSONObject jo;
            ArrayList<WaterMarkSceneItem> sceneItemList = new ArrayList<>();
            for (int i = 0; i < dataSources.length(); i++) {
                jo = dataSources.optJSONObject(i);

                String id = jo.optString("id");
                String image = jo.optString("image");
                String text = jo.optString("text");
                String rangeHour = jo.optString("rangeHour");
                String rangeWeek = jo.optString("rangeWeek");
                String rangeMonth = jo.optString("rangeMonth");
                String shareTopic = jo.optString("shareTopic", null);
                String onlineUrl = jo.optString("onlineURL", null);
                String background = jo.optString("background");

                // A scene's share topic becomes the watermark's only for the scene whose id equals
                // defaultid.
                if(!TextUtils.isEmpty(shareTopic) && !TextUtils.isEmpty(id) && id.equals(defaultValue)) {
                    data.setShareTopicByScene(shareTopic);
                }

                Logger.d(TAG, "parseImage, datasource, scene_id = " + id + " ,scene_text = " + text + " ,scene_image = " + image + ", shareTopic = " + shareTopic + ", onlineUrl = " + onlineUrl);

                WaterMarkSceneItem item = new WaterMarkSceneItem();
                item.setSid(sid);
                item.setSceneId(id);
                item.setSceneName(text);
                item.setPicPath(image);
                item.setShareTopic(shareTopic);
                item.setOnlineUrl(onlineUrl);
                item.setBgPath(background);

                // Hour, week and month ranges are comma lists split into string arrays.
                if (!TextUtils.isEmpty(rangeHour)) {
                    item.setRangeHour(rangeHour.split(","));
                    Logger.d(TAG, "parseImage, datasource, rangeHour = " + rangeHour + ", splited = " + item.getRangeHour());
                }

                if (!TextUtils.isEmpty(rangeWeek)) {
                    item.setRangeWeek(rangeWeek.split(","));
                    Logger.d(TAG, "parseImage, datasource, rangeWeek = " + rangeWeek + ", splited = " + item.getRangeWeek());
                }

                if (!TextUtils.isEmpty(rangeMonth)) {
                    item.setRangeMonth(rangeMonth.split(","));
                    Logger.d(TAG, "parseImage, datasource, rangeMonth = " + rangeMonth + ", splited = " + item.getRangeMonth());
                }

                sceneItemList.add(item);
            }

            // All scenes of this entry are handed to the data manager in one list.
            DataManager.getInstance().addMemWaterMarkScene(sceneItemList);
        }

        // The frame and outsets are parsed after the scene data, so they apply to the element, or
        // to the logic case, whatever the scenes contain.
        JSONObject child = imageChild.optJSONObject("frame");
        if (child != null) {
            parseFrameElement(defaultAttributes, child);
        }

        child = imageChild.optJSONObject("buttonoutset");
        if (child != null) {
            String buttonOutsetTopStr = child.optString("top");
            String buttonOutsetBottomStr = child.optString("bottom");
            String buttonOutsetLeftStr = child.optString("left");
            String buttonOutsetRightStr = child.optString("right");
            if (!TextUtils.isEmpty(buttonOutsetLeftStr)) {
                try {
                    defaultAttributes.put(13,
                            (int)(Integer.parseInt(buttonOutsetLeftStr) * dpEdge));
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "parseImage buttonOutsetTopStr parse error.", e);
                }

            }
            if (!TextUtils.isEmpty(buttonOutsetRightStr)) {
                try {
                    defaultAttributes.put(14,
                            (int)(Integer.parseInt(buttonOutsetRightStr) * dpEdge));
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "parseImage buttonOutsetRightStr parse error.", e);
                }
            }
            if (!TextUtils.isEmpty(buttonOutsetTopStr)) {
                try {
                    defaultAttributes.put(11,
                            (int)(Integer.parseInt(buttonOutsetTopStr) * dpEdge));
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "parseImage buttonOutsetTopStr parse error.", e);
                }
            }
            if (!TextUtils.isEmpty(buttonOutsetBottomStr)) {
                try {
                    defaultAttributes.put(12,
                            (int)(Integer.parseInt(buttonOutsetBottomStr) * dpEdge));
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "parseImage buttonOutsetBottomStr parse error.", e);
                }
            }
        }
        parseOnlineUrlAndReq(imageChild, defaultAttributes);
    }

    /**
     * Acts only for the dynamicFaceExpression update type: sets the dynamic image parameters' key
     * and default id and registers each datasource item as a scene. A position and size are kept
     * only when all four of x, y, width and height parse as ints.
     */
    private void parseImageArrayElement(JSONObject imageArrayRootnode, String sid, WaterMarkDomData data) {
        JSONObject jo;
        String currentUpdateType = WatermarkDataManager.getInstance().getWatermarkUpdateType(sid);

        if("dynamicFaceExpression".equals(currentUpdateType)) {
            String keyname = imageArrayRootnode.optString("keyname");
            if(!TextUtils.isEmpty(keyname)) {
                data.dynamicImageParm.setKeyName(keyname);
            }
            String defaultid = imageArrayRootnode.optString("defaultid");
            if (!TextUtils.isEmpty(defaultid)) {
                data.dynamicImageParm.setDefaultId(defaultid);
            }
            JSONArray dataSources = imageArrayRootnode.optJSONArray("datasource");
            if(dataSources != null && dataSources.length() > 0) {
                ArrayList<WaterMarkSceneItem> sceneItemList = new ArrayList<>();
                for(int i = 0; i < dataSources.length(); ++i) {
                    jo = dataSources.optJSONObject(i);
                    WaterMarkSceneItem item = new WaterMarkSceneItem();
                    item.setSid(sid);

                    String id = jo.optString("id");
                    Logger.d(TAG, "[parseImageArrayElement] wjy0924 i=" + i + ",id=" + id);
                    item.setSceneId(id);

                    String text = jo.optString("text");
                    item.setSceneName(text);

                    String image = jo.optString("image");
                    item.setPicPath(image);

                    String x = jo.optString("x");
                    String y = jo.optString("y");
                    String width = jo.optString("width");
                    String height = jo.optString("height");
                    if(!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y) && !TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                        try {
                            int x_int = Integer.parseInt(x);
                            int y_int = Integer.parseInt(y);
                            int width_int = Integer.parseInt(width);
                            int height_int = Integer.parseInt(height);
                            item.setPositionAndSize(x_int, y_int, width_int, height_int);
                        } catch (Exception e) {
                            Logger.e(TAG, "parseImageArray position/size parse error.", e);
                        }
                    }
                    String onlineUrl = jo.optString("onlineURL");
                    item.setOnlineUrl(onlineUrl);

                    Logger.d(TAG, "parseImageArray, datasource, id=" + id + " ,text=" + text + " ,image=" + image
                            + ", (x,y,width,height)=(" + x + "," + y + "," + width + "," + height
                            + "), onlineUrl=" + onlineUrl);
                    sceneItemList.add(item);
                }

                DataManager.getInstance().addMemWaterMarkScene(sceneItemList);
            }
        }
    }

    /**
     * Stores onlineURL under 15, and onlineRequest.parameter, given as one string or as an array,
     * as an Object array under 16; an empty request with no parameter stores nothing.
     */
    private void parseOnlineUrlAndReq(JSONObject json, SparseArrayCompat2<Object> defaultAttributes) {
        String onlineURL = json.optString("onlineURL");
        if(!TextUtils.isEmpty(onlineURL)) {
            Logger.d(TAG, "parseOnlineUrlAndReq(), onlineURL = " + onlineURL);
            defaultAttributes.put(15, onlineURL);
        }
        JSONObject onlineReqJson = json.optJSONObject("onlineRequest");
        if(onlineReqJson != null) {
            List<String> paramValuelist = new ArrayList<String>();
            Object parameter = onlineReqJson.opt("parameter");
            Logger.d(TAG, "parseOnlineUrlAndReq(), parameter = " + parameter);
            if(parameter != null) {
                if(parameter instanceof String) {
                    Logger.d(TAG, "parseOnlineUrlAndReq(), params only one, param = " + parameter);
                    paramValuelist.add((String)parameter);
                } else if(parameter instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) parameter;
                    Logger.d(TAG, "parseOnlineUrlAndReq(), params has more than one, param = " + jsonArray);
                    for(int i = 0; i < jsonArray.length(); ++i) {
                        Logger.d(TAG, "parseOnlineUrlAndReq(), params index = " + i + ", param = " + jsonArray.optString(i));
                        paramValuelist.add(jsonArray.optString(i));
                    }
                }
                defaultAttributes.put(16, paramValuelist.toArray());
            }
        }

    }

    /**
     * Paints a laid-out watermark onto a canvas at photo resolution. The factor is canvas width
     * over viewport width: a 1080 px wide photo with a 720 px viewport gives 1.5, so an element
     * with margin 40, padding 4 and a root margin of 10 lands at x 81. Every child of the root
     * must be a DynamicFullScreenView or a PowerImageView, or the cast throws.
     */
    public void drawViewImageToCanvas(Canvas canvas, Paint paint,
                                      final ViewGroup baseview, boolean isFaceType) {

        PowerImageView pv = null;
        Drawable drawable = null;
        int waterFramebase_x = 0;
        int waterFramebase_y = 0;
        int waterFramebase_w = 0;
        int waterFramebase_h = 0;

        int param1 = canvas.getWidth();
        float param2 = (float) param1 / (float) Camera_viewport_w;
        float param = param2;
        ImageView logo_temp = null;
        // The face logo, when present, is child 0 and is drawn first, so the elements paint over
        // it.
        if (isFaceType && baseview.getChildCount() > 1) {
            logo_temp = (ImageView) baseview.getChildAt(0);
            drawFaceLogoView(canvas, logo_temp, param);
        }

        // The root layout must be the last child of the base view.
        WMRelativeLayout wr = (WMRelativeLayout) baseview.getChildAt(baseview.getChildCount() - 1);
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) wr.getLayoutParams();
        RelativeLayout.LayoutParams rl;
        int paddingleft;
        int paddingright;
        int paddingtop;
        int paddingbottom;
        for (int i = 0; i < wr.getChildCount(); ++i) {
            Bitmap imagepic = null;
            View waterFramebase = wr.getChildAt(i);
            rl = (RelativeLayout.LayoutParams)waterFramebase.getLayoutParams();
            paddingleft = waterFramebase.getPaddingLeft();
            paddingright = waterFramebase.getPaddingRight();
            paddingtop = waterFramebase.getPaddingTop();
            paddingbottom = waterFramebase.getPaddingBottom();
            Log.d(TAG, "drawViewImageToCanvas in 1 paddingleft = " + paddingleft);
            Log.d(TAG, "drawViewImageToCanvas in 1 paddingright = " + paddingright);
            Log.d(TAG, "drawViewImageToCanvas in 1 paddingtop = " + paddingtop);
            Log.d(TAG, "drawViewImageToCanvas in 1 paddingbottom = " + paddingbottom);
            // Position adds the child's margin and padding to the root's margin and size subtracts
            // the padding; all are scaled and truncated.
            waterFramebase_x = (int) ((rl.leftMargin + paddingleft + rlParams.leftMargin) * param);
            waterFramebase_y = (int) ((rl.topMargin + paddingtop + rlParams.topMargin) * param);
            waterFramebase_w = (int) ((rl.width - paddingleft - paddingright) * param);
            waterFramebase_h = (int) ((rl.height - paddingtop - paddingbottom) * param);

            Log.d(TAG, "drawViewImageToCanvas in 1 waterFramebase_x = " + waterFramebase_x);
            Log.d(TAG, "drawViewImageToCanvas in 1 waterFramebase_y = " + waterFramebase_y);
            Log.d(TAG, "drawViewImageToCanvas in 1 waterFramebase_w = " + waterFramebase_w);
            Log.d(TAG, "drawViewImageToCanvas in 1 waterFramebase_h = " + waterFramebase_h);
            // A full-screen dynamic view contributes its bitmap only when visible; it is never
            // skipped like an image view without drawables.
            if (waterFramebase instanceof DynamicFullScreenView) {
                if(waterFramebase.getVisibility() == View.VISIBLE) {
                    imagepic = ((DynamicFullScreenView)waterFramebase).getBitmap();
                }
            } else {
                pv = (PowerImageView) waterFramebase;
                // The nine-patch drawable, when present, takes precedence over the plain one; a
                // view with neither is skipped.
                drawable = pv.bm9;
                if (drawable == null) {
                    drawable = pv.bm;
                }

                if (drawable != null) {
                    if (waterFramebase.getVisibility() == View.VISIBLE) {
                        if (drawable instanceof BitmapDrawable) {
                            imagepic = ((BitmapDrawable) drawable).getBitmap();
                        } else if (drawable instanceof NinePatchDrawable) {
                            // Nine-patches are drawn straight into the target rectangle; their
                            // bounds are saved and restored afterwards so the on-screen view keeps
                            // its own.
                            Rect oldBounds = drawable.copyBounds();
                            drawable.setBounds(waterFramebase_x, waterFramebase_y,
                                    waterFramebase_x + waterFramebase_w,
                                    waterFramebase_y + waterFramebase_h);
                            drawable.draw(canvas);
                            drawable.setBounds(oldBounds);
                        }
                    }
                } else {
                    continue;
                }
            }
            // Bitmaps are scaled to the target size before drawing; an out-of-memory error skips
            // only this element.
            if (imagepic != null && waterFramebase_w > 0 && waterFramebase_h > 0) {
                try {
                    Bitmap dstbmp = Bitmap.createScaledBitmap(imagepic, waterFramebase_w, waterFramebase_h, true);
                    canvas.drawBitmap(dstbmp, waterFramebase_x, waterFramebase_y, null);
                } catch (OutOfMemoryError err) {
                    err.printStackTrace();
                }
            }
        }
    }

    /**
     * Scales the logo's margins and size by the same factor and draws its bitmap; the logo must
     * hold a BitmapDrawable or the cast throws.
     */
    private void drawFaceLogoView(Canvas canvas, ImageView face_logo, float param) {
        int waterFramebase_x;
        int waterFramebase_y;
        int waterFramebase_w;
        int waterFramebase_h;
        Bitmap imagepic;
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)face_logo.getLayoutParams();
        waterFramebase_x = (int) (rl.leftMargin * param);
        waterFramebase_y = (int) (rl.topMargin * param);
        waterFramebase_w = (int) (rl.width * param);
        waterFramebase_h = (int) (rl.height * param);

        imagepic = ((BitmapDrawable)face_logo.getDrawable()).getBitmap();

        if (imagepic != null && waterFramebase_w > 0 && waterFramebase_h > 0) {
            try {
                Bitmap dstbmp = Bitmap.createScaledBitmap(imagepic, waterFramebase_w, waterFramebase_h, true);
                canvas.drawBitmap(dstbmp, waterFramebase_x, waterFramebase_y, null);
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh view tree for the current watermark without using the cache, parses its file
     * on the calling thread, lays it out for shotOrient, adds the face logo for the beauty
     * template and draws everything onto the canvas. Any exception is logged and ends the drawing
     * without being thrown.
     */
    public void parseFile(Canvas canvas, Paint paint, final int shotOrient) {

        Log.d(TAG, "parseFile in");

        String sid;
        try {
            sid = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
        } catch (Exception e) {
            Logger.d(TAG, "parseFile to canvas error 2." + e);
            e.printStackTrace();
            Logger.d(TAG, "parseFile to canvas end");
            return;
        }

        try {
            int pos = WatermarkDataManager.getInstance().getCurrentWatermarkIndex();
            String xmlfilepath = WatermarkDataManager.getInstance().getWatermarkResPath(pos);
            Log.d(TAG, "parseFile to canvas xmlfilepath = " + xmlfilepath);
            if (xmlfilepath == null) {
                return;
            }
            RelativeLayout mWatermarkBaseLayout = new RelativeLayout(mActivity);
            RelativeLayout.LayoutParams base = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mWatermarkBaseLayout.setLayoutParams(base);

            WMRelativeLayout mWatermarkRootLayout = new WMRelativeLayout(mActivity, sid);
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mWatermarkRootLayout.setLayoutParams(rlParams);
            mWatermarkRootLayout.setTag(sid);
            WaterMarkDomData data = new WaterMarkDomData();
            data.sid = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
            data.rootLayout = mWatermarkRootLayout;
            String xmlfilename = WatermarkDataManager.getInstance().getWatermarkMainFilename(pos);
            Logger.d(TAG, "no cache exist, parse file:" + xmlfilename);
            // data.rootView is not set here; only the root layout is needed to draw.
            FrameElement root = parseFile(xmlfilepath, xmlfilename, data, pos);

            root.mergeLogic();

            Logger.d("scaleError", "wjy0924 [parseFile] mReadPorOrLanParam=" + mReadPorOrLanParam + ",mOrientationStatus=" + mOrientationStatus
            + ",mShotOrientateion=" + mShotOrientateion);
            // The elements are placed for shotOrient, while the face logo below is placed with the
            // live orientation.
            mWatermarkRootLayout.updateLayoutParams(shotOrient, mReadPorOrLanParam, mShotOrientateion);
            root.refreshContent();
            root.layout(mWatermarkRootLayout, shotOrient,
                    mReadPorOrLanParam, mShotOrientateion, mActivity);
            // The root goes in at index 0, and the logo added afterwards at index 0 pushes it to
            // the last position, where drawViewImageToCanvas reads it.
            mWatermarkBaseLayout.addView(mWatermarkRootLayout, 0);
            String tid = DataManager.getInstance().getTidBySid(sid);
            boolean isFaceType = false;
            if ("beauty".equals(tid)) {
                isFaceType = true;
            }
            Log.d("Face Logo", "index!");
            if ("beauty".equals(tid)) {
                attachFaceLogo(mWatermarkBaseLayout, mOrientationStatus, mReadPorOrLanParam, mShotOrientateion);
            }

            drawViewImageToCanvas(canvas, paint, mWatermarkBaseLayout, isFaceType);
        } catch (Exception e) {
            Logger.e(TAG, "parseFile to canvas error 1.", e);
            return;
        }

        Logger.d(TAG, "parseFile to canvas end");

    }

    /**
     * key may be one name or an array of names; each name gets the same cases and default block
     * parsed under it.
     */
    private void parseLogic(JSONObject logicrootnode, WaterMarkDomData data) {
        Logger.d(TAG, "parseLogic in");
        if (logicrootnode == null) {
            return;
        }
        String logicKeyName = null;
        Object node = logicrootnode.opt("key");
        if (node instanceof String) {
            logicKeyName = (String)node;
            parseLogicKey(logicKeyName, logicrootnode, data);
        } else if (node instanceof JSONArray) {
            JSONArray keyArray = (JSONArray)node;
            for (int i = 0; i < keyArray.length(); i++) {
                logicKeyName = keyArray.optString(i);
                parseLogicKey(logicKeyName,logicrootnode,data);
            }
        }
    }

    /**
     * Each case is parsed under its value, and a default block under LOGIC_CASE_VALUE_DEFAULT, so
     * several cases for one logic key are kept apart.
     */
    private void parseLogicKey(String logicKeyName,JSONObject logicrootnode,WaterMarkDomData data){
        JSONArray jsonArrayFromNode = null;
        JSONObject caseJs = null;
        String caseValue = null;
        Object node = logicrootnode.opt("case");
        if (node != null) {
            if (node instanceof JSONObject) {
                caseJs = (JSONObject) node;
                caseValue = caseJs.optString("value");
                new HashMap<>();
                parseLogicNode(caseJs, logicKeyName, data, caseValue);
            } else if (node instanceof JSONArray) {
                jsonArrayFromNode = (JSONArray) node;
                for (int i_temp = 0; i_temp < jsonArrayFromNode.length(); i_temp++) {
                    caseJs = jsonArrayFromNode.optJSONObject(i_temp);
                    caseValue = caseJs.optString("value");
                    new HashMap<>();
                    parseLogicNode(caseJs, logicKeyName, data, caseValue);
                }
            }
        }

        JSONObject defaultObj = logicrootnode.optJSONObject("default");
        if (defaultObj != null) {
            new HashMap<>();
            parseLogicNode(defaultObj, logicKeyName, data, LOGIC_CASE_VALUE_DEFAULT);
        }
    }

    /**
     * Each key in a case block names an element, with keyname standing for the logic key itself.
     * The element's recorded type picks text or image parsing, which adds onto any attributes
     * already stored for the same logic key, case and element, so repeated blocks merge.
     */
    private void parseLogicNode(JSONObject rootNode, String logicKeyName, WaterMarkDomData data, String caseValue) {
        if(rootNode.length() == 0) {
            return;
        }
        Iterator<String> iterator = rootNode.keys();
        String objKey = null;
        JSONObject objValue = null;
        while(iterator.hasNext()) {
            objKey = iterator.next();
            objValue = rootNode.optJSONObject(objKey);
            if("keyname".equals(objKey)) {
                objKey = logicKeyName;
            }
            SparseArrayCompat2<Object> defaultAttributes;
            switch (data.rootElement.getKeyType(objKey)) {
                case KEY_TYPE_IMAGE:
                    defaultAttributes = data.rootElement.getLogicAttribute(logicKeyName, caseValue, objKey);
                    if(defaultAttributes == null) {
                        defaultAttributes = new SparseArrayCompat2<Object>();
                    }
                    parseImageElement(null, defaultAttributes,objValue, data.sid, data, logicKeyName);
                    data.rootElement.addLogicAttribute(logicKeyName, caseValue, objKey, defaultAttributes);
                    Logger.d(TAG, "parseLogicNode, parse logic key type is image, defaultAttribute = " + defaultAttributes);
                    break;
                case KEY_TYPE_TEXT:
                    defaultAttributes = data.rootElement.getLogicAttribute(logicKeyName, caseValue, objKey);
                    if(defaultAttributes == null) {
                        defaultAttributes = new SparseArrayCompat2<Object>();
                    }
                    parseTextElement(null, defaultAttributes,null,objValue, data.sid, data, logicKeyName);
                    data.rootElement.addLogicAttribute(logicKeyName, caseValue, objKey, defaultAttributes);
                    Logger.d(TAG, "parseLogicNode, parse logic key type is text, defaultAttribute = " + defaultAttributes);
                    break;
            }
            Logger.d(TAG, "parseLogicNode, add logic node, logicKeyName = " + logicKeyName + ", caseValue = " + caseValue + ", keyInCase = " + objKey + ", valueInCase = " + objValue);
        }
    }

    /**
     * Tracks drag state, keeps the data manager's current index in step with the pager and
     * notifies the activity handler.
     */
    class GuidePageChangeListener implements ZebraViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // State 1 sets the flag and state 0 clears it; any other state leaves it as it was.
            if (arg0 == 1) {
                isScrolling = true;
            } else if (arg0 == 0) {
                isScrolling = false;
            }

            Logger.d(TAG, "GuidePageChangeListener onPageScrollStateChanged arg0=" + arg0);
            // Every scroll state change posts 10020 to the activity handler.
            mActivityHandler.sendEmptyMessage(10020);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Logger.d(TAG, "GuidePageChangeListener onPageScrolled arg0=" + arg0
                    + ";arg1=" + arg1 + ";arg2=" + arg2);
            // At the first or last page with zero offset the flag is cleared even when no state-0
            // event arrives.
            if ((arg0 == (mViewPager.getAdapter().getCount() - 1) || arg0 == 0)
                    && arg1 == 0 && isScrolling) {
                Logger.d(TAG, "GuidePageChangeListener onPageScrolled set isScrolling to false");
                isScrolling = false;
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            Logger.d(TAG, "GuidePageChangeListener onPageSelected arg0=" + arg0);
            WatermarkDataManager.getInstance().moveTo(arg0);
            // The old sid is read with the previous index before that index is updated; after
            // initFlipPoint the index is -1.
            String oldSid = WatermarkDataManager.getInstance().getCurrentWatermarkSidAtIndex(mPreviousPageIndex);
            String newSid = WatermarkDataManager.getInstance().getCurrentWatermarkSidAtIndex(arg0);
            if (mPreviousPageIndex != arg0) {
                mPreviousPageIndex = arg0;
            }
            if (mActivityHandler != null) {
                // 10014 carries the newly selected position in arg1.
                Message msg = mActivityHandler.obtainMessage(10014);
                msg.arg1 = arg0;
                msg.sendToTarget();
            }
            // Requests the clickable-element highlight for both the old and the new page.
            startClickableInstruction(oldSid, newSid);
            DataReport.getInstance().report(ReportInfo.create(4, 9));
        }
    }

    /**
     * The page count comes from the data manager, and every page view is produced by
     * getWatermarkViewAtIndex.
     */
    public class WatermarkPageAdapter extends ZebraPagerAdapter {

        public void setData(List<WatermarkItem> watermarkItems) {
        }

        @Override
        public int getCount() {
            return WatermarkDataManager.getInstance().getWatermarkCount();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return -2;
        }
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            // Only the page's view is removed from the pager; its DOM data stays cached for the
            // next instantiateItem.
            Logger.d(TAG, "WatermarkPageAdapter destroyItem arg1 = " + arg1);
            ((ZebraViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public Object instantiateItem(View arg0, int pos) {
            Logger.d(TAG, "WatermarkPageAdapter instantiateItem, position:" + pos);
            if (arg0 == null) {
                Logger.d(TAG, "WatermarkPageAdapter got container null!");
                return null;
            }
            RelativeLayout view;
            String sid = WatermarkDataManager.getInstance().getCurrentWatermarkSidAtIndex(pos);
            Logger.d(TAG, "WatermarkPageAdapter instantiateItem sid=" + sid + "|arg1:" + pos);
            view = getWatermarkViewAtIndex(pos);
            // The cached base view may still be attached to an older parent, so it is detached
            // before being added; a null view is returned as is.
            if (view != null) {
                if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup)view.getParent()).removeView(view);
                }
                ((ZebraViewPager) arg0).addView(view);
            } else {
                Logger.d(TAG, "WatermarkPageAdapter instantiateItem view == null");
            }
            return view;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0)
        {
        }

        @Override
        public void finishUpdate(View arg0) {
            // Each completed update restarts the current watermark's animation.
            WatermarkAnimManager.getInstance(mActivity).startCurrentAnimator();
        }
    }

    public ZebraViewPager getViewPager() {
        return mViewPager;
    }



    public void resetWatermarkPageData(List<WatermarkItem> watermarkItems) {
        mPageAdapter.setData(watermarkItems);
    }

    /**
     * Acts only when the given parent is empty, moving the indicator and the pager into it from
     * wherever they are; a view already in that parent stays. Exceptions are logged.
     */
    public void fixParent(ViewGroup parent) {
        try {
            if(parent != null && parent.getChildCount() == 0) {
                if (mPageIndicator != null && mPageIndicator.getParent() != null && mPageIndicator.getParent() instanceof ViewGroup) {
                    ViewGroup vgParent = ((ViewGroup)mPageIndicator.getParent());
                    if(!vgParent.equals(parent)) {
                        vgParent.removeView(mPageIndicator);
                        parent.addView(mPageIndicator);
                    }
                }
                if (mViewPager!= null && mViewPager.getParent() != null && mViewPager.getParent() instanceof ViewGroup ) {
                    ViewGroup vgParent = ((ViewGroup)mViewPager.getParent());
                    Logger.d(TAG, "fixParent-setBaseViewAndHandler vgParent= " + vgParent + ", mViewPager= " + mViewPager);
                    if(!vgParent.equals(parent)) {
                        vgParent.removeView(mViewPager);
                        parent.addView(mViewPager);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores positions outside 0 to count − 1, and posts the change to the UI thread so it can be
     * called from any thread.
     */
    public void movePageToPos(final int pos) {
        if (mViewPager != null && pos >= 0 && pos < mViewPager.getAdapter().getCount() && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(pos);
                }
            });
        }
    }

    /**
     * Only views tagged with a WatermarkViewTag react to a click.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        Logger.d(TAG, "onClick v = " + view + ", tag = " + tag);
        if (tag != null && tag instanceof WatermarkViewTag) {
            checkWmViewTag((WatermarkViewTag) tag);
        }
    }

    /**
     * Maps the tag's click type to an activity handler message; several types require a text tag
     * and send it as msg.obj, others send an empty message. Types for editable elements also
     * report the click while the animation runs. The current animation is stopped after any click
     * type, known or not.
     */
    public void checkWmViewTag(WatermarkViewTag tag) {
        if (tag != null) {
            Message msg;
            switch (tag.clickType) {
                case 1:
                case 3:
                case 5:
                case 13:
                case 15:
                case 17:
                    if (tag instanceof WatermarkTextViewTag) {
                        msg = mActivityHandler.obtainMessage(10007);
                        msg.obj = tag;
                        msg.sendToTarget();
                    }
                    uploadMoveClick();
                    break;
                case 2:
                    mActivityHandler.sendEmptyMessage(10009);
                    break;
                case 4:
                    if (tag instanceof WatermarkTextViewTag) {
                        msg = mActivityHandler.obtainMessage(10011);
                        msg.obj = tag;
                        msg.sendToTarget();
                    }
                    uploadMoveClick();
                    break;
                case 6:
                    mActivityHandler.sendEmptyMessage(10024);
                    break;
                case 7:
                    mActivityHandler.sendEmptyMessage(10025);
                    break;
                case 8:
                case 9:
                case 14:
                    // Type 14 sends 10035, and types 8 and 9 send 10010.
                    msg = mActivityHandler.obtainMessage(tag.clickType == 14 ? 10035 : 10010);
                    msg.obj = tag;
                    msg.sendToTarget();
                    uploadMoveClick();
                    break;
                case 10:
                    msg = mActivityHandler.obtainMessage(10008);
                    msg.obj = tag;
                    // For one specific sid a Bundle is attached, holding fontName only when a
                    // non-empty font is stored.
                    if (WatermarkDataManager.getInstance().getCurrentWatermarkSid().equals("moodNote")) {
                        Bundle bundle = new Bundle();
                        if (fontNameForStampShortText != null && !TextUtils.isEmpty(fontNameForStampShortText)) {
                            bundle.putString("fontName", fontNameForStampShortText);
                        }
                        msg.setData(bundle);
                    }
                    msg.sendToTarget();
                    uploadMoveClick();
                    break;
                case 11:
                    if (tag instanceof WatermarkTextViewTag) {
                        msg = mActivityHandler.obtainMessage(10026);
                        msg.obj = tag;
                        msg.sendToTarget();
                    }
                    break;
                case 12:
                    if (tag instanceof WatermarkTextViewTag) {
                        msg = mActivityHandler.obtainMessage(10029);
                        msg.obj = tag;
                        msg.sendToTarget();
                    }
                    break;
                case 16:
                    if (tag instanceof WatermarkTextViewTag) {
                        msg = mActivityHandler.obtainMessage(10019);
                        msg.obj = tag;
                        msg.sendToTarget();
                    }
                    uploadMoveClick();
                    break;
                case 18:
                    mActivityHandler.sendEmptyMessage(10043);
                    uploadMoveClick();
                    break;
                case 19:
                    if (tag instanceof WatermarkTextViewTag) {
                        msg = mActivityHandler.obtainMessage(10044);
                        msg.obj = tag;
                        msg.sendToTarget();
                    }
                    break;
                case 20:
                    mActivityHandler.sendEmptyMessage(10047);
                    break;
                case 21:
                    mActivityHandler.sendEmptyMessage(10048);
                    break;
                case 22:
                    mActivityHandler.sendEmptyMessage(10049);
                    break;
            }
            WatermarkAnimManager.getInstance(mActivity).stopCurrentAnimator();
        }
    }

    /**
     * Reports a click only while the current watermark's animator set exists and is running; any
     * exception is swallowed so reporting never interrupts the click.
     */
    private void uploadMoveClick() {
        try {
            HashMap<String, AnimatorSet> mAnimators = WatermarkAnimManager.getInstance(mActivity).mAnimators;
            String wmid = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
            if (mAnimators == null || mAnimators.get(wmid) == null || !mAnimators.get(wmid).isRunning()) {
                return;
            }
            Log.d("uploadMove", "uploadMove");
            ReportInfo info = ReportInfo.create(4, 1000);
            info.setWmid(wmid);
            DataReport.getInstance().report(info);
        } catch (Exception e) {

        }
    }

    public void startClickableInstruction(String oldSid, String newSid) {
        if (mActivityHandler != null) {
            // Pending 80012 messages are cleared first, then two immediate ones with arg1 5 are
            // sent for the old and the new sid, and one with arg1 -2 for the new sid after 500 ms.
            mActivityHandler.removeMessages(80012);
            Message ALPHA_MSG = mActivityHandler.obtainMessage(80012);
            ALPHA_MSG.arg1 = 5;
            ALPHA_MSG.obj = oldSid;
            mActivityHandler.sendMessage(ALPHA_MSG);
            ALPHA_MSG = mActivityHandler.obtainMessage(80012);
            ALPHA_MSG.arg1 = 5;
            ALPHA_MSG.obj = newSid;
            mActivityHandler.sendMessage(ALPHA_MSG);
            ALPHA_MSG = mActivityHandler.obtainMessage(80012);
            ALPHA_MSG.arg1 = -2;
            ALPHA_MSG.obj = newSid;
            mActivityHandler.sendMessageDelayed(ALPHA_MSG, 500);
        }
    }

    /**
     * Does nothing for a sid without cached DOM data; otherwise sets the shared indicator's focus
     * alpha and asks that watermark's root layout to redraw its focus marks.
     */
    public void redrawClickableInstruction(String sid, int alpha) {

        WaterMarkDomData tempWaterMarkDomData = CacheManager
                .getInstance().getWatermarkCache()
                .getWatermarkDomFromCache(sid);

        if (tempWaterMarkDomData != null) {

            WatermarkShow.getInstance().mClickableIndicator.setDrawFocusAlpha(alpha);
            tempWaterMarkDomData.rootLayout.ShowWmFocus();
        }
    }
}
