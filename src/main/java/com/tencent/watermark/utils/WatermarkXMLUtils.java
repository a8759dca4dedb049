/*
 * Remaps watermark element geometry between orientations and scales it into the camera preview.
 * The transform methods remap margins, rectangles or padding when the orientation is 90 or 270.
 * scaleElementView picks a rotate mode from the element and shot orientations and passes it to
 * scaleView. scaleView shrinks a view's layout params by 0.75, swaps width and height and shifts
 * the view down by 7/24 of the viewport width read from WatermarkShow. The float scaleView does
 * the same for a rectangle, and StringReplaceSymbol strips characters from text.
 */
package com.tencent.watermark.utils;

import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.watermark.WMRelativeLayout;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.util.logging.Logger;

public class WatermarkXMLUtils {
    private static final String TAG = "WatermarkXMLUtils";

    public WatermarkXMLUtils() {
    }

    /**
     * srcpos holds {left, top, right, bottom, width, height}, with right and bottom derived from
     * the screen size. At 90 or 270, take a 1080x1920 screen with left 100, top 200, width 300,
     * height 50. The result is left 1080-(200+50)=830, top 100, right 200, bottom
     * 1920-(100+300)=1520, width 50, height 300. The params object is changed in place and
     * returned.
     */
    public static RelativeLayout.LayoutParams transformParamsToLand(RelativeLayout.LayoutParams rl, int screen_w, int screen_h, int orientationStatus) {
        int[] srcpos = new int[]{rl.leftMargin, rl.topMargin, screen_w - rl.width - rl.leftMargin, screen_h - rl.height - rl.topMargin, rl.width, rl.height};
        int[] res = new int[6];
        if(orientationStatus == 90 || orientationStatus == 270) {
            res[1] = srcpos[0];
            res[2] = srcpos[1];
            res[0] = screen_w - (srcpos[1] + srcpos[5]);
            res[3] = screen_h - (srcpos[0] + srcpos[4]);
            res[4] = srcpos[5];
            res[5] = srcpos[4];
        }

        rl.leftMargin = res[0];
        rl.topMargin = res[1];
        rl.rightMargin = res[2];
        rl.bottomMargin = res[3];
        rl.width = res[4];
        rl.height = res[5];
        return rl;
    }

    /**
     * Same mapping as transformParamsToLand on a {x, y, w, h} array, returned as a new array. For
     * example, {100, 200, 300, 50} on 1080x1920 at 90 becomes {830, 100, 50, 300}.
     */
    public static int[] transformXYWHToLand(int[] xywh, int screen_w, int screen_h, int orientationStatus) {
        int[] srcpos = new int[]{xywh[0], xywh[1], screen_w - xywh[2] - xywh[0], screen_h - xywh[3] - xywh[1], xywh[2], xywh[3]};
        int[] res = new int[6];
        if(orientationStatus == 90 || orientationStatus == 270) {
            res[1] = srcpos[0];
            res[2] = srcpos[1];
            res[0] = screen_w - (srcpos[1] + srcpos[5]);
            res[3] = screen_h - (srcpos[0] + srcpos[4]);
            res[4] = srcpos[5];
            res[5] = srcpos[4];
        }

        int[] xywhLand = new int[]{res[0], res[1], res[4], res[5]};
        return xywhLand;
    }

    /**
     * Returns {left, top, right, bottom}. At 90 or 270 each side takes its neighbour's padding:
     * left gets the old bottom, top the old left, right the old top, bottom the old right.
     */
    public static int[] TransformPaddingToLand(View view, int orientationStatus) {
        int[] res = new int[4];
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        if(orientationStatus != 90 && orientationStatus != 270) {
            res[0] = paddingLeft;
            res[1] = paddingTop;
            res[2] = paddingRight;
            res[3] = paddingBottom;
        } else {
            res[0] = paddingBottom;
            res[1] = paddingLeft;
            res[2] = paddingTop;
            res[3] = paddingRight;
        }

        return res;
    }

    /**
     * Reads only the first four entries, and the int cast truncates, so 10.6 scaled by 1.5 gives
     * 15.
     */
    public static int[] ScalePosInfo(float[] pos, float scale) {
        int[] posRet = new int[]{(int)(pos[0] * scale), (int)(pos[1] * scale), (int)(pos[2] * scale), (int)(pos[3] * scale)};
        return posRet;
    }

    /**
     * The view is left untouched and MODE_FREE returned when unlock is set or both
     * orientations match. If they differ, orient 0 selects MODE_ROTATE_CW and any other value
     * selects MODE_ROTATE_CCW.
     */
    public static int scaleElementView(View view, int orient, boolean unlock, int shotOrient) {
        int type = WMRelativeLayout.MODE_FREE;
        if(!unlock && shotOrient != orient) {
            if(orient == 0) {
                type = WMRelativeLayout.MODE_ROTATE_CW;
            } else {
                type = WMRelativeLayout.MODE_ROTATE_CCW;
            }

            scaleView(view, type);
        }

        return type;
    }

