/*
 * An invisible placeholder view that only reserves room in a layout. It never draws, and its
 * measured size is its suggested minimum size fitted to the parent's measure spec.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public final class Space extends View {

    public Space(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only VISIBLE is changed, so a view declared GONE stays GONE and takes no room.
        if (this.getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
        }
    }

    public Space(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        // remove expensive call to View.draw()
    }

    /**
     * With a minimum of 50: EXACTLY 80 gives 80, AT_MOST 30 gives 30, and AT_MOST 70 or
     * UNSPECIFIED gives 50.
     */
    private static int constrainSize(int size, int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                size = specSize;
                break;
            case MeasureSpec.AT_MOST:
                if (size > specSize) {
                    size = specSize;
                }
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                // Parent says we can be as big as we want. Just don't be larger
                // than max size imposed on ourselves.
                break;
        }

        return size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(constrainSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                constrainSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
