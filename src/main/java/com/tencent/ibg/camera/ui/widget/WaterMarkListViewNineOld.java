/*
 * Shows watermark items from a WaterMarkAdapter as a scrollable strip that slides in from the edge
 * and slides back out, and it can turn a quarter turn. The adapter observer and setAdapter mark
 * the data as changed, and the next onLayout rebuilds the children, measures them, and places them
 * at the current scroll offset. A GestureDetector turns touches into scrolls, flings, taps and
 * long presses, and these update the selection and close the strip. A rotation fades the view out,
 * swaps the orientation, rebuilds in the next layout pass, and fades back in. Only 0 and 90 are
 * used as orientation values.
 */
package com.tencent.ibg.camera.ui.widget;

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
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.ibg.common.util.DensityUtil2;
import com.tencent.zebra.util.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkListViewNineOld extends ViewGroup
{
    /**
     * Both callbacks only set dataChanged and request a layout, so the children are rebuilt in the
     * next onLayout and not in the callback itself.
     */
    private DataSetObserver adapterObserver = new DataSetObserver()
    {
        public void onChanged()
        {
            WaterMarkListViewNineOld.this.dataChanged = true;
            WaterMarkListViewNineOld.this.invalidate();
            WaterMarkListViewNineOld.this.requestLayout();
        }

        public void onInvalidated()
        {
            WaterMarkListViewNineOld.this.dataChanged = true;
            WaterMarkListViewNineOld.this.invalidate();
            WaterMarkListViewNineOld.this.requestLayout();
        }
    };
    protected WaterMarkAdapter adapter;
    /**
     * Extra shift along the stacking axis, added to the first item's position and, in the rotated
     * case, to the scroll range.
     */
    private int baseOffset;
    /**
     * The slide animation for expand and collapse. While it is started, collapse, expand and
     * scheduleRotation wait or do nothing.
     */
    AnimatorSet animatorSet;
    protected boolean dataChanged;
    private boolean expanded = false;
    ItemClickCallback itemClickListener;
    ItemLongClickCallback itemLongClickListener;
    ItemSelectCallback itemSelectedListener;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        // Compares the raw screen coordinates of the touch with the view's on-screen bounds. This
        // keeps the hit test right no matter how this group is positioned or translated on screen.
        private boolean isTouchInView(MotionEvent paramAnonymousMotionEvent, View paramAnonymousView)
        {
            Rect localRect = new Rect();
            int[] arrayOfInt = new int[2];
            paramAnonymousView.getLocationOnScreen(arrayOfInt);
            int i = arrayOfInt[0];
            int j = i + paramAnonymousView.getWidth();
            int k = arrayOfInt[1];
            int m = k + paramAnonymousView.getHeight();
            localRect.set(i, k, j, m);
            int n = (int)paramAnonymousMotionEvent.getRawX();
            int i1 = (int)paramAnonymousMotionEvent.getRawY();
            return localRect.contains(n, i1);
        }

        // Clears any pressed item and stops a running fling, then marks the first child under the
        // finger as pressed. It returns true only when a child was hit, so a down outside every
        // item does not count as consumed here.
        public boolean onDown(MotionEvent paramAnonymousMotionEvent)
        {
            boolean bool = false;
            WaterMarkListViewNineOld.this.setPressedPosition(-1);
            WaterMarkListViewNineOld.this.scroller.abortAnimation();
            int j = WaterMarkListViewNineOld.this.getChildCount();
            for (int k = 0; k < j; k++)
            {
                View localView = WaterMarkListViewNineOld.this.getChildAt(k);
                if (isTouchInView(paramAnonymousMotionEvent, localView))
                {
                    WaterMarkListViewNineOld.this.setPressedPosition(k);
                    bool = true;
                    break;
                }
            }
            return bool;
        }

        // Ignores the fling's direction sign for closing: only a positive velocity above 2000 px/s
        // on the cross axis collapses the strip. Otherwise the scroller flings along the stacking
        // axis with 200 px of overscroll allowed past either end.
        public boolean onFling(MotionEvent paramAnonymousMotionEvent1, MotionEvent paramAnonymousMotionEvent2, float paramAnonymousFloat1, float paramAnonymousFloat2)
        {
            WaterMarkListViewNineOld.this.setPressedPosition(-1);
            if (WaterMarkListViewNineOld.this.orientation == 0)
            {
                // a fast horizontal fling closes the list, otherwise it scrolls vertically
                if (paramAnonymousFloat1 > 2000.0F)
                {
                    WaterMarkListViewNineOld.this.scroller.abortAnimation();
                    Logger.log("camdev", "playCollapseAnimation onFling");
                    WaterMarkListViewNineOld.this.collapse();
                }
                else
                {
                    ScrollerCompat localScrollerCompat2 = WaterMarkListViewNineOld.this.scroller;
                    int i = WaterMarkListViewNineOld.this.scrollOffset;
                    // In portrait the vertical velocity is negated because a finger moving down
                    // must lower scrollOffset, for example from 300 toward 0.
                    int j = (int)(-paramAnonymousFloat2);
                    int k = WaterMarkListViewNineOld.this.maxScroll;
                    localScrollerCompat2.fling(0, i, 0, j, 0, 0, 0, k, 0, 200);
                }
            }
            else if (WaterMarkListViewNineOld.this.orientation == 90)
            {
                // When rotated, the vertical velocity plays the role that the horizontal velocity
                // plays in portrait.
                if (paramAnonymousFloat2 > 2000.0F)
                {
                    WaterMarkListViewNineOld.this.scroller.abortAnimation();
                    WaterMarkListViewNineOld.this.collapse();
                }
                else
                {
                    ScrollerCompat localScrollerCompat1 = WaterMarkListViewNineOld.this.scroller;
                    int m = WaterMarkListViewNineOld.this.scrollOffset;
                    int n = (int)paramAnonymousFloat1;
                    int i1 = WaterMarkListViewNineOld.this.maxScroll;
                    // When rotated, the horizontal velocity is used as given, which matches
                    // onScroll subtracting distanceX.
                    localScrollerCompat1.fling(m, 0, n, 0, 0, i1, 0, 0, 200, 0);
                }
            }
            // The layout pass reads the scroller and keeps reposting itself while the fling runs.
            WaterMarkListViewNineOld.this.requestLayout();
            return true;
        }

        // A long press on an item selects it and collapses the strip, as a tap does. It then
        // reports to the long-click and select listeners.
        public void onLongPress(MotionEvent paramAnonymousMotionEvent)
        {
            WaterMarkListViewNineOld.this.setPressedPosition(-1);
            int i = WaterMarkListViewNineOld.this.getChildCount();
            for (int j = 0; j < i; j++)
            {
                final View localView = WaterMarkListViewNineOld.this.getChildAt(j);
                if (!isTouchInView(paramAnonymousMotionEvent, localView))
                    continue;
                WaterMarkListViewNineOld.this.selectPosition(j);
                final int k = j;
                Logger.log("camdev", "playCollapseAnimation onLongPress");
                WaterMarkListViewNineOld.this.collapse();
                if (WaterMarkListViewNineOld.this.itemLongClickListener != null)
                {
                    final Runnable local2 = new Runnable()
                    {
                        public void run()
                        {
                            if (WaterMarkListViewNineOld.this.itemLongClickListener != null)
                                WaterMarkListViewNineOld.this.itemLongClickListener.onItemLongClick2(WaterMarkListViewNineOld.this, localView, k, WaterMarkListViewNineOld.this.adapter.getItemId(k));
                        }
                    };
                    // Waits 300 ms, the length of each slide animation, so the listener runs about
                    // when the collapse finishes. The listener is checked again inside run because
                    // it may be cleared in the meantime.
                    WaterMarkListViewNineOld.this.postDelayed(local2, 300L);
                }
                if (WaterMarkListViewNineOld.this.itemSelectedListener != null)
                {
                    Runnable local3 = new Runnable()
                    {
                        public void run()
                        {
                            if (WaterMarkListViewNineOld.this.itemSelectedListener != null)
                                WaterMarkListViewNineOld.this.itemSelectedListener.onItemSelect(WaterMarkListViewNineOld.this, localView, k, WaterMarkListViewNineOld.this.adapter.getItemId(k));
                        }
                    };
                    WaterMarkListViewNineOld.this.postDelayed(local3, 300L);
                }
                break;
            }
        }

        // distanceX and distanceY are the previous position minus the current one. In portrait,
        // dragging up by 40 px raises scrollOffset by 40. When rotated, the offset grows as the
        // finger moves right. The offset is not clamped here, and updateScroll springs it back
        // once the finger lifts.
        public boolean onScroll(MotionEvent paramAnonymousMotionEvent1, MotionEvent paramAnonymousMotionEvent2, float paramAnonymousFloat1, float paramAnonymousFloat2)
        {
            WaterMarkListViewNineOld.this.setPressedPosition(-1);
            if (WaterMarkListViewNineOld.this.orientation == 0)
            {
                WaterMarkListViewNineOld.this.scrollOffset += (int)paramAnonymousFloat2;
            }
            else if (WaterMarkListViewNineOld.this.orientation == 90)
            {
                WaterMarkListViewNineOld.this.scrollOffset -= (int)paramAnonymousFloat1;
            }
            WaterMarkListViewNineOld.this.requestLayout();
            return true;
        }

        // A confirmed single tap on an item selects it, collapses the strip, and notifies the
        // click and select listeners 300 ms later. The loop returns after the first child that was
        // hit.
        public boolean onSingleTapConfirmed(MotionEvent paramAnonymousMotionEvent)
        {
            WaterMarkListViewNineOld.this.setPressedPosition(-1);
            for (int i = 0; i < WaterMarkListViewNineOld.this.getChildCount(); i++)
            {
                final View localView = WaterMarkListViewNineOld.this.getChildAt(i);
                if (!isTouchInView(paramAnonymousMotionEvent, localView))
                    continue;
                WaterMarkListViewNineOld.this.selectPosition(i);
                final int j = i;
                Logger.log("camdev", "playCollapseAnimation onSingleTapConfirmed");
                WaterMarkListViewNineOld.this.collapse();
                if (WaterMarkListViewNineOld.this.itemClickListener != null)
                {
                    final Runnable local2 = new Runnable()
                    {
                        public void run()
                        {
                            if (WaterMarkListViewNineOld.this.itemClickListener != null)
                                WaterMarkListViewNineOld.this.itemClickListener.onItemClick2(WaterMarkListViewNineOld.this, localView, j, WaterMarkListViewNineOld.this.adapter.getItemId(j));
                        }
                    };
                    WaterMarkListViewNineOld.this.postDelayed(local2, 300L);
                }
                if (WaterMarkListViewNineOld.this.itemSelectedListener != null)
                {
                    Runnable local3 = new Runnable()
                    {
                        public void run()
                        {
                            if (WaterMarkListViewNineOld.this.itemSelectedListener != null)
                                WaterMarkListViewNineOld.this.itemSelectedListener.onItemSelect(WaterMarkListViewNineOld.this, localView, j, WaterMarkListViewNineOld.this.adapter.getItemId(j));
                        }
                    };
                    WaterMarkListViewNineOld.this.postDelayed(local3, 300L);
                }
                return true;
            }
            // tap outside every item just closes the list
            WaterMarkListViewNineOld.this.collapse();
            return true;
        }

        // Returns true so the detector reports the tap as handled on release. Selection itself
        // waits for onSingleTapConfirmed.
        public boolean onSingleTapUp(MotionEvent paramAnonymousMotionEvent)
        {
            return true;
        }
    };
    private int itemSpacing;
    /**
     * Largest allowed scrollOffset, worked out in computeMaxScroll. It is 0 when the content fits,
     * so the valid range is 0 to maxScroll.
     */
    private int maxScroll;
    private GestureDetector gestureDetector;
    /**
     * Orientation in effect for layout and animation: 0 stacks items vertically, 90 stacks them
     * horizontally.
     */
    private int orientation = 0;
    /**
     * Orientation asked for by rotateTo, stored modulo 180. It differs from orientation until the
     * fade-out finishes.
     */
    private int targetOrientation = 0;
    /**
     * Orientation to apply when the hide animation ends.
     */
    private int pendingOrientation = 0;
    /**
     * Index of the child shown as pressed, or -1 when no child is pressed.
     */
    private int pressedPosition = -1;
    /**
     * Set when expand runs before any children exist. onLayout then starts the slide-in once the
     * children are built.
     */
    private boolean pendingExpand = false;
    /**
     * Posted from onLayout while the scroller is still moving, so each frame asks for another
     * layout that advances the fling or spring-back.
     */
    private Runnable layoutRunnable = new Runnable()
    {
        public void run()
        {
            WaterMarkListViewNineOld.this.requestLayout();
        }
    };
    ObjectAnimator hideAnimator;
    /**
     * Set when a fade-out for rotation ends. The next layout that rebuilds the children then
     * starts the fade-in.
     */
    protected boolean pendingShowAnimation = false;
    protected ScrollerCompat scroller;
    private float scale = 1.0F;
    /**
     * Scroll position along the stacking axis in pixels. It can go below 0 or above maxScroll
     * during drags and flings.
     */
    private int scrollOffset;
    private int selectedPosition = -1;
    /**
     * Position that was selected before the latest selectPosition. The collapse animation uses it
     * to start that item from its offset place.
     */
    private int previousSelectedPosition = -1;
    /**
     * True between ACTION_DOWN and ACTION_UP. While it is true, updateScroll does not start a
     * spring-back.
     */
    private boolean touching = false;
    ObjectAnimator showAnimator;

    public WaterMarkListViewNineOld(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        init();
    }

    public void setBaseOffset(int paramInt)
    {
        this.baseOffset = paramInt;
    }

    public WaterMarkListViewNineOld(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
        init();
        this.itemSpacing = 0;
    }

    /**
     * Asks the adapter for a new view at each position with no view to reuse and appends them in
     * adapter order, so child index equals adapter position.
     */
    private void addViewsFromAdapter()
    {
        if (this.adapter != null)
        {
            for (int i = 0; i < this.adapter.getCount(); i++)
            {
                addChildView(this.adapter.getView(i, null, this), -1);
            }
        }
    }

    private void addChildView(View paramView, int paramInt)
    {
        // addViewInLayout adds the child without requesting another layout, which fits the call
        // from inside onLayout. The default LayoutParams give MATCH_PARENT in both directions and
        // a scale of 1.
        addViewInLayout(paramView, paramInt, new WaterMarkListViewNineOld.LayoutParams(), true);
    }

    /**
     * Action 0 is ACTION_DOWN and 1 is ACTION_UP. The gesture detector only gets events while the
     * strip is expanded and VISIBLE. When collapsed, this method returns only what the normal
     * child dispatch returned.
     */
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
    {
        boolean bool1 = false;
        if (paramMotionEvent.getAction() == 0)
        {
            this.touching = true;
        }
        else if (paramMotionEvent.getAction() == 1)
        {
            this.touching = false;
            // released while overscrolled: relayout so the list springs back
            if (((this.scrollOffset < 0) || (this.scrollOffset > this.maxScroll)) && (this.scroller.isFinished()))
                requestLayout();
        }
        boolean bool2 = super.dispatchTouchEvent(paramMotionEvent);
        Logger.log("camdev", "WaterMarkListViewNineOld dispatchTouchEvent before handled=" + bool2);
        // The event is handled if either the children or the gesture detector used it.
        if ((this.expanded) && (getVisibility() == 0))
        {
            if ((this.gestureDetector.onTouchEvent(paramMotionEvent)) || (bool2))
                bool1 = true;
        }
        else
        {
            bool1 = bool2;
        }
        Logger.log("camdev", "WaterMarkListViewNineOld dispatchTouchEvent after handled=" + bool1);
        return bool1;
    }

    /**
     * Only the selected child gets extra room, and layoutChildren and animateChildren use it to
     * push that item further out.
     */
    private int getSelectedExtra(View paramView, int paramInt)
    {
        if (paramView.isSelected())
            return getSelectionPadding(paramView, paramInt);
        return 0;
    }

    /**
     * Scales 36dp by the view's scale, which init leaves at 1, so the padding is simply 36dp
     * converted to pixels.
     */
    private int getSelectionPadding(View paramView, int paramInt)
    {
        if (paramInt == 90)
            return (int)(DensityUtil2.dip2px(36.0F) * getScale());
        return (int)(DensityUtil2.dip2px(36.0F) * getScale());
    }

    public float getScale()
    {
        return this.scale;
    }

    /**
     * Resets scroll state and creates a new scroller and gesture detector. reloadChildren calls
     * this too, so each rebuild starts again at scroll offset 0 and drops any fling in progress.
     */
    private void init()
    {
        this.scrollOffset = 0;
        this.maxScroll = 0;
        this.scroller = ScrollerCompat.create(getContext());
        this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
    }

    /**
     * Places each child from its measured size, the scroll offset and its selection extra. It
     * needs computeMaxScroll to have measured the children first.
     */
    private void layoutChildren()
    {
        if (this.orientation == 0)
        {
            // items are stacked top to bottom and aligned to the right edge
            int i = 0 - this.scrollOffset + this.baseOffset + getPaddingTop();
            for (int j = 0; j < getChildCount(); j++)
            {
                View localView = getChildAt(j);
                int k = getSelectedExtra(localView, this.orientation);
                WaterMarkListViewNineOld.LayoutParams localLayoutParams = (WaterMarkListViewNineOld.LayoutParams)localView.getLayoutParams();
                // Example: if getWidth is 1080, the child is 400 px wide, 70dp is 210 px and 36dp
                // is 108 px, an unselected child gets left 1080 + 210 - 400 = 890, and a selected
                // one gets left 1080 + 210 - 508 = 782. Both extend right to 1500, so the selected
                // item sticks out 108 px further.
                float f = k + localView.getMeasuredWidth();
                int m = (int)(localLayoutParams.getScale() * f);
                int n = -m + (getWidth() + DensityUtil2.dip2px(70.0F));
                localView.layout(n, i, Math.max(getWidth(), k + (localView.getMeasuredWidth() + n)) + DensityUtil2.dip2px(70.0F), localView.getMeasuredHeight() + i);
                // The next item starts below this one plus itemSpacing. This ignores the selection
                // extra, because that extra only widens an item sideways.
                i += localView.getMeasuredHeight() + this.itemSpacing;
            }
        }
        else if (this.orientation == 90)
        {
            // rotated: items are stacked right to left and aligned to the bottom edge
            int i = 0 + getWidth() + this.scrollOffset - this.baseOffset;
            for (int j = 0; j < getChildCount(); j++)
            {
                View localView = getChildAt(j);
                int k = getSelectedExtra(localView, this.orientation);
                WaterMarkListViewNineOld.LayoutParams localLayoutParams = (WaterMarkListViewNineOld.LayoutParams)localView.getLayoutParams();
                float f = k + localView.getMeasuredHeight();
                int m = (int)(localLayoutParams.getScale() * f);
                int n = i - localView.getMeasuredWidth();
                // The same as the portrait case with the axes swapped: the selected item rises
                // higher by the selection extra, and all items reach 70dp past the bottom edge.
                int i1 = -m + (getHeight() + DensityUtil2.dip2px(70.0F));
                localView.layout(n, i1, i, Math.max(getHeight(), k + (localView.getMeasuredHeight() + i1)) + DensityUtil2.dip2px(70.0F));
                i -= localView.getMeasuredWidth() + this.itemSpacing;
            }
        }
    }

    /**
     * Measures every child with AT_MOST limits of this view's size and sums their extents plus
     * spacing along the stacking axis, starting from paddingTop. Example: five 200 px rows,
     * spacing 10, padding 20, height 800 give 20 + 5 × 210 - 800 = 270. A negative result becomes
     * 0.
     */
    private void computeMaxScroll()
    {
        this.maxScroll = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++)
        {
            View localView = getChildAt(i);
            localView.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), -2147483648), View.MeasureSpec.makeMeasureSpec(getHeight(), -2147483648));
            if (this.orientation == 0)
                this.maxScroll += localView.getMeasuredHeight() + this.itemSpacing;
            else if (this.orientation == 90)
                this.maxScroll += localView.getMeasuredWidth() + this.itemSpacing;
        }
        if (this.orientation == 0)
        {
            this.maxScroll -= getHeight();
            if (this.maxScroll < 0)
                this.maxScroll = 0;
        }
        else if (this.orientation == 90)
        {
            // The rotated range also includes baseOffset, because layoutChildren moves the first
            // item by it in that orientation.
            this.maxScroll += this.baseOffset;
            this.maxScroll -= getWidth();
            if (this.maxScroll < 0)
                this.maxScroll = 0;
        }
    }

    /**
     * Children are only rebuilt when dataChanged is set, by the adapter observer, setAdapter or
     * the end of a fade-out. The order matters: rebuild, push the orientation into the children,
     * measure in computeMaxScroll, then lay out. Nothing is laid out while no adapter is set.
     */
    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        if (this.adapter != null)
        {
            if (this.dataChanged)
            {
                reloadChildren();
                updateOrientation();
                computeMaxScroll();
                this.dataChanged = false;
                if (this.pendingShowAnimation)
                {
                    this.pendingShowAnimation = false;
                    // Skips the fade-in if one is already running, so repeated relayouts during a
                    // rotation do not restart it.
                    if ((this.showAnimator == null) || (!this.showAnimator.isStarted()))
                        animateAlpha(true);
                }
            }
            // Runs only after the rebuild above, so animateChildren sees the new children and
            // their sizes.
            if (this.pendingExpand)
            {
                animateChildren(true);
                this.pendingExpand = false;
            }
            // updateScroll must run before layoutChildren so this frame uses the scroller's newest
            // position.
            updateScroll();
            layoutChildren();
            if (!this.scroller.isFinished())
                post(this.layoutRunnable);
        }
    }

    /**
     * Does nothing while any slide or fade is running. If a rotation is still waiting, it rotates
     * instead of collapsing. Otherwise it slides the items out, and the view becomes GONE when
     * that animation ends.
     */
    public void collapse()
    {
        if (((this.animatorSet != null) && (this.animatorSet.isStarted())) || ((this.hideAnimator != null) && (this.hideAnimator.isStarted())) || ((this.showAnimator != null) && (this.showAnimator.isStarted())))
            return;
        if (this.orientation != this.targetOrientation)
        {
            rotateTo(this.targetOrientation);
            return;
        }
        if (!this.expanded)
            return;
        Logger.d("camdev", "playCollapseAnimation");
        this.expanded = false;
        animateChildren(false);
    }

    /**
     * Uses the same guards as collapse. When it proceeds, it marks the strip expanded and visible
     * before the children exist, so touches are handled at once.
     */
    public void expand()
    {
        if (((this.animatorSet != null) && (this.animatorSet.isStarted())) || ((this.hideAnimator != null) && (this.hideAnimator.isStarted())) || ((this.showAnimator != null) && (this.showAnimator.isStarted())))
            return;
        if (this.orientation != this.targetOrientation)
        {
            rotateTo(this.targetOrientation);
            return;
        }
        this.expanded = true;
        setVisibility(0);
        Logger.d("camdev", "playExpandAnimation");
        if (getChildCount() == 0)
        {
            // children are not created yet; animate after the next layout
            this.pendingExpand = true;
            requestLayout();
            return;
        }
        animateChildren(true);
    }

    /**
     * An index outside the current children resets the selection to -1, for example when a rebuild
     * leaves fewer children than before.
     */
    private void applySelection(int paramInt)
    {
        if ((paramInt < 0) || (paramInt >= getChildCount()))
        {
            this.selectedPosition = -1;
            return;
        }
        this.selectedPosition = paramInt;
        getChildAt(this.selectedPosition).setSelected(true);
    }

    /**
     * Called from onLayout. The views are replaced without requesting more layouts, and the saved
     * selectedPosition is applied again to the new children.
     */
    private void reloadChildren()
    {
        init();
        removeAllViewsInLayout();
        addViewsFromAdapter();
        applySelection(this.selectedPosition);
    }

    /**
     * Passes the current orientation, with the false flag, to each child that implements
     * Rotatable. Other children are left as they are.
     */
    private void updateOrientation()
    {
        for (int i = 0; ; i++)
        {
            if (i >= getChildCount())
                return;
            View localView = getChildAt(i);
            if ((localView instanceof Rotatable))
                ((Rotatable)localView).setOrientation(this.orientation, false);
        }
    }

    /**
     * Registers the observer on the new adapter and forces a rebuild in the next layout. The old
     * adapter is unregistered first so its changes no longer reach this view.
     */
    public void setAdapter(WaterMarkAdapter paramWaterMarkAdapter)
    {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.adapterObserver);
        this.adapter = paramWaterMarkAdapter;
        this.adapter.registerDataSetObserver(this.adapterObserver);
        this.dataChanged = true;
        requestLayout();
    }

    public void setItemSpacing(int paramInt)
    {
        this.itemSpacing = paramInt;
        requestLayout();
        invalidate();
    }

    /**
     * Sets the listener that both the tap and the long-press handlers use after a selection.
     */
    public void setOnItemSelectedListener(WaterMarkListViewNineOld.ItemSelectCallback paramItemSelectCallback)
    {
        this.itemSelectedListener = paramItemSelectCallback;
    }

    /**
     * Reduces the angle modulo 180, so 270 becomes 90 and 180 becomes 0. scheduleRotation gets the
     * unreduced value and reduces it again itself.
     */
    public void rotateTo(int paramInt)
    {
        this.targetOrientation = (paramInt % 180);
        scheduleRotation(paramInt);
    }

    /**
     * While a slide, fade-in or fade-out is running, it checks again every 500 ms using the newest
     * targetOrientation, so several quick rotations end at the last one asked for. When idle and
     * the orientation differs, it starts the fade-out that changes the orientation.
     */
    public void scheduleRotation(final int paramInt)
    {
        // while any animation runs, retry later with the latest target orientation
        if ((this.animatorSet != null) && (this.animatorSet.isStarted()))
        {
            Runnable local3 = new Runnable()
            {
                public void run()
                {
                    WaterMarkListViewNineOld.this.scheduleRotation(WaterMarkListViewNineOld.this.targetOrientation);
                }
            };
            postDelayed(local3, 500L);
            return;
        }
        if ((this.showAnimator != null) && (this.showAnimator.isStarted()))
        {
            Runnable local4 = new Runnable()
            {
                public void run()
                {
                    WaterMarkListViewNineOld.this.scheduleRotation(WaterMarkListViewNineOld.this.targetOrientation);
                }
            };
            postDelayed(local4, 500L);
            return;
        }
        if ((this.hideAnimator != null) && (this.hideAnimator.isStarted()))
        {
            Runnable local5 = new Runnable()
            {
                public void run()
                {
                    WaterMarkListViewNineOld.this.scheduleRotation(WaterMarkListViewNineOld.this.targetOrientation);
                }
            };
            postDelayed(local5, 500L);
            return;
        }
        if (this.orientation != this.targetOrientation)
        {
            this.pendingOrientation = (paramInt % 180);
            animateAlpha(false);
        }
    }

    /**
     * Values at or above the child count are ignored. Passing -1 clears the pressed state. The old
     * pressed child is released before the new one is marked.
     */
    public void setPressedPosition(int paramInt)
    {
        if ((paramInt < getChildCount()) && (this.pressedPosition != paramInt))
        {
            if (this.pressedPosition != -1)
                getChildAt(this.pressedPosition).setPressed(false);
            this.pressedPosition = paramInt;
            if (this.pressedPosition != -1)
                getChildAt(this.pressedPosition).setPressed(true);
        }
    }

    /**
     * The bounds come from the adapter count, not the child count, so the view lookups below are
     * checked for null in case the children are not built yet. Selecting the position that is
     * already selected does nothing and leaves previousSelectedPosition unchanged.
     */
    public void selectPosition(int paramInt)
    {
        if ((paramInt < 0) || (paramInt >= this.adapter.getCount()) || (paramInt == this.selectedPosition))
            return;
        if (this.selectedPosition != -1)
        {
            View localView = getChildAt(this.selectedPosition);
            if (localView != null)
                localView.setSelected(false);
        }
        // The collapse animation reads this to move the item that was selected before.
        this.previousSelectedPosition = this.selectedPosition;
        this.selectedPosition = paramInt;
        if (getChildAt(this.selectedPosition) != null)
            getChildAt(this.selectedPosition).setSelected(true);
    }

    /**
     * Builds one translation animator per child along the cross axis. Expanding moves each child
     * from its hidden offset to 0, and collapsing moves it from 0 to that offset. The selected
     * item travels an extra selection padding so it starts or ends as far off as the others.
     */
    private void animateChildren(final boolean expand)
    {
        int i = getChildCount();
        List<Animator> localList = new ArrayList<Animator>(i);
        float[] arrayOfFloat = new float[2];
        arrayOfFloat[0] = 0.0F;
        arrayOfFloat[1] = 0.0F;
        // children slide in from (or out to) the edge, the last one first
        for (int j = i - 1; j >= 0; j--)
        {
            View localView = getChildAt(j);
            ObjectAnimator localObject;
            if (this.orientation == 0)
            {
                int k = getSelectionPadding(localView, this.orientation);
                // Hidden offset: how far right the child must move for its left edge to sit 70dp
                // past this view's right edge. A 400 px child in a 1080 px view with 70dp at 210
                // px gives 890.
                int m = getWidth() - localView.getMeasuredWidth() + DensityUtil2.dip2px(70.0F);
                if (expand)
                {
                    arrayOfFloat[0] = m;
                    arrayOfFloat[1] = 0.0F;
                    if (j == this.selectedPosition)
                        arrayOfFloat[0] = (m + k);
                }
                else
                {
                    arrayOfFloat[0] = 0.0F;
                    arrayOfFloat[1] = m;
                    if (j == this.selectedPosition)
                    {
                        arrayOfFloat[1] = (k + arrayOfFloat[1]);
                    }
                    else if (j == this.previousSelectedPosition)
                    {
                        // A previously selected item starts from the selection padding and travels
                        // the same extra distance, so its motion matches the selected item's.
                        arrayOfFloat[0] += k;
                        arrayOfFloat[1] = (k + arrayOfFloat[1]);
                    }
                }
                // The start value is set at once so that, during its start delay, each child
                // already sits where its animation begins.
                ViewHelper.setTranslationX(localView, arrayOfFloat[0]);
                localObject = ObjectAnimator.ofFloat(localView, "translationX", arrayOfFloat);
            }
            else
            {
                int n = getSelectionPadding(localView, this.orientation);
                int i1 = getHeight() - localView.getMeasuredHeight() + DensityUtil2.dip2px(70.0F);
                if (expand)
                {
                    arrayOfFloat[0] = i1;
                    arrayOfFloat[1] = 0.0F;
                    if (j == this.selectedPosition)
                        arrayOfFloat[0] = (n + i1);
                }
                else
                {
                    arrayOfFloat[0] = 0.0F;
                    arrayOfFloat[1] = i1;
                    if (j == this.selectedPosition)
                        arrayOfFloat[1] = (n + arrayOfFloat[1]);
                    else if (j == this.previousSelectedPosition)
                    {
                        arrayOfFloat[0] += n;
                        arrayOfFloat[1] = (n + arrayOfFloat[1]);
                    }
                }
                ViewHelper.setTranslationY(localView, arrayOfFloat[0]);
                localObject = ObjectAnimator.ofFloat(localView, "translationY", arrayOfFloat);
            }
            localObject.setDuration(300L);
            // Staggers the start by 20 ms per step, with the last child first. With five children,
            // child 4 starts at 0 ms and child 0 at 80 ms.
            localObject.setStartDelay((i - j - 1) * 20);
            localObject.setInterpolator(new OvershootInterpolator());
            localList.add(localObject);
        }
        this.animatorSet = new AnimatorSet();
        this.animatorSet.playTogether(localList);
        this.animatorSet.removeAllListeners();
        this.animatorSet.addListener(new AnimatorListenerAdapter()
        {

            // Only a collapse hides the view at the end. Through setVisibility this hides every
            // child too.
            public void onAnimationEnd(Animator paramAnonymousAnimator)
            {
                if (!expand)
                    WaterMarkListViewNineOld.this.setVisibility(8);
            }
        });
        this.animatorSet.start();
    }

    /**
     * The fade-in clears showAnimator when it ends, and the fade-out clears hideAnimator when it
     * ends, so the isStarted guards elsewhere see the view as idle again.
     */
    private void animateAlpha(final boolean show)
    {
        if (show)
        {
            this.showAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[] { 0.0F, 1.0F });
            this.showAnimator.addListener(new AnimatorListenerAdapter()
            {
                public void onAnimationEnd(Animator paramAnonymousAnimator)
                {
                    WaterMarkListViewNineOld.this.requestLayout();
                    WaterMarkListViewNineOld.this.showAnimator = null;
                }
            });
            this.showAnimator.start();
            return;
        }
        // fade out, then apply the new orientation and fade back in after relayout
        this.hideAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[] { 1.0F, 0.0F });
        this.hideAnimator.addListener(new AnimatorListenerAdapter()
        {

            // Applying the orientation only after the view is fully transparent hides the
            // relayout. Setting dataChanged makes onLayout rebuild the children in the new
            // orientation and then start the fade-in.
            public void onAnimationEnd(Animator paramAnonymousAnimator)
            {
                WaterMarkListViewNineOld.this.orientation = WaterMarkListViewNineOld.this.pendingOrientation;
                WaterMarkListViewNineOld.this.pendingShowAnimation = true;
                WaterMarkListViewNineOld.this.dataChanged = true;
                WaterMarkListViewNineOld.this.requestLayout();
                WaterMarkListViewNineOld.this.hideAnimator = null;
            }
        });
        this.hideAnimator.start();
    }

    /**
     * While the scroller runs, its current position on the active axis becomes scrollOffset. When
     * it has stopped and the finger is up, an offset outside 0 to maxScroll starts a 1000 ms
     * scroll back to the nearest end. The posted layoutRunnable then drives it frame by frame.
     */
    private void updateScroll()
    {
        if (this.scroller.computeScrollOffset())
        {
            if (this.orientation == 0)
                this.scrollOffset = this.scroller.getCurrY();
            else if (this.orientation == 90)
                this.scrollOffset = this.scroller.getCurrX();
            return;
        }
        if (this.touching)
            return;
        // scroll back into range after an overscroll
        if (this.orientation == 0)
        {
            // Example: an offset of -120 starts a scroll from -120 by +120, ending at 0. An offset
            // of 400 with maxScroll 270 scrolls by -130.
            if (this.scrollOffset < 0)
                this.scroller.startScroll(0, this.scrollOffset, 0, -this.scrollOffset, 1000);
            else if (this.scrollOffset > this.maxScroll)
                this.scroller.startScroll(0, this.scrollOffset, 0, this.maxScroll - this.scrollOffset, 1000);
        }
        else if (this.orientation == 90)
        {
            if (this.scrollOffset < 0)
                this.scroller.startScroll(this.scrollOffset, 0, -this.scrollOffset, 0, 1000);
            else if (this.scrollOffset > this.maxScroll)
                this.scroller.startScroll(this.scrollOffset, 0, this.maxScroll - this.scrollOffset, 0, 1000);
        }
    }

    /**
     * Sets the same visibility on every child, so GONE (8) at the end of a collapse also hides
     * each item.
     */
    public void setVisibility(int paramInt)
    {
        super.setVisibility(paramInt);
        for (int i = 0; ; i++)
        {
            if (i >= getChildCount())
                return;
            getChildAt(i).setVisibility(paramInt);
        }
    }

    /**
     * Layout parameters for this list. Their scale multiplies each child's extent in
     * layoutChildren, and it stays 1 unless code in the same package changes the field.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams
    {
        float scale = 1.0F;

        /**
         * Defaults to MATCH_PARENT (-1) in both directions. layoutChildren ignores these sizes and
         * uses the measured ones.
         */
        public LayoutParams()
        {
            this(-1, -1);
        }

        public LayoutParams(Context paramContext, AttributeSet paramAttributeSet)
        {
            super(paramContext, paramAttributeSet);
        }

        public LayoutParams(int paramInt1, int paramInt2)
        {
            super(paramInt1, paramInt2);
        }

        float getScale()
        {
            return this.scale;
        }
    }

    /**
     * Notified 300 ms after a long press selects an item, with the item's view, its position and
     * the adapter's id for it.
     */
    public static abstract interface ItemLongClickCallback
    {
        public abstract boolean onItemLongClick2(WaterMarkListViewNineOld paramWaterMarkListViewNineOld, View paramView, int paramInt, long paramLong);
    }

    public static abstract interface OnItemLongClickListener
    {
        public abstract boolean onItemLongClick(WaterMarkListViewNineOld paramWaterMarkListViewNineOld, View paramView, int paramInt, long paramLong);
    }

    /**
     * Notified 300 ms after a confirmed tap selects an item, with the same arguments as the
     * long-press callback.
     */
    public static abstract interface ItemClickCallback
    {
        public abstract void onItemClick2(WaterMarkListViewNineOld paramWaterMarkListViewNineOld, View paramView, int paramInt, long paramLong);
    }

    public static abstract interface OnItemClickListener
    {
        public abstract void onItemClick(WaterMarkListViewNineOld paramWaterMarkListViewNineOld, View paramView, int paramInt, long paramLong);
    }

    /**
     * Notified after both taps and long presses, in addition to the click or long-click callback.
     */
    public static abstract interface ItemSelectCallback
    {
        public abstract void onItemSelect(WaterMarkListViewNineOld paramWaterMarkListViewNineOld, View paramView, int paramInt, long paramLong);
    }

    public static abstract interface OnItemSelectedListener
    {
        public abstract void onItemSelected(WaterMarkListViewNineOld paramWaterMarkListViewNineOld, View paramView, int paramInt, long paramLong);

        public abstract void onNothingSelected(WaterMarkListViewNineOld paramWaterMarkListViewNineOld);
    }
}