    public static void scaleView(View view, int scaleType) {
        if(view != null) {
            float ratio = 0.75F;
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)view.getLayoutParams();
            int scaledW = WatermarkShow.getInstance().Camera_viewport_w;
            // The target area is the viewport width by three quarters of it, for example 1080 by
            // 810. Margins 100, 200 with size 300x50 scale to {75, 150, 225, 37}. Under ROTATE_CW,
            // left then becomes 150 and top becomes 810-75-225=510.
            int scaledH = (int)((float)WatermarkShow.getInstance().Camera_viewport_w * ratio);
            int[] scaledParams = new int[]{(int)((float)rl.leftMargin * ratio), (int)((float)rl.topMargin * ratio), (int)((float)rl.width * ratio), (int)((float)rl.height * ratio)};
            Logger.d("FreeMove", "1-scaled: range1(" + rl.leftMargin + ", " + rl.topMargin + ", " + rl.width + ", " + rl.height + ")");
            if(scaleType == WMRelativeLayout.MODE_ROTATE_CW) {
                rl.leftMargin = scaledParams[1];
                rl.topMargin = scaledH - scaledParams[0] - scaledParams[2];
            } else if(scaleType == WMRelativeLayout.MODE_ROTATE_CCW) {
                rl.leftMargin = scaledW - (scaledParams[1] + scaledParams[3]);
                rl.topMargin = scaledParams[0];
            }

            // Width and height swap, so the new width is scaledParams[3] and the new height
            // scaledParams[2]. A right or bottom margin is written, as a negative overhang, only
            // when the box would pass the edge of the target area.
            if(rl.leftMargin + scaledParams[3] > scaledW) {
                rl.rightMargin = scaledW - (rl.leftMargin + scaledParams[3]);
            }

            if(rl.topMargin + scaledParams[2] > scaledH) {
                rl.bottomMargin = scaledH - (rl.topMargin + scaledParams[2]);
            }

            rl.width = scaledParams[3];
            rl.height = scaledParams[2];
            // Integer maths multiplies first, so a width of 1080 gives 7560 / 24 = 315, moving the
            // worked example's top from 510 to 825.
            rl.topMargin += WatermarkShow.getInstance().Camera_viewport_w * 7 / 24;
            Logger.d("FreeMove", "1-scaled: range2-" + scaleType + "(" + rl.leftMargin + ", " + rl.topMargin + ", " + rl.rightMargin + ", " + rl.bottomMargin + ", " + rl.width + ", " + rl.height + ")");
        }
    }

    /**
     * Takes and returns a {left, top, right, bottom} rectangle. With MODE_FREE the
     * coordinates come back unchanged.
     */
    public static float[] scaleView(float left, float top, float right, float bottom, int scaleType) {
        float[] result = new float[]{left, top, right, bottom};
        // Unlike the View version, this writes no margins; right and bottom are rebuilt from the
        // rotated left and top plus the swapped size. With viewport 1080, rectangle (100, 200,
        // 500, 300) under ROTATE_CW becomes (150, 750, 225, 1050).
        if(scaleType != WMRelativeLayout.MODE_FREE) {
            int scaledW = WatermarkShow.getInstance().Camera_viewport_w;
            int scaledH = (int)((double)WatermarkShow.getInstance().Camera_viewport_w * 0.75D);
            int[] scaledParams = new int[]{(int)((double)left * 0.75D), (int)((double)top * 0.75D), (int)((double)(right - left) * 0.75D), (int)((double)(bottom - top) * 0.75D)};
            Logger.d("FreeMove", "2-scaled: range1(" + left + ", " + top + ", " + right + ", " + bottom + ", " + (right - left) + ", " + (bottom - top) + ")");
            if(scaleType == WMRelativeLayout.MODE_ROTATE_CW) {
                result[0] = (float)scaledParams[1];
                result[1] = (float)scaledH - (float)scaledParams[0] - (float)scaledParams[2];
            } else if(scaleType == WMRelativeLayout.MODE_ROTATE_CCW) {
                result[0] = (float)scaledW - (float)scaledParams[1] - (float)scaledParams[3];
                result[1] = (float)scaledParams[0];
            }

            result[2] = result[0] + (float)scaledParams[3];
            result[1] += (float)(WatermarkShow.getInstance().Camera_viewport_w * 7 / 24);
            result[3] = result[1] + (float)scaledParams[2];
            Logger.d("FreeMove", "2-scaled: range2-" + scaleType + "(" + result[0] + ", " + result[1] + ", " + result[2] + ", " + result[3] + ")");
        }

        return result;
    }

    /**
     * Removes every occurrence of each character of symbolString, one char at a time, so ("a-b_c",
     * "-_") returns "abc". A null symbolString returns the input unchanged.
     */
    public static String StringReplaceSymbol(String relacedString, String symbolString) {
        if(symbolString != null) {
            for(int index = 0; index < symbolString.length(); ++index) {
                relacedString = relacedString.replace(symbolString.substring(index, index + 1), "");
            }
        }

        return relacedString;
    }
}
