/*
 * Holds a scene's watermark views, places itself over the camera viewport and lets the user drag
 * it after a long press. updateLayoutParams picks a base rectangle: mPortPos for orientation 0,
 * otherwise mLandPos mapped to the viewport for that orientation. It adds the scene's stored drag
 * offset from DataManager and sets the result as margins. Touches pass through dispatchTouchEvent
 * into processTouchEvent2. There, a press starts a 500 ms timer that turns on
 * WatermarkShow.isLongClickModule, each move then clamps the rectangle, stores the new offset and
 * calls layout() directly, and release or cancel saves the offset and ends the drag. The timer and
 * flags are static fields of WatermarkShow, so every instance shares them.
 */
package com.tencent.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.camera.CameraActivity;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.ibg.camera.R;
import com.tencent.watermark.utils.WatermarkXMLUtils;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.ui.camera.AnimationGuide;
import com.tencent.zebra.ui.camera.ClickableIndicator;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 水印view的容器
 */
public class WMRelativeLayout  extends RelativeLayout {
    /**
     * Layout modes compared against the value that WatermarkXMLUtils.scaleElementView returns into
     * layoutMode; they choose how a drag delta maps to a new position.
     */
    public static int MODE_FREE = 0;
    public static int MODE_ROTATE_CW = 1;
    public static int MODE_ROTATE_CCW = 2;
    /**
     * Computed once when the class initializes, from the viewport width at that moment, using
     * integer maths: a width of 1080 gives 1080 * 7 / 24 = 315. Only the two rotated drag modes
     * use it.
     */
    private static int baseOffset = WatermarkShow.getInstance().Camera_viewport_w * 7 / 24;

    /**
     * Set only by the (Context, String) constructor; the XML constructor leaves context and
     * sceneId null, and both are used in touch handling and in DataManager lookups.
     */
    private Context context;
    private String sceneId;
    /**
     * updateLayoutParams returns early while this is false; markDirtyIfChanged sets it when
     * orientation or unlocked changes.
     */
    private boolean needsRelayout = true;    // 是否需要重新调整位置(规避重复布局)
    /**
     * When true, updateLayoutParams takes the device orient as the layout orientation; when false,
     * it takes shotOrient instead.
     */
    private boolean unlocked = true;        // 转向模式按钮（true表示自由模式）

    /**
     * Indexes 0..3 are x, y, width and height. Used directly as the base rectangle when
     * orientation is 0. updateLayoutParams does nothing while this or mLandPos is null.
     */
    public int[] mPortPos;                    // 按原始水印的尺寸计算的位置和宽高(x, y, w, h)
    /**
     * Never used raw; it is first passed through WatermarkXMLUtils.transformXYWHToLand with the
     * viewport size and the current orientation.
     */
    public int[] mLandPos;                    // 横屏时的位置和宽高(x, y, w, h)
    /**
     * Filled at the end of updateLayoutParams from the new LayoutParams width and height.
     */
    public int[] sizes;                       // 最近一次布局的宽高
    public int[] offsets;                     // 最近一次布局所用的拖动偏移量(x, y)

    /**
     * Starts at 0 and is updated only in updateLayoutParams; markDirtyIfChanged reads it before
     * that update, so it holds the previous call's orient.
     */
    private int lastOrient; //上一次的orient
    private int orientation;                // 当前布局的orient，由orient/shotOrient/unlocked作为综合因子进行决定，并作为可用值传递
    private int layoutMode;                    // 布局模式

    /**
     * Touch point at ACTION_DOWN, in this view's own coordinates; moves measure from it and never
     * update it. Because layout() shifts the view under the finger, the difference acts as the
     * step since the view last moved.
     */
    private float lastX = 0;
    private float lastY = 0;

