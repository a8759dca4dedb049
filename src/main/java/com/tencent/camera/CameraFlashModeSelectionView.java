/*
 * Shows the current flash mode as a button plus a group holding a middle and a right mode button,
 * and keeps the choice in shared preferences. intial must run after inflation and before any tap.
 * It stores the preference key, the candidate mode names, the camera Parameters, the listener and
 * the preferences. It then builds mFlashModeList from the candidates the camera supports, in
 * candidate order. Tapping the current button moves to the next mode; tapping a middle or right
 * button sets that button's mode directly. Both paths save the mode and notify the listener, and
 * the cycling path also reports the mode to DataReport.
 */
package com.tencent.camera;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera.Parameters;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.android.camera.CameraActivity;
import com.android.camera.CameraPreference;
import com.android.camera.CameraSettings;
import com.android.camera.ComboPreferences;
import com.android.camera.ui.RotateImageView;
import com.tencent.ibg.camera.R;
import com.tencent.zebra.util.report.DataReport;

import java.util.ArrayList;
import java.util.List;

public class CameraFlashModeSelectionView extends RelativeLayout implements View.OnClickListener {

    public final static int CHECK_FLASHLIST_SHOW = 1;
    private String[] strflashModeList;
    public long lastFlashListShowTime = 0;
    RotateImageView mCurrentFlash;
    View mFlashGroup;
    RotateImageView mMidFlash;
    RotateImageView mRightFlash;
    CameraPreference.OnPreferenceChangedListener mOnPreferenceChangedListener;
    ComboPreferences mPreferences;
    Parameters mParameters;
    /**
     * Position of mCurrentFlashMode in mFlashModeList. The cycling path and updateCameraFlashIcon
     * keep it in step with the mode.
     */
    int mCurrentModeIndex;
    String mPreferencesKey;
    String mCurrentFlashMode;
    public static boolean mHasSwitchBtn = true;
    private boolean mIsLand = false;

    Animation mFlashAnimationIn;
    Animation mFlashAnimationOut;

    /**
     * Static, so the last value given to updateFlashBg is shared by every instance. Nothing else
     * reads it.
     */
    private static int morient = 0;

    public CameraFlashModeSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the group in use, then binds the landscape or the portrait middle and right buttons
     * and their group, leaving the group hidden. In landscape the current button is pinned to the
     * parent's top. In portrait the value 0 removes that rule.
     */
    public void adjust4Land(boolean islandscape) {
        mIsLand = islandscape;
        mFlashGroup.setVisibility(View.GONE);
        if (islandscape) {
            mFlashGroup = findViewById(R.id.flash_group_land);
            mMidFlash = (RotateImageView) findViewById(R.id.mid_flash_land);
            mMidFlash.setOnClickListener(this);
            mRightFlash = (RotateImageView) findViewById(R.id.right_flash_land);
            mRightFlash.setOnClickListener(this);
            mFlashGroup.setVisibility(View.GONE);

            LayoutParams lp = (LayoutParams) mCurrentFlash.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mCurrentFlash.setLayoutParams(lp);
        } else {
            mFlashGroup = findViewById(R.id.flash_group);
            mMidFlash = (RotateImageView) findViewById(R.id.mid_flash);
            mMidFlash.setOnClickListener(this);
            mRightFlash = (RotateImageView) findViewById(R.id.right_flash);
            mRightFlash.setOnClickListener(this);
            mFlashGroup.setVisibility(View.GONE);

            LayoutParams lp = (LayoutParams) mCurrentFlash.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            mCurrentFlash.setLayoutParams(lp);
        }

    }

