/*
 * Lays out a zero-height TextView header above a content view that the subclass builds, then grows
 * the header as the user drags down from the content's top. onInterceptTouchEvent decides when a
 * downward move past the touch slop is taken from the content. onTouchEvent then turns the drag
 * distance, divided by FRICTION, into the header height and its label. Releasing at or beyond the
 * full header height calls setRefreshing, which pins the header open and calls
 * onPullDownToRefresh; onRefreshComplete collapses it again. While a refresh runs, touches go to
 * the content or are swallowed, depending on mScrollingWhileRefreshingEnabled.
 */
package com.tencent.zebra.foundation.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ibg.camera.R;

/**
 * A view that holds a scrollable view and a header above it. Pulling the content down past the
 * header's height starts a refresh, which runs until onRefreshComplete() is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Refresh callbacks: one for a pull down, one for a pull up.
     */
    public interface OnRefreshListener2 {
        void onPullDownToRefresh(PullToRefreshBase refreshView);

        void onPullUpToRefresh(PullToRefreshBase refreshView);
    }

    /**
     * Divides finger travel into header height: a 240 px drag gives a 120 px header.
     */
    private static final float FRICTION = 2.0f;

    private T mRefreshableView;
    private TextView mHeaderView;
    /**
     * Full header height, 60 dp. At density 2 that is 120 px, so the finger must travel 240 px to
     * reach it. Reaching it flips the label to release, and releasing there starts a refresh.
     */
    private int mHeaderHeight;
    private int mTouchSlop;
    /**
     * Y of the last handled event. While refreshing it only serves the slop check that decides
     * whether a drag is held back.
     */
    private float mLastMotionY;
    /**
     * Y where the gesture began; the pull distance is always measured from here, not from the
     * previous move.
     */
    private float mInitialMotionY;
    /**
     * Set once a downward drag is claimed. It makes onInterceptTouchEvent take the events and
     * onTouchEvent resize the header.
     */
    private boolean mIsBeingDragged;
    /**
     * True from setRefreshing until onRefreshComplete. It blocks a second refresh and switches
     * both touch methods to their refreshing branch.
     */
    private boolean mRefreshing;
    private boolean mScrollingWhileRefreshingEnabled = true;
    private boolean mShowPullLabel = true;
    private OnRefreshListener2 mOnRefreshListener;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // Minimum travel in pixels before a move counts as a drag, so small jitter during a tap
        // never opens the header.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        // The header starts at height 0 and takes no room until a pull or a refresh sets its
        // height.
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        // Runs inside the base constructor, so fields of the subclass are not yet initialised when
        // createRefreshableView runs.
        mRefreshableView = createRefreshableView(context, attrs);
        // Zero height with weight 1 lets the content fill whatever the header leaves, so a growing
        // header pushes the content down instead of covering it.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * @return true when the content is scrolled to its top, so a pull down can start.
     */
    protected abstract boolean isReadyForPull();

    /**
     * @return the refreshable view.
     */
    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * Sets the refresh listener.
     */
    public final void setOnRefreshListener(OnRefreshListener2 listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Whether the content can be scrolled while a refresh runs.
     */
    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        mScrollingWhileRefreshingEnabled = enabled;
    }

    /**
     * Whether the header shows the pull and release labels while pulling.
     */
    public final void setShowPullLabel(boolean show) {
        mShowPullLabel = show;
    }

    /**
     * Shows the refreshing header and calls the listener, as a pull down does.
     */
    public final void setRefreshing() {
        // A second call during a refresh returns here, so the listener fires once per refresh.
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeaderView.setText(R.string.pull_to_refresh_refreshing);
        // Opens the header to its full height, even when the pull went further, and keeps it there
        // until onRefreshComplete.
        setHeaderHeight(mHeaderHeight);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onPullDownToRefresh(this);
        }
    }

    /**
     * Ends the refresh and hides the header.
     */
    public final void onRefreshComplete() {
        // Works even when no refresh runs; then it just collapses the header.
        mRefreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        // Changing the height through the layout params requests a new layout, which shifts the
        // content by the same amount.
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            // Taps still reach the content; only drags are held back when scrolling is off.
            if (mScrollingWhileRefreshingEnabled || event.getAction() == MotionEvent.ACTION_DOWN) {
                mLastMotionY = event.getY();
                return false;
            }
            // With scrolling off, a move is taken from the content once it has gone past the slop
            // from the last down, so onTouchEvent can swallow it.
            return event.getAction() == MotionEvent.ACTION_MOVE
                    && Math.abs(event.getY() - mLastMotionY) > mTouchSlop;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the start for both this slop check and the pull distance in
                // onTouchEvent, which never sees this down when a child takes it.
                mLastMotionY = mInitialMotionY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastMotionY;
                // Only a downward move at the content's top counts. With a slop of 16 px, a move
                // 20 px down claims the gesture; a move up never does.
                if (dy > mTouchSlop && isReadyForPull()) {
                    mLastMotionY = event.getY();
                    mIsBeingDragged = true;
                }
                break;
            default:
                // Up, cancel and any other action end the claim.
                mIsBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child, so later events arrive at
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            // The header is never resized during a refresh. Events are consumed only when
            // scrolling is disabled.
            return !mScrollingWhileRefreshingEnabled;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = mInitialMotionY = event.getY();
                // Keeps the gesture only when the content is at its top; after a false here the
                // later events of this gesture aren't delivered to this view.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                // Claims the drag here as well, for touches that reach this view directly without
                // passing the intercept check.
                if (!mIsBeingDragged && event.getY() - mInitialMotionY > mTouchSlop && isReadyForPull()) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    // Example: a start at 100 and a finger at 400 give round(300 / 2) = 150 px. A
                    // finger back above the start gives 0, not a negative height.
                    int pulled = Math.max(0, Math.round((mLastMotionY - mInitialMotionY) / FRICTION));
                    if (mShowPullLabel) {
                        // The label switches to release at the same height that the up handler
                        // checks.
                        mHeaderView.setText(pulled >= mHeaderHeight ? R.string.pull_to_refresh_release
                                : R.string.pull_to_refresh_pull);
                    } else {
                        mHeaderView.setText(null);
                    }
                    setHeaderHeight(pulled);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Reads back the height set on the last move, so the decision matches what the
                    // user saw: 119 of 120 px collapses, 120 starts a refresh.
                    if (mHeaderView.getLayoutParams().height >= mHeaderHeight) {
                        setRefreshing();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }
}
