/*
 * A HorizontalScrollView whose constructor reads item spacing (index 0) and column count (index 1)
 * from styleable attributes. It computes an item width that fits columnCount items and their gaps
 * into the screen width. It then adds a horizontal LinearLayout holding a GridView that uses the
 * spacing as its horizontal gap.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.tencent.ibg.camera.CameraStyleables;

public class SmoothHorizontalScrollListView extends HorizontalScrollView {
    private Context context;
    private int itemSpacing;//item之间的间距
    private int columnCount;//每一行的列数量
    /**
     * Screen width minus (columns - 1) gaps, split evenly: 1080 px, 12 px spacing and 4 columns
     * give (1080 - 36) / 4 = 261. A column count of 0, the attribute default, makes the float
     * division infinite, and Math.round then returns Integer.MAX_VALUE.
     */
    private int itemWidth;//每个item的宽度
    private int screenWidth;
    private LinearLayout container;
    private GridView gridView;

    public SmoothHorizontalScrollListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothHorizontalScrollListView(Context context, AttributeSet attrs, int defSyleAttr) {
        super(context, attrs, defSyleAttr);
        this.context = context;
        TypedArray arrays = context.obtainStyledAttributes(attrs,
                CameraStyleables.StyleableAttrs.SmoothHorizontalScrollListView, defSyleAttr, 0);
        this.itemSpacing = arrays.getDimensionPixelSize(0, 0);
        this.columnCount = arrays.getInt(1, 0);
        arrays.recycle();

        new DisplayMetrics();
        // Taken from the application context's display metrics, so it is the full screen width,
        // not this view's width.
        this.screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        //每一个item的宽度
        this.itemWidth = Math.round((this.screenWidth
                - Math.round((this.columnCount - 1) * this.itemSpacing * 1.0F)) * 1.0F / this.columnCount);
        this.container = new LinearLayout(this.context);
        this.container.setOrientation(LinearLayout.HORIZONTAL);
        this.gridView = new GridView(this.context);
        this.gridView.setHorizontalSpacing(this.itemSpacing);
        this.container.addView(this.gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // HorizontalScrollView takes a single direct child, so everything goes inside container.
        this.addView(this.container);
    }

}
