/*
 * Groups child elements and aligns them as one block inside this node's width. When dirty it first
 * lays out the children through the base class, then takes the bounding box of all children, works
 * out a horizontal shift for center, left or right alignment, and adds that shift plus the root
 * offsets to each child's views before adjusting position at direction 90 and scaling. Image
 * children whose parent is a LayoutElement skip those offset and scaling steps themselves, so they
 * are applied here once.
 */
package com.tencent.watermark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.zebra.util.logging.Logger;

public class LayoutElement extends NodeElement{
	private static final String TAG = "LayoutElement";
	/**
	 * Alignment name: center, left or right; any other value, including null, leaves the shift at
	 * 0.
	 */
	public String mAlign;
	
	@Override
	public void layout(ViewGroup layout, int direct, boolean isUnLock, int shotOrientation, Context act)
	{
		orientationChange(direct, isUnLock);

		Logger.v(TAG, "layout() this = " + this + " ; dirty = " + isDirty);
		if (!isDirty) {
			super.layout(layout, direct, isUnLock, shotOrientation, act);
		} else {
			mUnLock = isUnLock;
			int curtOrientation = direct;
			if (!isUnLock) {
				curtOrientation = shotOrientation;
			}
			super.layout(layout, direct, isUnLock, shotOrientation, act);

			// The -1 marker lets the first child set every bound, so the bounds assume children
			// never sit at -1.
			int x0 = -1, y0 = -1, x1 = -1, y1 = -1;//-1表示还没赋值
			//宽度
			int x = WatermarkAttribute.getIntAttribute(defaultAttributes, (curtOrientation == 0) ? 7 : 3);
			int y = WatermarkAttribute.getIntAttribute(defaultAttributes, (curtOrientation == 0) ? 8 : 4);
			int w = WatermarkAttribute.getIntAttribute(defaultAttributes, (curtOrientation == 0) ? 9 : 5);
			int h = WatermarkAttribute.getIntAttribute(defaultAttributes, (curtOrientation == 0) ? 10 : 6);

			int root_x = WatermarkAttribute.getIntAttribute(getRoot().defaultAttributes, (curtOrientation == 0) ? 7 : 3);
			int root_y = WatermarkAttribute.getIntAttribute(getRoot().defaultAttributes, (curtOrientation == 0) ? 8 : 4);

			int root_w = WatermarkAttribute.getIntAttribute(getRoot().defaultAttributes, (curtOrientation == 0) ? 9 : 5);
			int root_h = WatermarkAttribute.getIntAttribute(getRoot().defaultAttributes, (curtOrientation == 0) ? 10 : 6);

			mOrient = direct;
			for (int i = 0; i < getChildList().size(); i++) {
				NodeElement ele = getChildList().get(i);
				int x0_temp = ele.getLeftTop()[0];
				int y0_temp = ele.getLeftTop()[1];
				int x1_temp = ele.getRightBottom()[0];
				int y1_temp = ele.getRightBottom()[1];
				if (x0 > x0_temp || x0 == -1) {
					x0 = x0_temp;
				}
				if (y0 > y0_temp || y0 == -1) {
					y0 = y0_temp;
				}
				if (x1 < x1_temp || x1 == -1) {
					x1 = x1_temp;
				}
				if (y1 < y1_temp || y1 == -1) {
					y1 = y1_temp;
				}
			}

			int w_temp = x1 - x0;//现在宽度
			int x_base = 0;//新位置
			//对齐方式
			if ("center".equals(mAlign)) {//居中
				// Example: width 300 and children spanning 100 to 220 give w_temp 120 and a center
				// shift of 90, added to each child's existing margin.
				x_base = (w - w_temp) / 2;
			} else if ("left".equals(mAlign)) {//左对齐
				x_base = 0;
			} else if ("right".equals(mAlign)) {//右对齐
				x_base = w - w_temp;
			}

			for (int j = 0; j < getChildList().size(); j++) {
				NodeElement temp = getChildList().get(j);
				View view = temp.mView;
				View btnView = temp.mBtnView;

				// Every child must already have mView with RelativeLayout params from the super
				// layout above.
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) view.getLayoutParams();
				rl.leftMargin += x_base;
				rl.topMargin += root_y;
				rl.leftMargin += root_x;

				if (btnView != null) {
					rl = (RelativeLayout.LayoutParams) btnView.getLayoutParams();
					rl.leftMargin += x_base;
					rl.topMargin += root_y;
					rl.leftMargin += root_x;
				}

				//位移
				if (direct == 90) {
					temp.adjustPos(direct);
				}
				scaleElementView(view, direct, isUnLock, shotOrientation);
				scaleElementView(btnView, direct, isUnLock, shotOrientation);
			}

			isDirty = false;
		}
	}
	
	@Override
	public void refreshContent()
	{
		Logger.v(TAG, "refreshContent() this = " + this);
		super.refreshContent();
	} 
	
	@Override
	public String toString() {
		return "LayoutElement { " + "mAlign='" + mAlign +"' }";
	}
}
