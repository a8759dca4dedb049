/*
 * Keeps one shared instance that builds a looping wobble animation for the animatable image views
 * of a watermark layout and plays it at most once per watermark sid. addAnimatorSetAndStart only
 * builds the AnimatorSet and files it under the sid in mAnimators; startAnimator or
 * startCurrentAnimator must be called afterwards to play it. A boolean per sid in private
 * SharedPreferences marks a set as started, and that flag outlives the process. Once it is set,
 * building is skipped and a later start does nothing. Starting one sid ends every other running
 * set.
 */
package com.tencent.ibg.camera.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.watermark.NodeElement;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.foundation.widget.PowerImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WatermarkAnimManager {
    /**
     * Created on first use; the context passed on that first call is the one kept, and later
     * arguments are ignored.
     */
    public static WatermarkAnimManager mInstance = null;

    public HashMap<String, View> map  = null;
    public HashMap<String, AnimatorSet> mAnimators = null;
    public ArrayList<NodeElement> mNodeList = new ArrayList();

    private Context mContext;

    /**
     * Holds one boolean per watermark sid, true once that sid's animation has been started.
     */
    public SharedPreferences mPre;
    private final String SHARE_PREFERENCES_NAME = "animator_pres";

    public static WatermarkAnimManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WatermarkAnimManager(context);
        }

        return mInstance;
    }


    private WatermarkAnimManager(Context context) {
        map = new HashMap<String, View>();
        mAnimators = new HashMap<>();

        mPre = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        mContext = context;
    }

    /**
     * An unknown sid reads as false, so its animation may still be built and started.
     */
    public boolean checkIfAnimatorStarted(String sid) {
        return mPre.getBoolean(sid, false);
    }

    public void setAnimatorStarted(String sid) {
        // commit() writes synchronously, so the flag is stored before this returns.
        mPre.edit().putBoolean(sid, true).commit();
    }

    /**
     * Collects one rotation animator for each PowerImageView child whose mHasAnimator is set and
     * plays them together; the set is only stored here, not started, and a sid already flagged as
     * started is skipped entirely.
     */
    public void addAnimatorSetAndStart(RelativeLayout layout, String sid) {
        if (!checkIfAnimatorStarted(sid)) {
            float surfaceWidth = 320.0f;
            // Scale of the current viewport width against a 320-unit reference width.
            float ratio = WatermarkShow.getInstance().Camera_viewport_w / surfaceWidth;
            AnimatorSet set = new AnimatorSet();
            List<Animator> list = new ArrayList<>();
            Random random = new Random(System.currentTimeMillis());
            for (int i = 0; i < layout.getChildCount(); i++) {
                View view = layout.getChildAt(i);
                if (view instanceof PowerImageView && ((PowerImageView) view).mHasAnimator) {

                    int width = ((PowerImageView) view).getLayoutParams().width;
                    int restWidth = WatermarkShow.getInstance().Camera_viewport_w - width;
                    // Views that leave less than 10 px of the viewport free beside them are not
                    // animated.
                    if (restWidth < 10) {
                        continue;
                    }


                    // Because ratio is viewport_w / 320, this reduces to 2 / 320 = 1/160 whatever
                    // the viewport width is.
                    float endRotation = 2.0f * ratio / WatermarkShow.getInstance().Camera_viewport_w;
                    // The swing margin grows with the view's measured width, e.g. a 160 px wide
                    // view gives 160 / 160 = 1.0.
                    float endValue = 1.0f * endRotation * ((PowerImageView) view).getWidth();

                    float maxRotation;
                    float minRotation;
                    // Above 0.8 the peaks are 4 - endValue, with signs swapped: 1.0 gives max -3
                    // and min 3. Below it, 0.4 gives max 3.6 and min -3.6.
                    if (endValue > 0.8f) {
                        maxRotation = -4.0f + endValue;
                        minRotation = 4.0f - endValue;
                    } else {
                        maxRotation = 4.0f - endValue;
                        minRotation = -4.0f + endValue;
                    }

                    // nextInt(200) yields 0–199, so each view runs 800–999 ms, which keeps the
                    // views out of step with each other.
                    int duration = 800 + random.nextInt(200);

                    // Rocks about the view's pivot through 0, max, 0, min, 0 degrees and then
                    // replays in reverse forever, so the set only stops through end().
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0.0f, maxRotation, 0.0f, minRotation, 0.0f).setDuration(duration);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.setRepeatMode(ValueAnimator.REVERSE);
                    list.add(animator);
                }
            }
            set.playTogether(list);

            // A second build for the same sid replaces the earlier set.
            mAnimators.put(sid, set);
        }
    }


    public void stopCurrentAnimator() {
        String sid = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
        stopAnimator(sid);
    }

    /**
     * Ends the set stored under sid only if it has been started; an unknown sid does nothing.
     */
    public void stopAnimator(String sid) {
        for (Map.Entry<String, AnimatorSet> entry : mAnimators.entrySet()) {
            if (entry.getKey().equals(sid)) {
                AnimatorSet set = entry.getValue();
                if (set.isStarted()) {
                    set.end();
                }
            }
        }
    }



    /**
     * Starts the sid's set once, if its persisted flag is not yet set, and then sets the flag. Any
     * other stored set that is running is ended, so at most one sid animates after this call.
     */
    public void startAnimator(String sid) {
        for (Map.Entry<String, AnimatorSet> entry : mAnimators.entrySet()) {
            if (entry.getKey().equals(sid)) {
                AnimatorSet set = entry.getValue();
                if (!checkIfAnimatorStarted(sid)) {
                    set.start();
                    setAnimatorStarted(sid);
                }
            } else {
                AnimatorSet set = entry.getValue();
                if (set.isRunning()) {
                    set.end();
                }
            }
        }
    }

    public void startCurrentAnimator() {
        String sid = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
        startAnimator(sid);
    }
}
