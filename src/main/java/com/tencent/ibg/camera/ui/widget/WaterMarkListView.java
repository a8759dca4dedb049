/*
 * Shows adapter-supplied item views as a scrollable strip along one edge, stacked downward when
 * the orientation is 0 and laid right to left when it is 90. Touches pass through
 * dispatchTouchEvent to a GestureDetector, whose listener changes the shared scrollOffset, press
 * and selection state, or starts flings on the ScrollerCompat, then requests a layout. onLayout
 * does the work: it rebuilds children when dataChanged is set, steps the scroller, springs
 * out-of-range offsets back, positions children and reposts itself while the scroller runs. show
 * and hide play a staggered slide of the children. A pending orientation change instead fades the
 * whole view out, switches mOrientation, rebuilds and fades back in.
 */
package com.tencent.ibg.camera.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.android.camera.ui.Rotatable;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.ibg.common.util.DensityUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers never add children; onLayout replaces them all with fresh adapter views whenever
 * dataChanged is set, so child index i always holds adapter position i.
 */
@TargetApi(14)
public class WaterMarkListView extends ViewGroup {
    /**
     * Null until setAdapter is called; onLayout does nothing while it is null.
     */
    protected WaterMarkAdapter adapter;
    /**
     * Set by the data observer, by setAdapter and at the end of the rotation fade-out; cleared in
     * onLayout once the children are rebuilt.
     */
    protected boolean dataChanged;
    /**
     * init recreates this on every rebuild, so a fling or spring-back in progress is dropped when
     * the data changes.
     */
    protected ScrollerCompat scroller;
    /**
     * The most recent slide set; animateRotation waits while it runs, and show cancels it.
     */
    AnimatorSet slideAnimatorSet;
    ItemClickCallback clickListener;
    ItemLongClickCallback longClickListener;
    ItemSelectCallback itemSelectedListener;
    /**
     * The fade animators are set back to null in their end listeners, so a non-null, started
     * animator means a fade is in progress; show, hide and animateRotation test this.
     */
    ObjectAnimator hideAnimator;
    ObjectAnimator showAnimator;
    /**
     * Both callbacks only flag a rebuild and request layout; the views are rebuilt in the next
     * onLayout, not here.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        public void onChanged() {
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        public void onInvalidated() {
            dataChanged = true;
            invalidate();
            requestLayout();
        }
    };
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Compares the raw screen position of the event with the child's on-screen rectangle, so
        // the test matches where the child is currently drawn after scrolling and layout.
        private boolean isOverChild(MotionEvent e, View child) {
            Rect displayFrame = new Rect();
            int[] location = new int[2];
            child.getLocationOnScreen(location);
            int startx = location[0];
            int endx = location[0] + child.getWidth();
            int starty = location[1];
            int endy = location[1] + child.getHeight();
            displayFrame.set(startx, starty,
                    endx, endy);
            return displayFrame.contains((int) e.getRawX(), (int) e.getRawY());
        }

        @Override
        public boolean onDown(MotionEvent e) {
            setPressedItem(-1);
            scroller.abortAnimation();
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View v = getChildAt(i);
                if (isOverChild(e, v)) {
                    setPressedItem(i);
                    break;
                }
            }
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            setPressedItem(-1);
            // A fast fling towards the hidden side closes the list instead of scrolling it.
            if (mOrientation == 0) {
                // 2000 px/s is the threshold; below it the gesture scrolls the strip.
                if (velocityX > (2 * 1000)) {
                    scroller.abortAnimation();
                    hide();
                } else {
                    // Vertical fling from the current offset. The velocity is negated because
                    // moving the finger up must raise scrollOffset. It is bounded to
                    // 0..maxScrollOffset, with up to 200 px of overscroll on Y.
                    scroller.fling(0, scrollOffset, 0, (int) -velocityY, 0, 0,
                            0, maxScrollOffset, 0, 200);
                }
            } else if (mOrientation == 90) {
                if (velocityY > (2 * 1000)) {
                    scroller.abortAnimation();
                    hide();
                } else {
                    // Horizontal fling; no negation is needed because in this orientation dragging
                    // right already raises scrollOffset (see onScroll). It allows 200 px of
                    // overscroll on X.
                    scroller.fling(scrollOffset, 0, (int) velocityX, 0, 0,
                            maxScrollOffset, 0, 0, 200, 0);
                }
            }
            // Starts the layout loop: onLayout reads the scroller and reposts layoutRunnable until
            // the fling ends.
            requestLayout();
            return true;
        }

        // Uses the same hit test as a tap: it selects the item, hides the strip, then posts the
        // callbacks 300 ms later. Each runnable checks its listener again because the field may be
        // cleared in that time. The boolean returned by onItemLongClick is ignored.
        public void onLongPress(MotionEvent e) {
            setPressedItem(-1);
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View v = getChildAt(i);
                if (isOverChild(e, v)) {
                    final int position = i;
                    selectItem(position);
                    hide();
                    if (longClickListener != null) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (longClickListener != null) {
                                    // The item id is read from the adapter when the runnable runs,
                                    // not when the press happened.
                                    longClickListener.onItemLongClick(WaterMarkListView.this, v, position,
                                            adapter.getItemId(position));
                                }
                            }
                        }, 300L);
                    }
                    if (itemSelectedListener != null) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (itemSelectedListener != null) {
                                    itemSelectedListener.onItemSelect(WaterMarkListView.this, v, position,
                                            adapter.getItemId(position));
                                }
                            }
                        }, 300L);
                    }
                    break;
                }
            }
        }

        // distanceY is the previous minus the current finger position, so dragging up gives a
        // positive value and raises the offset. In orientation 90 the sign is flipped, so dragging
        // right raises it. Nothing is clamped here; updateScroll brings an out-of-range offset
        // back once the finger lifts.
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            setPressedItem(-1);
            if (mOrientation == 0) {
                scrollOffset += (int) distanceY;
            } else if (mOrientation == 90) {
                scrollOffset -= (int) distanceX;
            }
            requestLayout();
            return true;
        }


        // Only the first child hit is handled. A tap that lands on no item still hides the strip.
        public boolean onSingleTapConfirmed(MotionEvent event) {
            setPressedItem(-1);
            for (int i = 0; i < getChildCount(); i++) {
                final View v = getChildAt(i);
                if (isOverChild(event, v)) {
                    final int position = i;
                    selectItem(position);
                    hide();
                    if (clickListener != null) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (clickListener != null) {
                                    clickListener.onItemClick(WaterMarkListView.this, v, position,
                                            adapter.getItemId(position));
                                }
                            }
                        }, 300L);
                    }
                    if (itemSelectedListener != null) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (itemSelectedListener != null) {
                                    itemSelectedListener.onItemSelect(WaterMarkListView.this, v, position,
                                            adapter.getItemId(position));
                                }
                            }
                        }, 300L);
                    }
                    return true;
                }
            }
            hide();
            return true;
        }

        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    };
    private GestureDetector gestureDetector;
    /**
     * Largest in-range value of scrollOffset; updateMaxScroll recomputes it only on a rebuild and
     * never lets it go below 0.
     */
    private int maxScrollOffset;
    /**
     * Pixels the strip is scrolled along its axis; during a drag or an overscroll it may lie
     * outside 0..maxScrollOffset.
     */
    private int scrollOffset;
    /**
     * In orientation 0 it moves every item down; in orientation 90 it moves them left and also
     * enlarges maxScrollOffset.
     */
    private int extraOffset;
    /**
     * Layout, scrolling and flings handle only 0 and 90; any other value leaves the children
     * unpositioned.
     */
    private int mOrientation = 0;
    /**
     * Target set by rotateTo, reduced modulo 180; mNextOrientation is what the fade-out end
     * listener copies into mOrientation.
     */
    private int mPendingOrientation = 0;
    private int mNextOrientation = 0;
    /**
     * Index of the pressed child, or -1 when none is pressed.
     */
    private int pressedPosition = -1;
    /**
     * Set by show when there are no children yet, so the slide-in runs in onLayout right after the
     * rebuild creates them.
     */
    private boolean pendingShowAnimation = false;
    /**
     * Posted from onLayout while the scroller runs, so each pass schedules the next and the scroll
     * advances one layout at a time.
     */
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };
    /**
     * Set when the rotation fade-out ends, so the rebuild that follows fades the view back in.
     */
    protected boolean pendingFadeIn = false;
    /**
     * Read only through getScale; it multiplies the 36 dp selection offset.
     */
    private float scale = 1.0f;
    /**
     * Both indexes are -1 when unset. animateItems shifts the selected and the previously selected
     * child by the selection offset.
     */
    private int selectedPosition = -1;
    private int previousSelected = -1;
    /**
     * True between ACTION_DOWN and ACTION_UP; while true, updateScroll does not spring the offset
     * back.
     */
    private boolean touching = false;
    /**
     * Gap in pixels between neighbouring items along the strip's axis.
     */
    private int itemSpacing;
    public WaterMarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaterMarkListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        itemSpacing = 0;
    }

    /**
     * No layout is requested here. Item positions use the new value on the next layout, but in
     * orientation 90 maxScrollOffset picks it up only at the next rebuild.
     */
    public void setExtraOffset(int extraOffset) {
        this.extraOffset = extraOffset;
    }

    /**
     * Passes a null convertView every time, so each rebuild creates new views. Index -1 appends,
     * which keeps child order equal to adapter order.
     */
    private void fillViews() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addItemView(adapter.getView(i, null, this), -1);
            }
        }
    }

    /**
     * Adds without requesting another layout, because this runs inside onLayout. Every child gets
     * the default MATCH_PARENT params with a scale of 1.
     */
    private void addItemView(View child, int index) {
        addViewInLayout(child, index, new LayoutParams(), true);
    }

    /**
     * Children get the event first, and the gesture detector always sees it too; the result is
     * true if either handled it. On ACTION_UP an out-of-range offset with an idle scroller needs a
     * fresh layout, because only then does updateScroll see touching as false and start the
     * spring-back.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean retEvent = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
            if (scrollOffset < 0 || scrollOffset > maxScrollOffset) {
                if (scroller.isFinished()) {
                    requestLayout();
                }
            }
        }
        boolean superResult = super.dispatchTouchEvent(event);
        retEvent = gestureDetector.onTouchEvent(event) || superResult;
        return retEvent;
    }

    /**
     * Only the selected child gets the extra offset, which widens its visible part in layoutItems;
     * every other child gets 0.
     */
    private int selectedOffset(View child, int orientation) {
        int offset = 0;
        if (child.isSelected())
            offset = computeItemOffset(child, orientation);
        return offset;
    }

    /**
     * Both branches give the same value: 36 dp converted by dip2px, times scale. For example, if
     * dip2px returns 72 and scale is 1, the offset is 72 px.
     */
    private int computeItemOffset(View child, int orientation){
        int offset;
        if (orientation == 90) {
            offset = (int) (DensityUtil2.dip2px(36.0F) * getScale());
        } else {
            offset = (int) (DensityUtil2.dip2px(36.0F) * getScale());
        }
        return offset;
    }
    public float getScale() {
        return scale;
    }

    /**
     * Called by the constructors and by every rebuild, so a rebuild always returns the strip to
     * offset 0 with a new scroller and gesture detector.
     */
    private void init() {
        scrollOffset = 0;
        maxScrollOffset = 0;
        scroller = ScrollerCompat.create(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /**
     * Vertical mode stacks the children downward from paddingTop - scrollOffset + extraOffset.
     * Each child is placed so that (measured width + offset) × scale of it lies inside the view,
     * then pushed 70 dp further right. Example with a view width of 300, an unselected child 200
     * wide, scale 1, and dip2px(70) giving 140: left = 300 - 200 + 140 = 240, and right = max(300,
     * 440) + 140 = 580.
     */
    private void layoutItems() {
        if (mOrientation == 0) {
            int top = 0 - scrollOffset + extraOffset;
            top += getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int offset = selectedOffset(child, mOrientation);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int scaledRight = (int) ((child.getMeasuredWidth() + offset) * lp.getScale());
                int left = getWidth() - scaledRight + DensityUtil2.dip2px(70.0F);
                child.layout(left,
                        top,
                        Math.max(getWidth(), left + (child.getMeasuredWidth() + offset)) + DensityUtil2.dip2px(70.0F),
                        top + child.getMeasuredHeight());
                top += child.getMeasuredHeight() + itemSpacing;
            }
        } else if (mOrientation == 90) {
            // Horizontal mode lays the children from the right edge leftward, starting at width +
            // scrollOffset - extraOffset. Each child is placed against the bottom in the same way,
            // using its height and the same 70 dp push.
            int right = getWidth() + scrollOffset - extraOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int offset = selectedOffset(child, mOrientation);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int left = right - child.getMeasuredWidth();
                int scaledHeight = (int) ((offset + child.getMeasuredHeight()) * lp.getScale());
                int top = getHeight() - scaledHeight + DensityUtil2.dip2px(70.0F);
                child.layout(left,
                        top,
                        right,
                        Math.max(getHeight(), top + (offset+child.getMeasuredHeight())) + DensityUtil2.dip2px(70.0F));
                right -= child.getMeasuredWidth() + itemSpacing;
            }
        }
    }

    /**
     * Measures each child at most the view's size and sums their extents plus spacing, starting
     * from paddingTop in both orientations, then subtracts the viewport. Example: three children
     * 100 px tall, spacing 10, paddingTop 0 and a height of 250 give 330 - 250 = 80. Content that
     * fits gives 0. These measurements are the only ones the children get, so their sizes stay
     * fixed until the next rebuild.
     */
    private void updateMaxScroll() {
        maxScrollOffset = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
            child.measure(widthSpec, heightSpec);
            if (mOrientation == 0) {
                maxScrollOffset += child.getMeasuredHeight() + itemSpacing;
            } else if (mOrientation == 90) {
                maxScrollOffset += child.getMeasuredWidth() + itemSpacing;
            }
        }
        if (mOrientation == 0) {
            maxScrollOffset -= getHeight();
            if (maxScrollOffset < 0) {
                maxScrollOffset = 0;
            }
        } else if (mOrientation == 90) {
            // extraOffset is added only in orientation 90, where it moves the items left.
            maxScrollOffset += extraOffset;
            maxScrollOffset -= getWidth();
            if (maxScrollOffset < 0) {
                maxScrollOffset = 0;
            }
        }
    }

    /**
     * The order matters. The rebuild must come before the pending slide-in, because the slide
     * needs the new children and their measured sizes. updateScroll must run before layoutItems,
     * so the children are placed at the scroller's current offset.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (adapter == null) return;
        if (dataChanged) {
            rebuildChildren();
            updateChildOrientation();
            updateMaxScroll();
            dataChanged = false;
            // pendingFadeIn is consumed only during a rebuild; the fade-out end listener forces
            // that rebuild by setting dataChanged.
            if (pendingFadeIn) {
                pendingFadeIn = false;
                if (showAnimator == null || !showAnimator.isStarted()) {
                    fadeView(true);
                }
            }
        }
        if (pendingShowAnimation) {
            animateItems(true);
            pendingShowAnimation = false;
        }
        updateScroll();
        layoutItems();
        // Reposting keeps onLayout running once per frame until the fling or spring-back finishes.
        if (!scroller.isFinished()) {
            post(layoutRunnable);
        }
    }

    /**
     * Does nothing while either fade runs. If a rotation is pending, the strip fades out and
     * rotates instead of sliding; otherwise it slides out and is set to GONE at the end.
     */
    public void hide() {
        if (hideAnimator == null || !hideAnimator.isStarted()) {
            if (showAnimator == null || !showAnimator.isStarted()) {
                if (mOrientation != mPendingOrientation) {
                    rotateTo(mPendingOrientation);
                } else {
                    animateItems(false);
                }
            }
        }
    }

    /**
     * Like hide, it does nothing during a fade and turns into a rotation if one is pending.
     */
    public void show() {
        if (hideAnimator == null || !hideAnimator.isStarted()) {
            if (showAnimator == null || !showAnimator.isStarted()) {
                if (mOrientation != mPendingOrientation) {
                    rotateTo(mPendingOrientation);
                } else {
                    if (slideAnimatorSet != null) {
                        // The listeners are removed before cancel because cancel fires
                        // onAnimationEnd, and a slide-out's listener would then set the view to
                        // GONE right after it is made visible.
                        slideAnimatorSet.removeAllListeners();
                        slideAnimatorSet.cancel();
                    }
                    setVisibility(VISIBLE);
                    // Before the first rebuild there is nothing to animate, so the slide-in is
                    // left to onLayout.
                    if (getChildCount() == 0) {
                        pendingShowAnimation = true;
                        requestLayout();
                    } else {
                        animateItems(true);
                    }
                }
            }
        }
    }

    /**
     * After a rebuild, marks the view at the kept index as selected again. An index that no longer
     * fits, for example after the adapter shrinks, resets the selection to -1; previousSelected is
     * left unchanged.
     */
    private void applySelection(int selection) {
        if (selection >= 0 && selection < getChildCount()) {
            selectedPosition = selection;
            getChildAt(selectedPosition).setSelected(true);
        } else {
            selectedPosition = -1;
        }
    }

    /**
     * init runs first, so the scroll offset is back to 0 before the new children are measured and
     * laid out.
     */
    private void rebuildChildren() {
        init();
        removeAllViewsInLayout();
        fillViews();
        applySelection(selectedPosition);
    }

    /**
     * Only children that implement Rotatable get the current orientation; other children are left
     * as they are.
     */
    private void updateChildOrientation() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof Rotatable) {
                ((Rotatable) v).setOrientation(mOrientation, false);
            }
        }
    }

    /**
     * The observer is removed from the old adapter so its changes no longer trigger rebuilds. The
     * rebuild itself waits for the requested layout.
     */
    public void setAdapter(WaterMarkAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataObserver);
        dataChanged = true;
        requestLayout();
    }

    /**
     * Positions use the new spacing on the next layout, but maxScrollOffset changes only at the
     * next rebuild.
     */
    public void setItemSpacing(int spacing) {
        this.itemSpacing = spacing;
        requestLayout();
        invalidate();
    }

    public void setItemSelectedListener(ItemSelectCallback listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * Reduces the angle modulo 180, so 180 becomes 0 and 270 becomes 90.
     */
    public void rotateTo(int orientation) {
        mPendingOrientation = orientation % 180;
        animateRotation(orientation);
    }

    /**
     * While a slide or a fade runs, it retries every 500 ms with the latest mPendingOrientation,
     * so a newer rotateTo call replaces an older one that is still waiting. When nothing runs and
     * the orientation differs, it starts the fade-out, whose end listener switches the orientation
     * and triggers a rebuild with a fade-in. When the orientation already matches, nothing
     * happens.
     */
    public void animateRotation(int target) {
        if (slideAnimatorSet != null && slideAnimatorSet.isStarted()) {
            postDelayed(new Runnable() {
                public void run() {
                    animateRotation(mPendingOrientation);
                }
            }, 500);
        } else if (showAnimator != null && showAnimator.isStarted()) {
            postDelayed(new Runnable() {
                public void run() {
                    animateRotation(mPendingOrientation);
                }
            }, 500);
        } else if (hideAnimator != null && hideAnimator.isStarted()) {
            postDelayed(new Runnable() {
                public void run() {
                    animateRotation(mPendingOrientation);
                }
            }, 500);
        } else if (mOrientation != mPendingOrientation) {
            mNextOrientation = target % 180;
            fadeView(false);
        }
    }

    /**
     * -1 clears the press. Any index at or beyond the child count is ignored, leaving the current
     * press in place. At most one child is pressed at a time.
     */
    public void setPressedItem(int index) {
        if (index < getChildCount()) {
            if (pressedPosition != index) {
                if (pressedPosition != -1) {
                    getChildAt(pressedPosition).setPressed(false);
                }
                pressedPosition = index;
                if (pressedPosition != -1) {
                    getChildAt(pressedPosition).setPressed(true);
                }
            }
        }
    }

    /**
     * The bounds come from the adapter count, not the child count, so a child may be missing
     * before the next rebuild; both lookups are null-checked. Selecting the current index changes
     * nothing, including previousSelected, which the slide-out uses.
     */
    public void selectItem(int index) {
        if (index >= 0 && index < adapter.getCount()) {
            if (index != selectedPosition) {
                if (selectedPosition != -1) {
                    View v = getChildAt(selectedPosition);
                    if (v != null) {
                        v.setSelected(false);
                    }
                }
                previousSelected = selectedPosition;
                selectedPosition = index;
                if (getChildAt(selectedPosition) != null) {
                    getChildAt(selectedPosition).setSelected(true);
                }
            }
        }
    }


    /**
     * Builds one translation animator per child: translationX in orientation 0 and translationY
     * otherwise. The slide distance is the view size minus the child's measured size plus 70 dp.
     * Sliding in goes from that distance to 0, with the selected child starting one selection
     * offset further out. Sliding out goes from 0 to that distance; the selected child ends one
     * offset further, and the previously selected child both starts and ends one offset further.
     */
    private void animateItems(final boolean in) {
        List<Animator> slideAnimators = new ArrayList<Animator>(getChildCount());
        ObjectAnimator slideAnimator;
        float from = 0;
        float to = 0;
        float[] translation = {from, to};
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (mOrientation == 0) {
                int offset = computeItemOffset(child, mOrientation);
                float childHeight = child.getMeasuredWidth();
                from = getWidth() - childHeight + DensityUtil2.dip2px(70.0F);
                if (in) {
                    translation[0] = from;
                    translation[1] = 0;
                    if (i == selectedPosition)
                        translation[0] += offset;
                } else {
                    translation[0] = 0;
                    translation[1] = from;
                    if (i == selectedPosition) {
                        translation[1] += offset;
                    } else if (i == previousSelected) {
                        translation[0] += offset;
                        translation[1] += offset;
                    }
                }
                // The start value is applied now because a delayed animator does not move the
                // child until its delay ends, and the child would otherwise sit at its old
                // position during the stagger.
                ViewHelper.setTranslationX(child, translation[0]);
                slideAnimator = ObjectAnimator.ofFloat(child, "translationX", translation);
            } else {
                int offset = computeItemOffset(child, mOrientation);
                float childHeight = child.getMeasuredHeight();
                from = getHeight() - childHeight + DensityUtil2.dip2px(70.0F);
                if (in) {
                    translation[0] = from;
                    translation[1] = 0;
                    if (i == selectedPosition)
                        translation[0] += offset;
                } else {
                    translation[0] = 0;
                    translation[1] = from;
                    if (i == selectedPosition) {
                        translation[1] += offset;
                    } else if (i == previousSelected) {
                        translation[0] += offset;
                        translation[1] += offset;
                    }
                }
                ViewHelper.setTranslationY(child, translation[0]);
                slideAnimator = ObjectAnimator.ofFloat(child, "translationY", translation);
            }
            slideAnimator.setDuration(300);
            // Children are walked from last to first, so the last child starts first. With 5
            // children, child 4 starts at 0 ms and child 0 at 80 ms.
            slideAnimator.setStartDelay((getChildCount() - i - 1) * 20);
            // Overshoots the end value before settling on it.
            slideAnimator.setInterpolator(new OvershootInterpolator());
            slideAnimators.add(slideAnimator);
        }
        slideAnimatorSet = new AnimatorSet();
        slideAnimatorSet.playTogether(slideAnimators);
        slideAnimatorSet.removeAllListeners();
        // Only a slide-out hides the view at the end; show removes this listener before cancelling
        // a slide.
        slideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                if (!in) {
                    setVisibility(GONE);
                }
            }
        });
        slideAnimatorSet.start();
    }

    /**
     * Fades the whole view's alpha. The end of a fade-in requests a layout and clears
     * showAnimator. The end of a fade-out commits mNextOrientation and sets pendingFadeIn and
     * dataChanged, so the next onLayout rebuilds the children for the new orientation and fades
     * them in.
     */
    private void fadeView(boolean in) {
        if (in) {
            showAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{0.0f, 1.0f});
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    requestLayout();
                    showAnimator = null;
                }
            });
            showAnimator.start();
        } else {
            hideAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0f, 0.0f});
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mOrientation = mNextOrientation;
                    pendingFadeIn = true;
                    dataChanged = true;
                    requestLayout();
                    hideAnimator = null;
                }
            });
            hideAnimator.start();
        }
    }

    /**
     * While the scroller runs, its position on the active axis becomes scrollOffset. When it is
     * idle and no finger is down, an out-of-range offset starts a 1000 ms scroll to the nearest
     * bound. For example, an offset of -50 scrolls by +50 to 0, and maxScrollOffset + 30 scrolls
     * by -30. Starting that scroll makes onLayout post layoutRunnable, which drives the return.
     */
    private void updateScroll() {
        if (scroller.computeScrollOffset()) {
            if (mOrientation == 0) {
                scrollOffset = scroller.getCurrY();
            } else if (mOrientation == 90) {
                scrollOffset = scroller.getCurrX();
            }
        } else {
            if (!touching) {
                if (mOrientation == 0) {
                    if (scrollOffset < 0) {
                        scroller.startScroll(0, scrollOffset, 0, -scrollOffset, 1000);
                    } else if (scrollOffset > maxScrollOffset) {
                        scroller.startScroll(0, scrollOffset, 0, maxScrollOffset - scrollOffset, 1000);
                    }
                } else if (mOrientation == 90) {
                    if (scrollOffset < 0) {
                        scroller.startScroll(scrollOffset, 0, -scrollOffset, 0, 1000);
                    } else if (scrollOffset > maxScrollOffset) {
                        scroller.startScroll(scrollOffset, 0, maxScrollOffset - scrollOffset, 0, 1000);
                    }
                }
            }
        }
    }

    /**
     * An interface for a callback when an item in this list view has been clicked.
     */
    public interface OnItemClickListener {

        /**
         * A callback when an item in this list view has been clicked.
         *
         * @param parent   The list view where the click happened in
         * @param view     The item view that the click happened on.
         * @param position The position of the view in the list passed to the adapter.
         * @param id       The row id of the item on which the click happened.
         */
        void onItemClick(WaterMarkListView parent, View view, int position, long id);
    }

    /**
     * An interface for a callback when an item in the list view has been long pressed.
     */
    public interface OnItemLongClickListener {

        /**
         * A callback when an item in this list view has been long pressed.
         *
         * @param parent   The list view where the click happened in
         * @param view     The item view that the click happened on.
         * @param position The position of the view in the list passed to the adapter.
         * @param id       The row id of the item on which the click happened.
         */
        boolean onItemLongClick(WaterMarkListView parent, View view, int position, long id);
    }

    /**
     * An interface for a callback when an item in the list view has been selected.
     */
    public interface OnItemSelectedListener {

        /**
         * A callback when an item in the list view has been selected.
         *
         * @param parent   The list view where the click happened in
         * @param view     The item view that the click happened on.
         * @param position The position of the view in the list passed to the adapter.
         * @param id       The row id of the item on which the click happened.
         */
        void onItemSelected(WaterMarkListView parent, View view, int position, long id);

        /**
         * A callback when no item in the list view is selected.
         *
         * @param parent The list view that has no item selected.
         */
        void onNothingSelected(WaterMarkListView parent);
    }

    /**
     * Receives the item view, its position and the adapter's id; both the tap and the long-press
     * handlers call it 300 ms after selecting the item.
     */
    public interface ItemSelectCallback {
        void onItemSelect(WaterMarkListView waterMarkListView, View v, int position, long itemId);
    }

    /**
     * The long-press handler ignores the returned boolean.
     */
    public interface ItemLongClickCallback {
        boolean onItemLongClick(WaterMarkListView waterMarkListView, View v, int position, long itemId);
    }

    /**
     * Called 300 ms after a tap on an item, once the item is selected and hide has been called.
     */
    public interface ItemClickCallback {
        void onItemClick(WaterMarkListView waterMarkListView, View v, int position, long itemId);
    }

    /**
     * layoutItems multiplies each child's visible extent by scale, which stays 1 for params made
     * here.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        float scale = 1f;

        /**
         * The params that addItemView gives every child: MATCH_PARENT in both directions.
         */
        public LayoutParams() {
            this(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        float getScale() {
            return scale;
        }
    }
}
