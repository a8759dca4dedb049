/*
 * Decides whether each touch reaching the activity goes to preview gestures or to normal view
 * dispatch. A down on a registered touch view makes the whole gesture pass through. Otherwise the
 * down schedules a delayed press after 200 ms and is fed to the scale detector; a second finger, a
 * pinch, a move past 20 px or lifting the finger cancels that press. On up, a quick tap whose down
 * point lies in the bottom bar area becomes a single tap on the module. gestureState, downEvent
 * and currentEvent carry state across calls, and the scale callbacks switch the state into and out
 * of zoom.
 */
package com.android.camera;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.android.camera.ui.RenderOverlay;
import com.android.camera.ui.ZoomRenderer;
import com.tencent.camera.BottomBarWrap;
import com.tencent.ibg.camera.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewGestures implements ScaleGestureDetector.OnScaleGestureListener {
    private List<View> touchViews;
    private final CameraActivity activity;
    private final CameraModule module;
    private ZoomRenderer zoomRenderer;
    private RenderOverlay overlay;
    private ScaleGestureDetector scaleDetector;

    /**
     * MODE_NONE swallows events until the next down, MODE_ZOOM feeds events to the scale detector,
     * MODE_INCAPABLE passes them through, and MODE_TAP_UP is the normal state after a down on the
     * preview.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_INCAPABLE = 3;
    private static final int MODE_TAP_UP = 4;

    private int touchSlop;
    private boolean tapBlocked;
    private boolean enabled;
    private MotionEvent downEvent;
    private MotionEvent currentEvent;
    /**
     * Reused buffer for getLocationInWindow, so hit tests do not allocate.
     */
    private int[] windowLocation;

    /**
     * Set once the delayed press has been delivered, which stops the following up from counting as
     * a tap.
     */
    private boolean pressFired = false;
    /**
     * When true, a tap still dispatches the up event but skips module.onSingleTapUp.
     */
    public boolean isFlip = false;
    private int gestureState;
    private final static int DELAY_MSG_TOUCH_PRESS = 1;

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    public void setOverlay(RenderOverlay mOverlay) {
        this.overlay = mOverlay;
    }

    public void setEnabled(boolean mEnabled) {
        this.enabled = mEnabled;
    }

    public PreviewGestures(CameraActivity mContext, CameraModule module,
            ZoomRenderer zoom) {
        activity = mContext;
        this.module = module;
        this.zoomRenderer = zoom;
        touchSlop = (int) mContext.getResources().getDimension(
                R.dimen.pie_touch_slop);
        scaleDetector = new ScaleGestureDetector(mContext, this);
        gestureState = MODE_TAP_UP;
        enabled = true;
        windowLocation = new int[2];
    }

    public void addTouchView(View mView) {
        if (touchViews == null) {
            touchViews = new ArrayList<View>();
        }
        if (!touchViews.contains(mView)) {
            touchViews.add(mView);
        }
    }

    public void clearViews() {
        if (touchViews != null) {
            touchViews.clear();
        }
    }

    private Listener mListener;

    /**
     * The delayed press carries the copied down event, so the listener sees the original touch
     * position.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DELAY_MSG_TOUCH_PRESS:
                if (mListener != null) {
                    mListener.onDelayedPress((MotionEvent) msg.obj);
                }
                pressFired = true;
                break;
            }
        }
    };

    public boolean dispatchTouch(MotionEvent ev) {
        boolean retVal = false;
        boolean needScale = false;

        if (!enabled) {
            // When disabled, every event goes straight to the activity's normal dispatch.
            return activity.dispatchTouchEventSuper(ev);
        }

        currentEvent = ev;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A copy is kept because the framework reuses the event object; the copy is also the
            // payload of the press message.
            downEvent = MotionEvent.obtain(ev);

            if (isTouchOnViews(ev)) {
                gestureState = MODE_INCAPABLE;
                retVal = activity.dispatchTouchEventSuper(ev);
                return retVal;
            } else {
                gestureState = MODE_TAP_UP;
                // Report a delayed press unless the gesture ends or moves first.
                if (!tapBlocked) {
                    Message msg = new Message();
                    msg.what = DELAY_MSG_TOUCH_PRESS;
                    msg.obj = downEvent;
                    handler.sendMessageDelayed(msg, 200);
                }

                if (zoomRenderer != null) {
                    needScale = true;
                }

                if (needScale) {
                    // The down is fed to the detector so that a later pinch has its starting
                    // point; the result is then replaced by the normal dispatch result.
                    retVal = scaleDetector.onTouchEvent(ev);
                }
                retVal = activity.dispatchTouchEventSuper(ev);
                return retVal;
            }
        }

        // After a pinch ends, the remaining events of that gesture are swallowed without dispatch.
        if (gestureState == MODE_NONE) {
            return retVal;
        }

        if (gestureState == MODE_ZOOM) {
            // Ignore all events once scale gesture begins
            scaleDetector.onTouchEvent(ev);
            if (!scaleDetector.isInProgress()
                    && ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                // make sure we do not interpret the motion before the second
                // finger goes up, as a tap/click.
                // After pinch gesture ends, wait for the next ACTION_DOWN to
                // take proper action, not detecting fingers up here.
                gestureState = MODE_NONE;
                // The detector has already finished here, so the end callback is invoked by hand
                // to let the zoom renderer close out.
                onScaleEnd(scaleDetector);
            }
            return true;
        }

        if (gestureState == MODE_INCAPABLE) {
            // The gesture started on a registered view: pass everything through
            retVal = activity.dispatchTouchEventSuper(ev);
            return retVal;
        }

        if (downEvent == null) {
            // No ACTION_DOWN has been received yet
            return true;
        }

        // A second finger cancels the pending press. The direct onScaleBegin call sets MODE_ZOOM,
        // so later events take the zoom branch above.
        if (MotionEvent.ACTION_POINTER_DOWN == ev.getActionMasked()) {
            if (!tapBlocked) {
                cancelPendingTap();
            }

            if (zoomRenderer != null) {
                needScale = true;
            }
            if (needScale) {
                retVal = scaleDetector.onTouchEvent(ev);
                onScaleBegin(scaleDetector);
            }
        } else if (gestureState == MODE_ZOOM) {
            if (!scaleDetector.isInProgress()
                    && ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                // make sure we do not interpret the motion before the second
                // finger goes up, as a tap/click.
                scaleDetector.onTouchEvent(ev);
                onScaleEnd(scaleDetector);
            }
        }

        if (zoomRenderer != null) {
            retVal = scaleDetector.onTouchEvent(ev);
            // While a pinch runs, the pending press is dropped and pressFired is reset, so neither
            // a press nor a tap follows.
            if (scaleDetector.isInProgress()) {
                // A pinch is running: drop any pending press
                cancelPendingTap();
                pressFired = false;
                return retVal;
            }
        }

        if (MotionEvent.ACTION_UP == ev.getActionMasked()
                || MotionEvent.ACTION_CANCEL == ev.getActionMasked()) {
            cancelPendingTap();

            // Below, a gesture counts as a tap only if no press fired and it lasted under 200 ms;
            // for example, a down at 1000 ms and an up at 1150 ms qualifies. Its down point must
            // also be inside the bottom bar area.
            Log.d("PreviewGestures", "PreviewGestures dispatchTouch ACTION_UP in mIsFlip=" + isFlip
                    + ", listener parent = " + mListener.getBottomBar());
            // A short tap inside the bottom bar area is treated as a single tap
            if (!pressFired
                    && null != mListener.getBottomBar()
                    && ((ev.getEventTime() - downEvent.getEventTime()) < 200)
                    && ((BottomBarWrap)mListener.getBottomBar()).isMotionInArea(
                            downEvent.getX(), downEvent.getY())) {
                if (!this.isFlip)
                {
                    // Window coordinates are converted to overlay coordinates by subtracting the
                    // overlay's window position.
                    module.onSingleTapUp(null, (int) downEvent.getX() - overlay.getWindowPositionX(), (int) downEvent.getY() - overlay.getWindowPositionY());
                }
                if (zoomRenderer != null) {
                    zoomRenderer.showZoom();
                }

                // Views receive a synthesized ACTION_UP copy of this event.
                activity.dispatchTouchEventSuper(createUpEvent(ev));
                retVal = true;
            } else {
                // A non-tap tells PhotoModule to ignore its next tap and resets pressFired for the
                // next gesture.
                if (module instanceof PhotoModule) {
                    ((PhotoModule) module).skipNextTap();
                }

                pressFired = false;
                retVal = activity.dispatchTouchEventSuper(ev);
            }
        } else if (MotionEvent.ACTION_MOVE == ev.getActionMasked()) {
            float deltaX = ev.getX()
                    - downEvent.getX();
            float deltaY = ev.getY()
                    - downEvent.getY();
            // This is the larger of the two axis offsets. For example, dx 15 and dy -25 give 25,
            // which is over 20 and cancels the press.
            float distance = Math.max(Math.abs(deltaX), Math.abs(deltaY));
            if (distance > 20) {
                cancelPendingTap();
            }
            retVal = activity.dispatchTouchEventSuper(ev);
        } else {
            // Other actions, such as a pointer up outside zoom, return false without dispatch.
            retVal = false;
        }

        return retVal;
    }

    private boolean isTouchOnViews(MotionEvent event) {
        if (touchViews != null) {
            for (View v : touchViews) {
                if (isEventInView(event, v)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isEventInView(MotionEvent event, View v) {
        v.getLocationInWindow(windowLocation);
        // Bounds are half-open, so the right and bottom edges are excluded, and only visible views
        // can match.
        if (v.getVisibility() == View.VISIBLE && event.getX() >= windowLocation[0]
                && event.getX() < (windowLocation[0] + v.getWidth())
                && event.getY() >= windowLocation[1]
                && event.getY() < (windowLocation[1] + v.getHeight())) {
            return true;
        }
        return false;
    }

    private MotionEvent createUpEvent(MotionEvent event) {
        // The copy keeps the position and time of the source event; only the action changes.
        MotionEvent upEvent = MotionEvent.obtain(event);
        // Here we set the action to pass the event to view
        upEvent.setAction(MotionEvent.ACTION_UP);
        return upEvent;
    }

    public void cancelPendingTap() {
        // Every call notifies onGestureEnd, even when no press was pending.
        handler.removeMessages(DELAY_MSG_TOUCH_PRESS);
        if (mListener != null) {
            mListener.onGestureEnd();
        }
    }

    public interface Listener {
        public void onGestureEnd();

        public void onDelayedPress(MotionEvent ev);

        public View getBottomBar();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (zoomRenderer == null) {
            return false;
        } else {
            return zoomRenderer.onScale(detector);
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (gestureState != MODE_ZOOM) {
            // Entering this callback always puts the gesture in zoom mode; during a move it
            // returns true without calling the renderer's onScaleBegin.
            gestureState = MODE_ZOOM;
        }

        if (currentEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        } else if (zoomRenderer == null) {
            return false;
        } else {
            return zoomRenderer.onScaleBegin(detector);
        }
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // During a move the renderer's end callback is skipped; it runs for any other current
        // action.
        if (currentEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return;
        } else {
            zoomRenderer.onScaleEnd(detector);
        }
    }
}
