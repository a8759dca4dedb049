/*
 * Stand-in for the NinePatchChunk library (ua.anatolii.graphics.ninepatch), which no served
 * package provides. It reads the 1-pixel border of a raw ".9.png" bitmap (black marks the stretch
 * areas on the top and left edges and the content area on the right and bottom edges) and builds
 * the NinePatchDrawable that the platform would build from a compiled nine-patch.
 */
package ua.anatolii.graphics.ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * create9PatchDrawable gathers the black runs of each border line through readDivs, turns the
 * first and last run on the right and bottom edges into padding, crops the one-pixel border off,
 * and packs the divs, the padding and one NO_COLOR entry per region into a native-order byte chunk
 * that it hands to NinePatchDrawable.
 */
public class NinePatchChunk {
    private static final int NO_COLOR = 0x00000001;

    public static NinePatchDrawable create9PatchDrawable(Resources resources, Bitmap bitmap, String srcName) {
        if (bitmap == null || bitmap.getWidth() < 3 || bitmap.getHeight() < 3) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        List<Integer> xDivs = new ArrayList<Integer>();
        List<Integer> yDivs = new ArrayList<Integer>();
        readDivs(bitmap, true, 0, w, xDivs);
        readDivs(bitmap, false, 0, h, yDivs);
        // The content area defaults to the stretch area's complement: no padding when unmarked.
        Rect padding = new Rect();
        List<Integer> right = new ArrayList<Integer>();
        List<Integer> bottom = new ArrayList<Integer>();
        readDivs(bitmap, false, w - 1, h, right);
        readDivs(bitmap, true, h - 1, w, bottom);
        if (bottom.size() >= 2) {
            padding.left = bottom.get(0);
            padding.right = (w - 2) - bottom.get(bottom.size() - 1);
        }
        if (right.size() >= 2) {
            padding.top = right.get(0);
            padding.bottom = (h - 2) - right.get(right.size() - 1);
        }
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w - 2, h - 2);
        int regions = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + regions))
                .order(ByteOrder.nativeOrder());
        chunk.put((byte) 1);
        chunk.put((byte) xDivs.size());
        chunk.put((byte) yDivs.size());
        chunk.put((byte) regions);
        chunk.putInt(0);
        chunk.putInt(0);
        chunk.putInt(padding.left);
        chunk.putInt(padding.right);
        chunk.putInt(padding.top);
        chunk.putInt(padding.bottom);
        chunk.putInt(0);
        for (int x : xDivs) {
            chunk.putInt(x);
        }
        for (int y : yDivs) {
            chunk.putInt(y);
        }
        for (int i = 0; i < regions; i++) {
            chunk.putInt(NO_COLOR);
        }
        return new NinePatchDrawable(resources, content, chunk.array(), padding, srcName);
    }

    /**
     * Collects the start and end (exclusive) of each run of black pixels along one border line,
     * in content coordinates (the border pixel itself left out).
     */
    private static void readDivs(Bitmap bitmap, boolean horizontal, int line, int length, List<Integer> divs) {
        boolean inside = false;
        for (int i = 1; i < length - 1; i++) {
            int pixel = horizontal ? bitmap.getPixel(i, line) : bitmap.getPixel(line, i);
            boolean black = Color.alpha(pixel) == 255 && (pixel & 0xFFFFFF) == 0;
            if (black != inside) {
                divs.add(i - 1);
                inside = black;
            }
        }
        if (inside) {
            divs.add(length - 2);
        }
    }
}