    public int moveType = 0;                // 非0时允许长按拖动水印
    /**
     * Ordered left, top, right, bottom. The drag clamps let an edge go past the viewport by up to
     * this many pixels; for example, a left inset of 10 allows a left edge of -10.
     */
    public float[] movePortInset = {0, 0, 0, 0};
    public float[] moveLandInset = {0, 0, 0, 0};

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds this
     * layout. Any message only triggers invalidate().
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            invalidate(); // 更新水印照片
        }
    };

    private View progressView;

    public WMRelativeLayout(Context context, String sceneId) {
        super(context);
        this.context = context;
        this.sceneId = sceneId;
    }

    public WMRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children receive the event first. processTouchEvent2 then runs whether or not a child
        // consumed it, so pressing on a child can still start a drag, and a true from either keeps
        // the rest of the gesture coming.
        boolean superDispatchRes=super.dispatchTouchEvent(ev);
        boolean processRes=processTouchEvent2(ev);
        return superDispatchRes ||processRes;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always declines the event; dragging is handled from dispatchTouchEvent instead.
        Logger.d("FreeMove", "WMRelativeLayout -> onTouchEvent(null)");
        return false;
    }

    /**
     * 处理长按拖动水印的触摸事件
     */
    public boolean processTouchEvent2(MotionEvent event) {
        Logger.d("FreeMove", "WMRelativeLayout -> processTouchEvent()，" +
                " action = " + event.getActionMasked());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Without moveType the press falls through to return false and no timer starts.
                if (moveType != 0) {
                    // Requires the host context to be a CameraActivity; any other context fails
                    // this cast.
                    if (((CameraActivity) getContext()).isPhotoMode()) {
                        WatermarkShow.isWatermarkPressed = true;
                    }
                    Logger.d("FreeMove", "WMRelativeLayout -> onTouchEvent(down) - "
                            + WatermarkShow.isLongClickModule);

                    // Kept in a static field so that release, cancel or a large move can cancel it
                    // before the 500 ms delay ends.
                    WatermarkShow.timer = new Timer();
                    // The task runs on the Timer's own thread, so the view changes inside it are
                    // posted to the main looper.
                    WatermarkShow.timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Logger.d("FreeMove", "WMRelativeLayout -> onLongPress()");

                            // Set on the timer thread; the move and release branches read it to
                            // decide whether a drag is in progress.
                            WatermarkShow.isLongClickModule = true;
                            ReportInfo reportInfo = ReportInfo.create(4, 48);
                            DataReport.getInstance().report(reportInfo);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ViewHelper.setAlpha(WMRelativeLayout.this, 0.5f);
                                    AnimationGuide.stopGuideAnimation(null, context);
                                    PreferenceUtil.setDefaultPrefernceBoolean(context, PreferenceUtil.guideTag_move, false);
                                    // Posts to refreshHandler, which invalidates the layout.
                                    refreshHandler.sendMessage(Message.obtain());
                                }
                            });

                            CameraActivity.vibrate(200);
                        }
                    }, 500);

                    lastX = event.getX();
                    lastY = event.getY();
                    Logger.d("FreeMove", "Rotated_down: last(" + lastX + ", " + lastY + ")");
                    // Consuming the press keeps the parent sending the following move and up
                    // events to this view.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (((CameraActivity) getContext()).isPhotoMode()) {
                    WatermarkShow.isWatermarkPressed = false;
                }
                Logger.d("FreeMove", "WMRelativeLayout -> onTouchEvent(up) - "
                        + WatermarkShow.isLongClickModule);
                if (WatermarkShow.timer != null) {
                    WatermarkShow.timer.cancel();
                    WatermarkShow.timer = null;
                }
                // Full opacity is restored on every release or cancel, whether or not a long press
                // happened.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ViewHelper.setAlpha(WMRelativeLayout.this, 1.0f);
                    }
                });
                // Reads back the offset that the moves stored with putWatermarkDist and passes it
                // to saveWatermarkDist. A missing or wrong-length entry is saved as four zeros.
                if (WatermarkShow.isLongClickModule) {
                    int[] move = DataManager.getInstance().getWatermarkDistBySid(sceneId);
                    if (move == null || move.length != 4) {
                        move = new int[]{0, 0, 0, 0};
                    }
                    DataManager.getInstance().saveWatermarkDist(sceneId, move);
                    WatermarkShow.isLongClickModule = false;
                    WatermarkShow.getInstance().onDragEnd();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.d("FreeMove", "WMRelativeLayout -> onTouchEvent(move) - "
                        + WatermarkShow.isLongClickModule);
                if (WatermarkShow.isLongClickModule) {
                    // Measured from the press point, in view coordinates.
                    float ds_width = event.getX() - lastX; //计算移动距离
                    float ds_height = event.getY() - lastY;
                    double radian = Math.sqrt(ds_width * ds_width + ds_height * ds_height);
                    Logger.d("FreeMove", "Rotated_move: last(" + lastX + ", " + lastY + "); event("
                            + event.getX() + ", " + event.getY() + "); ds("
                            + ds_width + ", " + ds_height + ")");
                    // A move of more than 5 px stops a pending long-press timer. For example, a
                    // delta of (3, 4) has length 5, which is not over 5, so the timer is left
                    // running.
                    if(radian > 5){
                        //停止长按事件
                        if (WatermarkShow.timer != null) {
                            WatermarkShow.timer.cancel();
                            WatermarkShow.timer = null;
                        }
                    }

                    int[] _basePos;
                    float[] _margins;
                    // Orientation 0 uses the portrait base and margins. Other orientations
                    // recompute the base from mLandPos and rotate moveLandInset one step. In both
                    // cases _margins is ordered left, top, right, bottom to match the clamps
                    // below.
                    if (orientation == 0) {
                        _basePos = mPortPos;
                        _margins = movePortInset;
                    } else {
                        // 转向模式(选用取景框尺寸重新计算_basePos和_margins)
                        _basePos = WatermarkXMLUtils.transformXYWHToLand(mLandPos, WatermarkShow.getInstance().Camera_viewport_w, WatermarkShow.getInstance().Camera_viewport_h,  orientation);
                        _margins = new float[]{moveLandInset[3], moveLandInset[0], moveLandInset[1], moveLandInset[2]};
                    }
                    float _x = getLeft();
                    float _y = getTop();
                    float _bx = getRight();
                    float _by = getBottom();
                    // MODE_FREE shifts the current bounds by the delta. The rotated modes rebuild
                    // the top-left from the other axis with a 4/3 factor. For example, in
                    // MODE_ROTATE_CW with viewport width 1080, baseOffset 315, bottom 615 and dy
                    // 0: _x = 1080 - 4/3 * 300 = 680.
                    if (layoutMode == MODE_FREE) {
                        _x += ds_width;
                        _y += ds_height;
                    } else if (layoutMode == MODE_ROTATE_CW) {
                        _y = (_x + ds_width) * (4f / 3f);
                        _x = WatermarkShow.getInstance().Camera_viewport_w - (4f / 3f) * (_by + ds_height - baseOffset);
                    } else if (layoutMode == MODE_ROTATE_CCW) {
                        _x = (4f / 3f) * (_y - baseOffset + ds_height);
                        _y = WatermarkShow.getInstance().Camera_viewport_h - (4f / 3f) * (_bx + ds_width);
                    }
                    // A nonzero base width gives the right edge as left + width. A zero width
                    // keeps the old right edge and shifts it by the delta. The bottom edge below
                    // follows the same rule.
                    if (_basePos[2] != 0) {
                        _bx = _basePos[2] + _x;
                    } else {
                        _bx += ds_width;
                    }
                    if (_basePos[3] != 0) {
                        _by = _basePos[3] + _y;
                    } else {
                        _by += ds_height;
                    }
                    // 当前控件的边缘坐标超过屏幕的边缘
                    if (_x + _margins[0] < 0) {
                        // The left clamp moves the right edge with it to keep the base width. On
                        // the right side, with viewport width 1080, right inset 10 and base width
                        // 200, the right edge becomes 1090 and the left edge 890.
                        _x = -_margins[0];
                        _bx = _x + _basePos[2];
                    }
                    if (_y + _margins[1] < 0) {
                        _y = -_margins[1];
                        _by = _y + _basePos[3];
                    }
                    if (_bx - _margins[2] > WatermarkShow.getInstance().Camera_viewport_w) {
                        _bx = WatermarkShow.getInstance().Camera_viewport_w + _margins[2];
                        _x = _bx - _basePos[2];
                    }
                    if (_by - _margins[3] > WatermarkShow.getInstance().Camera_viewport_h) {
                        _by = WatermarkShow.getInstance().Camera_viewport_h + _margins[3];
                        _y = _by - _basePos[3];
                    }
                    Logger.d("FreeMove", "Move: range(" + _x + ", " + _y + ", " + _bx + ", " + _by + ")");

                    // 保存偏移值
                    int[] move = DataManager.getInstance().getWatermarkDistBySid(sceneId);
                    if (move == null || move.length != 4) {
                        Logger.d("FreeMove", "No_Move: ds(" + ds_width + ", " + ds_height + "); event(" + event.getX() +", " + event.getY() + "); last(" + lastX + ", " + lastY + ")");
                        move = new int[]{0, 0, 0, 0};
                    }
                    // Orientation 0 writes slots 0 and 1 and other orientations write slots 2 and
                    // 3, so each orientation keeps its own position.
                    if (orientation == 0) {
                        move[0] = (int) _x - _basePos[0];
                        move[1] = (int) _y - _basePos[1];
                    } else {
                        move[2] = (int) _x - _basePos[0];
                        move[3] = (int) _y - _basePos[1];
                    }
                    DataManager.getInstance().putWatermarkDist(sceneId, move);
                    Logger.d("FreeMove", "Move: dist(" + move[0] + ", " + move[1] + ", " + move[2] + ", " + move[3] + ")");

                    // 实时渲染改变
                    float[] res3 = WatermarkXMLUtils.scaleView((int) _x, (int) _y, (int) _bx, (int) _by, layoutMode);
                    // layout() sets the bounds directly without touching LayoutParams. A later
                    // parent layout pass reapplies the params set in updateLayoutParams.
                    layout((int) res3[0], (int) res3[1], (int) res3[2], (int) res3[3]);

                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * 隐藏水印并在父布局中央显示加载进度
     */
    private void attachProgressView() {
        // Does nothing until the view is attached.
        if (getParent() == null) {
            return;
        }
        ViewGroup rootView = (ViewGroup) getParent();
        // At most one progress view is shown in the parent; when one already exists, the
        // watermark's visibility is also left unchanged.
        if (rootView.findViewById(R.id.parse_progress) != null) {
            return;
        }
        // Nothing in this class makes the view visible again.
        setVisibility(INVISIBLE);

        if (progressView == null) {
            // Inflated once and reused on later calls.
            progressView = LayoutInflater.from(context).inflate(R.layout.parse_progress, null);
        }
        // A view can only have one parent, so it is detached first; adding it while still attached
        // elsewhere would throw.
        if (progressView.getParent() != null) {
            ((ViewGroup) progressView.getParent()).removeView(progressView);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        rootView.addView(progressView, params);
    }

    /**
     * 更新控件的大小、位置和旋转角度
     */
    public void updateLayoutParams(int orient, boolean unlocked, int shotOrient) {
        // Must run before unlocked and lastOrient are overwritten below, because it compares
        // against their previous values.
        markDirtyIfChanged(orient, unlocked);
        if (!needsRelayout || mPortPos == null || mLandPos == null) {
            Logger.d("WMRelativeLayout", "updateLayoutParams(), returned");
            return;
        } else {
            Logger.d("WMRelativeLayout", "updateLayoutParams(), sid = " + sceneId
                    + ", orient = " + orient
                    + ", unlock = " + unlocked
                    + ", shotOrient = " + shotOrient
                    + ", mOrientation = " + this.orientation);
        }

        this.unlocked = unlocked;
        if (unlocked) {//根据unlocked来区分是否需要锁定方向
            this.orientation = orient;
        } else {
            this.orientation = shotOrient;
        }
        // Compares with lastOrient before it is updated, so the progress view is attached only
        // when the device orient changes.
        if(lastOrient != orient){
            attachProgressView();
        }
        lastOrient = orient;
        // Four slots: x and y offsets for orientation 0, then x and y offsets for the other
        // orientations.
        int[] move = DataManager.getInstance().getWatermarkDistBySid(sceneId);//利用相对偏移量来标记控件的位置
        Logger.d("WMRelativeLayout", "updateLayoutParams(), sid = " + sceneId
                + ", dist" + Arrays.toString(move));

        int renderW = WatermarkShow.getInstance().Camera_viewport_w;
        int renderH = WatermarkShow.getInstance().Camera_viewport_h;

        int[] layoutPos;
        int[] moveDist;
        if (move != null && move.length == 4) {
            // 自由移动水印算出所处位置layoutPos的坐标
            if (this.orientation == 0) {
                layoutPos = mPortPos;
                moveDist = new int[] {move[0], move[1]};
            } else {
                layoutPos = WatermarkXMLUtils.transformXYWHToLand(mLandPos, WatermarkShow.getInstance().Camera_viewport_w, WatermarkShow.getInstance().Camera_viewport_h,  this.orientation);
                moveDist = new int[] {move[2], move[3]};
            }
        } else {
            // Without a valid stored entry the base rectangle is used unshifted, and an all-zero
            // entry is stored for the later drags to update.
            if (this.orientation == 0) {
                layoutPos = mPortPos;
            } else {
                layoutPos = WatermarkXMLUtils.transformXYWHToLand(mLandPos, WatermarkShow.getInstance().Camera_viewport_w, WatermarkShow.getInstance().Camera_viewport_h,  this.orientation);
            }
            moveDist = new int[] {0, 0};

            int[] moveDist2 = new int[] {0, 0, 0, 0};
            DataManager.getInstance().putWatermarkDist(sceneId, moveDist2);
        }
        Logger.d("WMRelativeLayout", "updateLayoutParams(), sid = " + sceneId + ", moveDist[0] = " + moveDist[0] + ", moveDist[1] = " + moveDist[1]);
        Logger.d("WMRelativeLayout", "updateLayoutParams(), sid = " + sceneId + ", width = " + renderW + ", height = " + renderH);
        Logger.d("WMRelativeLayout", "updateLayoutParams(), sid = " + sceneId + ", orient = " + this.orientation
                + ", layoutPos[0] = " + layoutPos[0] + ", layoutPos[1] = " + layoutPos[1]
                + ", layoutPos[2] = " + layoutPos[2] + ", layoutPos[3] = " + layoutPos[3]);
        // Read only for logging; the view must already have RelativeLayout LayoutParams.
        LayoutParams p0 = (LayoutParams)getLayoutParams();
        Logger.d("WMRelativeLayout", "updateLayoutParams(), sid = " + sceneId + ", size0(" + p0.leftMargin + ", "
                + p0.topMargin + ", "
                + p0.rightMargin + ", "
                + p0.bottomMargin + ", "
                + p0.width + ", "
                + p0.height + ")");

        LayoutParams p = new LayoutParams(layoutPos[2], layoutPos[3]);       // 初始设定控件的宽高(用于自由移动模式移动)

        Logger.d("WMRelativeLayout", "updateLayoutParams(), sid = " + sceneId + ", size1(" + p.leftMargin + ", "
                + p.topMargin + ", "
                + p.rightMargin + ", "
                + p.bottomMargin + ", "
                + p.width + ", "
                + p.height + ")");
        // 自由移动控件设定的宽高,用来显示控件
        p.leftMargin = moveDist[0] + layoutPos[0];                 // 根据相对位置、绝对偏移量手动调整控件的位置
        p.topMargin = moveDist[1] + layoutPos[1];

        // 控件边缘超出范围时用负的右/下边距保持控件尺寸
        if (p.leftMargin + layoutPos[2] > renderW) {
            // Example: with viewport width 1080, left margin 950 and width 200, the overflow is
            // 950 + 200 - 1080 = 70, so the right margin becomes -70.
            p.rightMargin = -(p.leftMargin + layoutPos[2] - renderW);
        }
        if (p.topMargin + layoutPos[3] > renderH) {
            p.bottomMargin = -(p.topMargin + layoutPos[3] - renderH);
        }

        Logger.d("WMRelativeLayout", "updateLayoutParams(), sid = " + sceneId + ", size2(" + p.leftMargin + ", "
                + p.topMargin + ", "
                + p.rightMargin + ", "
                + p.bottomMargin + ", "
                + p.width + ", "
                + p.height + ")");

        //保存控件尺寸
        sizes = new int[] {p.width, p.height};
        // Shares the moveDist array rather than copying it.
        offsets = moveDist;
        setLayoutParams(p);
        // Receives the raw orient and shotOrient, not the resolved orientation; the drag handler
        // relies on the returned mode.
        this.layoutMode = WatermarkXMLUtils.scaleElementView(this, orient, unlocked, shotOrient);

    }

    /**
     * 按当前的提示透明度重画可点击元素的虚线框
     */
    public void ShowWmFocus() {
        // A redraw runs dispatchDraw, which reads the current indicator alpha.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the frames appear on top of them.
        super.dispatchDraw(canvas);
        // Alpha -1 (ALPHA_FOR_CLEAR) means no frames are shown.
        if (WatermarkShow.getInstance().mClickableIndicator.getDrawFocusAlpha() == ClickableIndicator.ALPHA_FOR_CLEAR) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only visible, clickable PowerImageView children are outlined, using their bounds in
            // this layout's coordinates.
            if (child instanceof PowerImageView && ((PowerImageView) child).isClickable
                    && child.getVisibility() == VISIBLE) {
                canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(),
                        ClickableIndicator.mBorderPaint);
            }
        }
    }

    /**
     * 方向或转向模式改变时需要重新布局
     */
    private void markDirtyIfChanged(int orientation, boolean unlocked) {
        // Only ever sets the flag; nothing here clears it.
        if (orientation != this.lastOrient || this.unlocked !=  unlocked) {
            needsRelayout = true;
        }
    }
}
