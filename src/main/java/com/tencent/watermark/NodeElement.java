/*
 * Base node of a watermark element tree: each node keeps its child nodes, a parent link, up to two
 * views and a dirty flag. layout and refreshContent walk the children depth-first in insertion
 * order. The remaining helpers edit the RelativeLayout params of views in place: shrinking them by
 * three quarters, placing them against another node's view, adding root offsets, and measuring the
 * box around mView and mBtnView. Several helpers cast getRoot() to FrameElement and read its
 * defaultAttributes or mSid, so they need a FrameElement at the top of the tree.
 */
package com.tencent.watermark;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat2;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.watermark.utils.WatermarkXMLUtils;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeElement implements INode {
    private static final String TAG = "NodeElement";

    /**
     * Layout params of both views are cast to RelativeLayout.LayoutParams by adjustPos, getLeftTop
     * and getRightBottom, so the views must sit in a RelativeLayout.
     */
    public PowerImageView mView;
    public PowerImageView mBtnView;

    /**
     * Starts true; setDirtyToRoot returns at once on a dirty node, and that early return is what
     * ends its recursion across siblings, children and parent.
     */
    protected boolean isDirty = true;
    public NodeElement mParent;

    /**
     * When set, adjustRelative places this node's view against mRelativeNode.mView.mInfo, and
     * mRelativeType picks the corner, so it must be non-null whenever mRelativeNode is.
     */
    public NodeElement mRelativeNode;
    public String mRelativeType;
    /**
     * orientationChange compares new values against mOrient and mUnLock to decide whether to mark
     * the node dirty.
     */
    public int mOrient;
    public boolean mUnLock = true;

    /**
     * Integer-keyed attributes read through WatermarkAttribute.getIntAttribute; on the root, keys
     * 3, 4, 7, 8, 9 and 10 are read by the layout helpers here.
     */
    public SparseArrayCompat2<Object> defaultAttributes = new SparseArrayCompat2<>();

    //子元素
    private List<NodeElement> childList = new ArrayList<NodeElement>();

    public NodeElement() {
    }


    /**
     * 添加子元素
     */
    public void AddChild(NodeElement child) {
        // No null or duplicate check, and child.mParent is not set here; getRoot and
        // setDirtyToRoot follow mParent, so that link has to be set separately.
        childList.add(child);
    }

    public List<NodeElement> getChildList() {
        // Returns the live list, so changes made through it change the tree.
        return childList;
    }

    @Override
    public void layout(ViewGroup parent, int orient, boolean unLock, int shotOrient, Context context) {
        // Every child gets the same parent, orientation and lock values; the elapsed time since st
        // is logged per child.
        for (int i = 0; i < childList.size(); i++) {
            long st;
            st = System.currentTimeMillis();
            childList.get(i).layout(parent, orient, unLock, shotOrient, context);
            Logger.d(TAG, "layout(), child @ " + i + ", child = " + childList.get(i) + ", time cost = " + DateUtils
                    .calcTimeCost(st));
        }
    }

    /**
     * 刷新显示内容
     */
    @Override
    public void refreshContent() {
        // Refresh is passed down to every child in list order.
        for (int i = 0; i < childList.size(); i++) {
            childList.get(i).refreshContent();
        }
    }


    /**
     * 未解锁且拍摄方向与当前方向不一致时，缩放图元
     */
    protected void scaleElementView(View view, int orient, boolean unLock, int shotOrient) {
        // Scaling happens only when locked and the shot orientation differs; orient 0 shrinks from
        // the left and top (type 1), any other orient keeps the right side anchored (type 2).
        if (!unLock && shotOrient != orient) {
            if (orient == 0) {
                scaleView(view, 1);
            } else {
                scaleView(view, 2);
            }
        }
    }

    /**
     * A null view is ignored; any scaleType other than 1 or 2 leaves the params unchanged.
     */
    protected void scaleView(View view, int scaleType) {
        if (view != null) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (scaleType == 1) {
                // Each value is cut to three quarters and truncated, e.g. leftMargin 100 becomes
                // 75 and width 45 becomes 33.
                rl.leftMargin = (int) (rl.leftMargin * 0.75);
                rl.topMargin = (int) (rl.topMargin * 0.75);
                rl.width = (int) (rl.width * 0.75);
                rl.height = (int) (rl.height * 0.75);
            } else if (scaleType == 2){
                rl.rightMargin = (int) (rl.rightMargin * 0.75);
                rl.topMargin = (int) (rl.topMargin * 0.75);
                rl.width = (int) (rl.width * 0.75);
                rl.height = (int) (rl.height * 0.75);
                // leftMargin is recomputed so that left, width and right fill three quarters of
                // root attribute 10, e.g. 800*3/4 - 75 - 30 = 495; bottomMargin uses attribute 9
                // the same way with top and height.
                rl.leftMargin = WatermarkAttribute
                        .getIntAttribute(((FrameElement) getRoot()).defaultAttributes, 10)
                        * 3 / 4 - rl.rightMargin - rl.width;
                rl.bottomMargin = WatermarkAttribute
                        .getIntAttribute(((FrameElement) getRoot()).defaultAttributes, 9)
                        * 3 / 4 - rl.topMargin - rl.height;
                Logger.d("FreeMove", "scaleView - sid = " + ((FrameElement) getRoot()).mSid);
            }
        }
    }

    protected void adjustPos(int orient) {
        // Needs mView non-null; the root's mSid selects the array whose first and second entries
        // are passed to transformParamsToLand for both views.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        String id = ((FrameElement) getRoot()).mSid;
        WatermarkXMLUtils.transformParamsToLand(rl, DataManager.getInstance().getWatermarkRootWHBySid(id)[0],
                DataManager.getInstance().getWatermarkRootWHBySid(id)[1], orient);
        int[] paddings = WatermarkXMLUtils.TransformPaddingToLand(mView, orient);
        mView.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        // Padding is transformed and applied before rotateAndScale, and mBtnView gets the same
        // treatment when present.
        mView.rotateAndScale();
        if (mBtnView != null) {
            RelativeLayout.LayoutParams rlBtn = (RelativeLayout.LayoutParams) mBtnView.getLayoutParams();
            WatermarkXMLUtils.transformParamsToLand(rlBtn, DataManager.getInstance().getWatermarkRootWHBySid(id)[0],
                    DataManager.getInstance().getWatermarkRootWHBySid(id)[1], orient);
            paddings = WatermarkXMLUtils.TransformPaddingToLand(mBtnView, orient);
            mBtnView.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
            mBtnView.rotateAndScale();
        }
    }

    protected void orientationChange(int orient, boolean unLock) {
        // Only ever sets the flag; a change in either orientation or lock state is enough.
        if (orient != mOrient || mUnLock != unLock)
            this.isDirty = true;
    }

    public void setDirtyToRoot(boolean closestDirtyBrother) {
        // The boolean argument is not read; recursion always passes false.
        if (isDirty) return;
        isDirty = true;
        // Under a LayoutElement parent all siblings are marked, including this node, which returns
        // at once since it is already dirty.
        if (mParent != null && mParent instanceof LayoutElement) {
            List<NodeElement> childList = mParent.getChildList();
            for (int i = 0; i < childList.size(); i++)
                childList.get(i).setDirtyToRoot(false);
        }
        // Then every child is marked, and each marked child spreads the flag further the same way.
        List<NodeElement> childList = getChildList();
        if (childList != null)
            for (int i = 0; i < childList.size(); i++)
                childList.get(i).setDirtyToRoot(false);
        // Upward spread continues only through LayoutElement parents; any other parent type stops
        // it.
        if (mParent != null && mParent instanceof LayoutElement) {
            mParent.setDirtyToRoot(false);
        }
    }

    /**
     * Marks each direct child with its subtree; a child that is already dirty is skipped with its
     * whole subtree, and this node gets marked only when it is a LayoutElement and the children's
     * mParent.
     */
    public void setAllDirty() {
        if (childList == null || childList.size() == 0)
            return;
        for (NodeElement nodeElement : childList) {
            nodeElement.setDirtyToRoot(true);
        }
    }

    /**
     * Follows mParent until it is null; a cycle in the parent links would never end.
     */
    public NodeElement getRoot() {
        NodeElement element = this;
        while (element.mParent != null) {
            element = element.mParent;
        }
        return element;
    }

    public void adjustRelative(RelativeLayout.LayoutParams rivrl, View view, int[] padding) {
        if (mRelativeNode != null) {
            // Ratio of camera width to camera viewport width, both read from the WatermarkShow
            // instance.
            float scale_1 = WatermarkShow.getInstance().Camera_w * 1f / WatermarkShow.getInstance().Camera_viewport_w;

            // Needs mRelativeNode.mView non-null; when its mInfo is null the params are left as
            // they are.
            ViewInfo info = mRelativeNode.mView.mInfo;
            if(info!=null) {

                int x = info.x;
                int y = info.y;
                int width = info.width;
                int height = info.height;

                // Example for topright with info x=10, y=20, width=50 and padding 5,3: topMargin
                // 23, leftMargin 65; topleft instead puts the view's own width to the left of x,
                // and the bottom types add info height to top.
                if (mRelativeType.compareTo("topright") == 0)
                {
                    rivrl.topMargin = padding[1] + y;
                    rivrl.leftMargin = padding[0] + width + x;
                    view.setLayoutParams(rivrl);
                    int a = (int) ((x + width) * scale_1);
                    int b = (int) (y * scale_1);
                } else
                    if (mRelativeType.compareTo("topleft") == 0) {
                        rivrl.topMargin = padding[1] + y;
                        rivrl.leftMargin = padding[0] + x - rivrl.width;
                        view.setLayoutParams(rivrl);
                        int a = (int) (x * scale_1);
                        int b = (int) (y * scale_1);
                    } else
                        if (mRelativeType.compareTo("bottomright") == 0) {
                            rivrl.topMargin = padding[1] + height + y;
                            rivrl.leftMargin = padding[0] + width + x;
                            view.setLayoutParams(rivrl);
                            int a = (int) ((x + width) * scale_1);
                            int b = (int) (y * scale_1);
                        } else
                            if (mRelativeType.compareTo("bottomleft") == 0) {
                                rivrl.topMargin = padding[1] + height + y;
                                rivrl.leftMargin = padding[0] + x;
                                view.setLayoutParams(rivrl);
                                int a = (int) (x * scale_1);
                                int b = (int) ((y + height) * scale_1);
                            } else
                                if (mRelativeType.compareTo("background") == 0) {
                                    rivrl.leftMargin = x - padding[0];
                                    rivrl.topMargin = y - padding[1];
                                    rivrl.width = padding[0] + width + padding[2];
                                    rivrl.height = padding[1] + height + padding[3];
                                    view.setLayoutParams(rivrl);
                                }
            }
        }
    }

    /**
     * 根据orient加上根元素的上、左边距
     */
    public void adjustLayoutNoAlign(View view, int orient) {
        // Root offsets are keys 8 (top) and 7 (left) when orient is 0, otherwise 4 and 3; params
        // change in place without setLayoutParams.
        if (view != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            int top = lp.topMargin;
            top += WatermarkAttribute.getIntAttribute(((FrameElement) getRoot()).defaultAttributes, (orient == 0 ? 8 : 4));
            lp.topMargin = top;
            int left = lp.leftMargin;
            left += WatermarkAttribute.getIntAttribute(((FrameElement) getRoot()).defaultAttributes, (orient == 0 ? 7 : 3));
            lp.leftMargin = left;
        }
    }

    /**
     * 调整布局对齐
     */
    public void adjustLayoutAlign(View view, String align, int[] padding, int orient) {
        if (view != null) {
            // Starting at -1 makes each first comparison take the view's own values, so width and
            // height end up as lp.width and lp.height.
            int x = -1, y = -1, width = -1, height = -1;
            RelativeLayout.LayoutParams lpTemp, lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            int tempX = lp.leftMargin;
            int tempY = lp.topMargin;
            int tempWidth = tempX + lp.width;
            int tempHeight = tempY + lp.height;
            if (x == -1 || x > tempX) {
                x = tempX;
            }
            if (y == -1 || y > tempY) {
                y = tempY;
            }
            if (width == -1 || width < tempWidth) {
                width = tempWidth;
            }
            if (height == -1 || height < tempHeight) {
                height = tempHeight;
            }
            width = width - x;
            height = height - y;
            int dxAlign = 0;
            // padding[2] is the width aligned within: with 200 and a width of 60, center shifts
            // left by 70, right by 140; any other align shifts nothing.
            if (align.compareTo("center") == 0) {
                dxAlign = (padding[2] - width) / 2;
            } else if (align.compareTo("left") == 0) {
                dxAlign = 0;
            } else if (align.compareTo("right") == 0) {
                dxAlign = padding[2] - width;
            }
            lpTemp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp.leftMargin +=dxAlign;
            int top = lp.topMargin;
            // After the shift, the same root offsets as adjustLayoutNoAlign are added.
            top += WatermarkAttribute.getIntAttribute(((FrameElement) getRoot()).defaultAttributes, (orient == 0 ? 8 : 4));
            lp.topMargin = top;
            int left = lp.leftMargin;
            left += WatermarkAttribute.getIntAttribute(((FrameElement) getRoot()).defaultAttributes, (orient == 0 ? 7 : 3));
            lp.leftMargin = left;

        }
    }

    /**
     * 获取左上角坐标
     */
    public int[] getLeftTop() {
        // Result is the smaller left and top of the two views; without mBtnView it copies mView,
        // and without mView it is compared against 0, e.g. a button at 20,30 gives 0,0.
        int mLeft = 0, mTop = 0;
        int mLeftBtn = 0, mTopBtn = 0;
        if (mView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mView.getLayoutParams();
            mLeft = lp.leftMargin;
            mTop = lp.topMargin;
            mLeftBtn = mLeft;
            mTopBtn = mTop;
        }
        if (mBtnView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBtnView.getLayoutParams();
            mLeftBtn = lp.leftMargin;
            mTopBtn = lp.topMargin;
        }
        int x, y;
        if (mLeftBtn <= mLeft) {
            x = mLeftBtn;
        } else {
            x = mLeft;
        }
        if (mTopBtn <= mTop) {
            y = mTopBtn;
        } else {
            y = mTop;
        }
        int[] result;
        result = new int[2];
        result[0] = x;
        result[1] = y;
        return result;
    }

    /**
     * 获取右下角坐标
     */
    public int[] getRightBottom() {
        // Result is the larger right and bottom edge; a missing view counts as 0, e.g. view left
        // 10 width 50 gives 60, button left 40 width 30 gives 70, so x is 70.
        int mRight = 0, mBottom = 0;
        int mRightBtn = 0, mBottomBtn = 0;
        if (mView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mView.getLayoutParams();
            mRight = (lp.leftMargin + lp.width);
            mBottom = (lp.topMargin + lp.height);
        }
        if (mBtnView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBtnView.getLayoutParams();
            mRightBtn = (lp.leftMargin + lp.width);
            mBottomBtn = (lp.topMargin + lp.height);
        }
        int x, y;
        if (mRightBtn >= mRight) {
            x = mRightBtn;
        } else {
            x = mRight;
        }
        if (mBottomBtn >= mBottom) {
            y = mBottomBtn;
        } else {
            y = mBottom;
        }
        int[] result;
        result = new int[2];
        result[0] = x;
        result[1] = y;
        return result;
    }
}