    /**
     * Cycles only when each of the two animations is either not loaded or already started.
     */
    private View.OnClickListener mCurrentFlashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((mFlashAnimationIn == null || mFlashAnimationIn.hasStarted())
                    && (mFlashAnimationOut == null || mFlashAnimationOut.hasStarted())) {
                changedCameraFlashMod();
            }
        }
    };

    /**
     * Rebuilds the usable list from the camera's current supported modes, then moves to the next
     * index and wraps to 0 from the last one. With [auto, on, off], index 2 meets size - 1 = 2 and
     * wraps to auto, while index 0 moves to on. An index left past the end by a shorter rebuilt
     * list also wraps to 0.
     */
    void changedCameraFlashMod() {
        List<String> supportedFlashModes = mParameters.getSupportedFlashModes();
        mFlashModeList.clear();
        if (strflashModeList != null && supportedFlashModes != null) {
            int len = strflashModeList.length;
            for (int idx = 0; idx < len; idx++) {
                if (supportedFlashModes.contains(strflashModeList[idx])) {
                    mFlashModeList.add(new FlashModeEntry(strflashModeList[idx]));
                }
            }
        }
        int size = mFlashModeList.size();
        if (mCurrentModeIndex >= size - 1) {
            mCurrentFlashMode = mFlashModeList.get(0).mode;
            mCurrentModeIndex = 0;
            mCurrentFlash.setImageResource(mFlashModeList.get(0).iconResId);
            mCurrentFlash.setTag(mFlashModeList.get(0));
        } else {
            mCurrentModeIndex += 1;
            mCurrentFlashMode = mFlashModeList.get(mCurrentModeIndex).mode;
            mCurrentFlash.setImageResource(mFlashModeList.get(mCurrentModeIndex).iconResId);
            mCurrentFlash.setTag(mFlashModeList.get(mCurrentModeIndex));
        }
        if (CameraActivity.statusBarHeight > 0) {
        }
        Editor editor = mPreferences.edit();
        editor.putString(mPreferencesKey, mCurrentFlashMode);
        CameraSettings.applyEditor(editor);

        if (mOnPreferenceChangedListener != null) {
            mOnPreferenceChangedListener.onPreferenceChanged();
        }
        updateFlashlightInfo();
    }

    /**
     * If the group is showing, it hides the group and plays the out-animation, whose end callback
     * refreshes the current icon through updateCameraFlashIcon. The animation is loaded once and
     * then reused. The mode is saved and the listener notified whether or not the group was
     * showing.
     */
    void changedCameraFlashMod(String flashMode) {
        if (mFlashGroup.isShown()) {
            mFlashGroup.setVisibility(View.GONE);
            if (mFlashAnimationOut == null) {
                mFlashAnimationOut = AnimationUtils.loadAnimation(getContext(),
                        R.anim.flash_mode_list_out);
                mFlashAnimationOut.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        updateCameraFlashIcon();
                    }
                });
            }
            mFlashGroup.startAnimation(mFlashAnimationOut);
        }
        mCurrentFlashMode = flashMode;
        Editor editor = mPreferences.edit();
        editor.putString(mPreferencesKey, mCurrentFlashMode);
        CameraSettings.applyEditor(editor);
        if (mOnPreferenceChangedListener != null) {
            mOnPreferenceChangedListener.onPreferenceChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public RotateImageView getCurrentFlash() {
        return mCurrentFlash;
    }

    public RotateImageView getMidFlash() {
        return mMidFlash;
    }

    public RotateImageView getRightFlash() {
        return mRightFlash;
    }

    /**
     * Builds the usable list the same way as the cycling path. The current button is shown only
     * when more than one mode is usable; with zero or one mode, it and the group are hidden. The
     * icon and the report are then brought in line with the current mode.
     */
    public void intial(String preferencesKey, String[] flashModeList, Parameters p,
            CameraPreference.OnPreferenceChangedListener onPreferenceChangedListener,
            ComboPreferences preferences) {
        mPreferencesKey = preferencesKey;
        mParameters = p;
        mOnPreferenceChangedListener = onPreferenceChangedListener;
        mPreferences = preferences;
        strflashModeList = flashModeList;

        List<String> supportedFlashModes = mParameters.getSupportedFlashModes();
        mFlashModeList.clear();
        if (strflashModeList != null && supportedFlashModes != null) {
            int len = strflashModeList.length;
            for (int idx = 0; idx < len; idx++) {
                if (supportedFlashModes.contains(strflashModeList[idx])) {
                    mFlashModeList.add(new FlashModeEntry(strflashModeList[idx]));
                }
            }
        }
        if (mFlashModeList.size() > 1) {
            mCurrentFlash.setVisibility(View.VISIBLE);
        } else {
            if (mFlashGroup.isShown()) {
                mFlashGroup.setVisibility(View.GONE);
            }
            mCurrentFlash.setVisibility(View.GONE);
        }
        updateCameraFlashIcon();
        updateFlashlightInfo();
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null && v.getTag() instanceof FlashModeEntry) {
            changedCameraFlashMod(((FlashModeEntry) v.getTag()).mode);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCurrentFlash = (RotateImageView) findViewById(R.id.current_flash);
        mFlashGroup = findViewById(R.id.flash_group);
        mMidFlash = (RotateImageView) findViewById(R.id.mid_flash);
        mMidFlash.setOnClickListener(this);
        mRightFlash = (RotateImageView) findViewById(R.id.right_flash);
        mRightFlash.setOnClickListener(this);
        mCurrentFlash.setOnClickListener(mCurrentFlashClickListener);
    }

    /**
     * Does nothing unless more than one mode is usable. When no mode has been chosen yet, it takes
     * the camera's current flash mode. It hides the group, then sets the index, icon and tag from
     * the first entry whose mode matches. When nothing matches, all three stay as they were.
     */
    public void updateCameraFlashIcon() {
        if (mFlashModeList.size() > 1) {
            if (mCurrentFlashMode == null) {
                mCurrentFlashMode = mParameters.getFlashMode();
            }
            mFlashGroup.setVisibility(View.GONE);
            int length = mFlashModeList.size();
            for (int i = 0; i < length; i++) {
                FlashModeEntry flashModeEntry = mFlashModeList.get(i);
                if (mCurrentFlashMode.equals(flashModeEntry.mode)) {
                    mCurrentModeIndex = i;
                    mCurrentFlash.setImageResource(flashModeEntry.iconResId);

                    if (CameraActivity.statusBarHeight > 0) {
                    }
                    mCurrentFlash.setTag(flashModeEntry);
                    break;
                }
            }
        }
    }

    /**
     * Only stores the orientation; nothing in this view reads it.
     */
    public void updateFlashBg(int orient) {
        morient = orient;
    }

    /**
     * Always rebuilt from scratch, by intial and by the cycling path, from the intersection of the
     * candidate list and the camera's supported modes.
     */
    ArrayList<FlashModeEntry> mFlashModeList = new ArrayList<FlashModeEntry>();

    /**
     * Pairs a mode name with its icon. "torch" uses the same icon as "on". When the status bar
     * height is 0, each mode uses the shadow variant of its icon. Any other mode leaves iconResId
     * at 0.
     */
    static class FlashModeEntry {
        FlashModeEntry(String aMode) {
            mode = aMode;
            if ("auto".equals(aMode)) {
                iconResId = R.drawable.btn_fresh_auto_selector;
                if (CameraActivity.statusBarHeight == 0) {
                    iconResId = R.drawable.btn_fresh_auto_shadow_selector;
                }
            } else if ("on".equals(aMode) || "torch".equals(aMode)) {
                iconResId = R.drawable.btn_fresh_open_selector;
                if (CameraActivity.statusBarHeight == 0) {
                    iconResId = R.drawable.btn_fresh_open_shadow_selector;
                }
            } else if ("off".equals(aMode)) {
                iconResId = R.drawable.btn_fresh_close_selector;
                if (CameraActivity.statusBarHeight == 0) {
                    iconResId = R.drawable.btn_fresh_close_shadow_selector;
                }
            }
        }

        String mode;
        int iconResId;
    }

    /**
     * Reports "1" when the camera lists no flash modes, "0" for auto, "2" for on and "1" for off.
     * It reports "-1" for an empty mode, for any other mode such as torch, and when anything
     * throws.
     */
    private void updateFlashlightInfo() {
        try {
            List<String> supportedFlashModes = mParameters.getSupportedFlashModes();
            if (supportedFlashModes == null || supportedFlashModes.size() == 0) {
                // 不支持闪光灯
                DataReport.getInstance().setFlashlight("1");
            } else {
                if (TextUtils.isEmpty(mCurrentFlashMode)) {
                    // 设置失败
                    DataReport.getInstance().setFlashlight("-1");
                } else {
                    if (mCurrentFlashMode.equals(Parameters.FLASH_MODE_AUTO)) {
                        // 自动
                        DataReport.getInstance().setFlashlight("0");
                    } else if (mCurrentFlashMode.equals(Parameters.FLASH_MODE_ON)) {
                        // 打开
                        DataReport.getInstance().setFlashlight("2");
                    } else if (mCurrentFlashMode.equals(Parameters.FLASH_MODE_OFF)) {
                        // 关闭
                        DataReport.getInstance().setFlashlight("1");
                    } else {
                        // 设置失败
                        DataReport.getInstance().setFlashlight("-1");
                    }
                }
            }
        } catch (Exception e) {
            // 设置失败
            DataReport.getInstance().setFlashlight("-1");
            e.printStackTrace();
        }
    }

    /**
     * Same mode-to-icon mapping as FlashModeEntry.
     */
    static class FlashItem {
        FlashItem(String aMode) {
            this.flashMode = aMode;
            if ("auto".equals(aMode)) {
                this.flashIconId = R.drawable.btn_fresh_auto_selector;
                if (CameraActivity.statusBarHeight == 0) {
                    this.flashIconId = R.drawable.btn_fresh_auto_shadow_selector;
                }
            } else if ("on".equals(aMode) || "torch".equals(aMode)) {
                this.flashIconId = R.drawable.btn_fresh_open_selector;
                if (CameraActivity.statusBarHeight == 0) {
                    this.flashIconId = R.drawable.btn_fresh_open_shadow_selector;
                }
            } else if ("off".equals(aMode)) {
                this.flashIconId = R.drawable.btn_fresh_close_selector;
                if (CameraActivity.statusBarHeight == 0) {
                    this.flashIconId = R.drawable.btn_fresh_close_shadow_selector;
                }
            }
        }

        String flashMode;
        int flashIconId;
    }

}
