/*
 * Shows a horizontally scrolling row of filter icons, one RotateImageView per filter that
 * ImageFilterManager reports, each bitmap composed with the filter's name by IconUtils.
 * onFinishInflate finds the buttonContainer layout and fills it through freshChildViews, which
 * needs the filter count that only the two-argument constructor gathers; with the one-argument
 * constructor the count stays 0 and no icons are added. A tap passes the icon view to the
 * ItemSelectListener 240 ms later, and setFocusId redraws the old and new selected icons by child
 * index. setVisibility starts a slide that onDraw plays frame by frame by shifting the canvas
 * until the target height is reached.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.tencent.zebra.util.logging.Logger;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.filter.filtertype.ImageFilterManager;
import com.tencent.utils.IconUtils;
import com.tencent.watermark.PixDpUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class WaterMarkScrollerView extends HorizontalScrollView {
    /**
     * Set in onFinishInflate from getDimension, which already returns pixels; mIconTextSizeInPixel
     * holds the rounded value.
     */
    private static float ICON_TEXT_SIZE_DIP;
    private static final int ICON_HEIGHT_DIP = 60;
    /**
     * Child index of the icon drawn as focused; starts at 0, so a first setFocusId(0) goes through
     * the id == 0 branch.
     */
    public int mSelId;
    /**
     * Side of each square icon in pixels, set in freshChildViews; setVisibility uses it for the
     * slide target, so it is 0 until icons are built.
     */
    private int mIconWidth;
    private int mIconTextSizeInPixel;
    private ItemSelectListener mListener;
    private LinearLayout mWMLibSVContainer;
    private Context mContext;
    /**
     * Maps a filter index to its built-in drawable; initDefaultIcon fills indices 0 to 13, and
     * other indices have no entry.
     */
    private HashMap<Integer, Integer> imageScr;
    private int mOrientation = 0;
    /**
     * Stays 0 with the one-argument constructor, which makes freshChildViews and refreshBtnView do
     * nothing.
     */
    private int filterCount = 0;
    private ArrayList<String> filterNameArray = new ArrayList();
    /**
     * Slide state: the current height moves from mStartHeight toward mTargetHeight between the
     * start and end times, all read from the AnimationUtils clock.
     */
    private int mCurrentHeigt;
    private int mStartHeight;
    private int mTargetHeight;
    private long mAnimationStartTime;
    private long mAnimationEndTime;
    /**
     * Pixels per second: onDraw multiplies it by elapsed milliseconds and divides by 1000.
     */
    private static final int ANIMATION_SPEED = 1500;
    /**
     * True for a show slide, false for a hide; onDraw takes the translation direction and whether
     * to finish in GONE from it.
     */
    private boolean mShow;

    public WaterMarkScrollerView(Context context) {
        super(context);
        this.mContext = context;
        this.imageScr = new HashMap();

        this.mSelId = 0;
    }

    public WaterMarkScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.imageScr = new HashMap();

        this.mSelId = 0;
        // The singleton receives the context before its filters are counted and their names
        // copied.
        ImageFilterManager filterManager = ImageFilterManager.instance();
        filterManager.setContent(context);
        this.filterCount = filterManager.getFilterCount();
        for (int i = 0; i < filterCount; i++) {
            filterNameArray.add(filterManager.getFilterName(i));
        }
    }

    /**
     * Builds icons from index 0 to filterCount - 1 in order, so a child's position equals its
     * filter index, which refreshBtnView relies on. It adds to mWMLibSVContainer, so it must run
     * after onFinishInflate has looked the container up.
     */
    public void freshChildViews() {
        if (mWMLibSVContainer != null) {
            mWMLibSVContainer.removeAllViews();
        }

        // refresh contents.
        if (filterCount > 0) {
            for (int index = 0; index < filterCount; index++) {
                RotateImageView rotateImageView = new RotateImageView(getContext());
                rotateImageView.setTag(index);

                String filterName = ImageFilterManager.instance().getFilterName(index);
                Bitmap bitmap = null;
                // Indices without a built-in icon give -1, so a null bitmap is passed to
                // composeIconWithText.
                int resIcon = getDefaultIconRes(index);

                if (resIcon != -1) {
                    bitmap = BitmapFactory.decodeResource(getResources(), resIcon);
                }

                rotateImageView.setImageBitmap(IconUtils.composeIconWithText(mContext, bitmap, filterName, mIconTextSizeInPixel));

                // 60 dp in pixels, widened so six icons without margins span the screen: at
                // density 2.0 that is 120 px, and on a 1080 px screen 6 × 120 = 720 < 1080, so
                // each icon becomes 180 px.
                mIconWidth = PixDpUtil.dip2px(getContext(), ICON_HEIGHT_DIP);

                DisplayMetrics dm = getResources().getDisplayMetrics();

                if (mIconWidth * 6 < dm.widthPixels) {
                    mIconWidth = dm.widthPixels / 6;
                }
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(mIconWidth, mIconWidth);
                int nFilterPaddingLeft = (int) getResources().getDimension(R.dimen.filter_paddingLeft);
                int nFilterPaddingRight = (int) getResources().getDimension(R.dimen.filter_paddingRight);
                int nFilterPaddingBottom = (int) getResources().getDimension(R.dimen.filter_paddingBottom);

                // special processing for first icon
                int nFilterPaddingLeft_firstIcon = (int) getResources().getDimension(R.dimen.filter_paddingLeft_firstIcon);

                // Only the first icon uses its own left margin.
                if ((0 == index)
                        ) {
                    linearParams.setMargins(nFilterPaddingLeft_firstIcon, 0, nFilterPaddingRight, nFilterPaddingBottom);
                } else {
                    linearParams.setMargins(nFilterPaddingLeft, 0, nFilterPaddingRight, nFilterPaddingBottom);
                }
                rotateImageView.setLayoutParams(linearParams);
                rotateImageView.setOnClickListener(new OnClickListener() {
                    public void onClick(final View view) {
                        if (mListener != null) {
                            // The listener is checked at tap time but called 240 ms later through
                            // a Handler created on the thread handling the click.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    mListener.OnClick(view);
                                }
                            }, 240);
                        }
                    }
                });
                mWMLibSVContainer.addView(rotateImageView);
            }
        }
    }

    private int getDefaultIconRes(Integer i) {
        int ret = -1;

        if (imageScr.get(i) != null) {
            ret = imageScr.get(i).intValue();
        }
        return ret;
    }

    private void initDefaultIcon() {
        imageScr.put(0, R.drawable.filter_btn_original);
        imageScr.put(1, R.drawable.filter_btn_traditionallomo);
        imageScr.put(2, R.drawable.filter_btn_enhance);
        imageScr.put(3, R.drawable.filter_btn_newsunshine);
        imageScr.put(4, R.drawable.filter_btn_tv);
        imageScr.put(5, R.drawable.filter_btn_tiltshift);
        imageScr.put(6, R.drawable.filter_btn_hdr);
        imageScr.put(7, R.drawable.filter_btn_bw);
        imageScr.put(8, R.drawable.filter_btn_film);
        imageScr.put(9, R.drawable.filter_btn_crossprocess);
        imageScr.put(10, R.drawable.filter_btn_autumn);
        imageScr.put(11, R.drawable.filter_btn_bubble);
        imageScr.put(12, R.drawable.filter_btn_crayon);
        imageScr.put(13, R.drawable.filter_btn_diana);
    }

    /**
     * Only while a slide runs (current height differs from target) is the height advanced and the
     * canvas shifted; otherwise it draws normally.
     */
    protected void onDraw(Canvas canvas) {
        if (mCurrentHeigt != mTargetHeight) {
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            if (currentTime < mAnimationEndTime) {
                int deltaTime = (int) (currentTime - mAnimationStartTime);
                // Linear in time: 200 ms after start with mStartHeight 0 gives 1500 × 200 / 1000 =
                // 300 px; invalidate requests the next frame.
                mCurrentHeigt = ANIMATION_SPEED * deltaTime / 1000 + mStartHeight;
                invalidate();
            } else {
                // Past the end time the height snaps to the target; a hide then calls
                // super.setVisibility, so the override does not start another slide.
                mCurrentHeigt = mTargetHeight;
                if (!mShow) {
                    super.setVisibility(View.GONE);
                }
            }

            if (mShow) {
                // A show shifts content down by the part not yet revealed, so it rises from the
                // bottom; a hide shifts it down by the height travelled so far.
                canvas.translate(0, getHeight() - mCurrentHeigt);
            } else {
                canvas.translate(0, mCurrentHeigt);
            }
        }
        super.onDraw(canvas);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Text size, icon map and container must be ready before freshChildViews runs at the end;
        // adding 0.5 before truncating rounds, e.g. 13.6 becomes 14.
        ICON_TEXT_SIZE_DIP = getResources().getDimension(R.dimen.imagefilter_fontsize);
        mIconTextSizeInPixel = (int) (ICON_TEXT_SIZE_DIP + 0.5f);
        initDefaultIcon();
        mWMLibSVContainer = ((LinearLayout) findViewById(R.id.buttonContainer));
        mWMLibSVContainer.removeAllViews();
        setOverScrollHide();

        freshChildViews();
    }

    /**
     * Redraws the icon at child index id with a freshly loaded bitmap and the given focus flag,
     * then re-applies the selection drawable and the stored orientation.
     */
    private void refreshBtnView(int id, boolean b) {
        if (filterCount <= 0) {
            return;
        }

        Logger.debug("WaterMarkScrollerView", "refreshBtnView() id= " + id + "; mSelId = " + mSelId);

        RotateImageView mImageButton = (RotateImageView) this.mWMLibSVContainer.getChildAt(id);

        Bitmap bitmap = null;
        if (getDefaultIconRes(id) == -1) { // no built-in icon: load it from the app file named after the id
            FileInputStream fis = null;
            try {
                // Any failure to open or decode is printed and leaves bitmap null; the stream is
                // closed in finally either way.
                fis = getContext().openFileInput(Integer.toString(id));
                bitmap = BitmapFactory.decodeStream(fis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), getDefaultIconRes(id));
        }
        mImageButton.setImageBitmap(IconUtils.composeIconWithText(mContext, bitmap, ImageFilterManager.instance().getFilterName(id), mIconTextSizeInPixel));
        mImageButton.setIsFocus(b);
        mImageButton.setSelectDrawable(mContext.getResources().getDrawable(R.drawable.filter_selected));
        mImageButton.setOrientation(mOrientation, true);
    }

    /**
     * Moving focus clears the old icon before focusing the new one, then records the id; -1
     * changes nothing. The else branch runs only for id 0 while mSelId is already 0, marking icon
     * 0 focused, which the first branch skips.
     */
    public void setFocusId(int id) {
        if ((id != -1) && (id != mSelId)) {
            refreshBtnView(mSelId, false);
            refreshBtnView(id, true);
            mSelId = id;
        } else if (id == 0) {
            refreshBtnView(id, true);
        }
    }

    public void setListener(ItemSelectListener itemSelectListener) {
        this.mListener = itemSelectListener;
    }

    /**
     * Stores the orientation for icons refreshed later and applies it to every current child.
     */
    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
        int count = mWMLibSVContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            RotateImageView mImageButton = (RotateImageView) this.mWMLibSVContainer.getChildAt(i);
            mImageButton.setOrientation(orientation, true);
        }
    }

    /**
     * Looks up setOverScrollMode on the HorizontalScrollView class by reflection and calls it with
     * OVER_SCROLL_NEVER; if that throws, the trace is printed and the mode is left unchanged.
     */
    private void setOverScrollHide() {
        try {
            Class<?> viewClass = Class.forName("android.widget.HorizontalScrollView");
            Method method = viewClass.getDeclaredMethod("setOverScrollMode", Integer.TYPE);
            method.invoke(this, View.OVER_SCROLL_NEVER);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A call with the current visibility returns early, so a running slide is not restarted, except
     * a show that arrives while a hide slide is still running. Any other call restarts the slide
     * from height 0 toward the bottom padding plus one icon width.
     */
    public void setVisibility(int visibility) {
        Log.d("camdev", "-----------visibility: " + visibility);
        if (getVisibility() == visibility
                && (visibility != View.VISIBLE || mShow || mCurrentHeigt == mTargetHeight)) {
            return;
        }
        // A hide clears mShow here, but the view stays visible until onDraw passes the end time
        // and sets GONE.
        if (visibility != View.VISIBLE) {
            mShow = false;
        }

        int filterPaddingBottom = (int) getResources().getDimension(R.dimen.filter_paddingBottom);
        mTargetHeight = filterPaddingBottom + mIconWidth;
        mStartHeight = 0;
        mCurrentHeigt = 0;

        mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
        // Duration is distance over speed: bottom padding 10 px and height 200 px give 210 × 1000
        // / 1500 = 140 ms.
        int distance = Math.abs(filterPaddingBottom + getHeight());
        mAnimationEndTime = mAnimationStartTime
                + distance * 1000 / ANIMATION_SPEED;

        // Only a show changes visibility at once, so the slide can be drawn.
        if (visibility == View.VISIBLE) {
            mShow = true;
            super.setVisibility(visibility);
        }
        invalidate();
    }

    /**
     * The tap handler in freshChildViews calls only the View overload.
     */
    public interface ItemSelectListener {
        public void OnClick(View view);

        public void OnClick(String filtername);
    }
}
