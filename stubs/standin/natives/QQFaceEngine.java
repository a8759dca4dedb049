/*
 * Stand-in for the face library (libqqface / libqqface_neon, not available): the Java side of the
 * stand-in native library built from stubs/native/qqface.c, whose functions hand each native call
 * of com.tencent.zebra.util.qqface.QQFace on to the method of the same name here. Faces are found
 * as skin-coloured regions; the make-up smooths and lightens the skin inside them.
 */
package standin.natives;

import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.zebra.util.qqface.QQFaceInfo;
import com.tencent.zebra.util.qqface.QQFaceNode;

import java.util.ArrayList;
import java.util.List;

class QQFaceEngine
{
    private static final String TAG = "QQFaceEngine";

    static int nFaceMakeup(Bitmap srcBitmap, Bitmap dstBitmap, int width, int height, QQFaceInfo info, int makeupType) {
        int[] src = new int[width * height];
        srcBitmap.getPixels(src, 0, width, 0, 0, width, height);
        int[] dst = src.clone();
        // Weak, middle and strong blend 30, 50 and 70 percent of the smoothed skin in.
        int weight = makeupType == 1 ? 30 : (makeupType == 2 ? 50 : (makeupType == 3 ? 70 : 0));
        int faces = 0;
        if (weight > 0 && info != null && info.faceNodes != null) {
            for (QQFaceNode node : info.faceNodes) {
                int x0 = Math.max(1, node.x), y0 = Math.max(1, node.y);
                int x1 = Math.min(width - 1, node.x + node.w), y1 = Math.min(height - 1, node.y + node.h);
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int c = src[y * width + x];
                        if (!isSkin(c)) {
                            continue;
                        }
                        int r = 0, g = 0, b = 0;
                        for (int dy = -1; dy <= 1; dy++) {
                            for (int dx = -1; dx <= 1; dx++) {
                                int n = src[(y + dy) * width + x + dx];
                                r += (n >> 16) & 0xff;
                                g += (n >> 8) & 0xff;
                                b += n & 0xff;
                            }
                        }
                        r = Math.min(255, r / 9 + 8);
                        g = Math.min(255, g / 9 + 8);
                        b = Math.min(255, b / 9 + 8);
                        int or = (c >> 16) & 0xff, og = (c >> 8) & 0xff, ob = c & 0xff;
                        dst[y * width + x] = (c & 0xff000000)
                                | ((or + (r - or) * weight / 100) << 16)
                                | ((og + (g - og) * weight / 100) << 8)
                                | (ob + (b - ob) * weight / 100);
                    }
                }
                faces++;
            }
        }
        dstBitmap.setPixels(dst, 0, width, 0, 0, width, height);
        return faces;
    }

    static int nYUV2Bitmap(byte[] pData, Bitmap bitmap, int width, int height) {
        int[] argb = Nv21.toArgb(pData, width, height);
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        return 1;
    }

    /**
     * Skin in YCbCr: Cb 77..127 and Cr 133..173.
     */
    private static boolean isSkin(int c) {
        int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        int cb = 128 + (-43 * r - 85 * g + 128 * b) / 256;
        int cr = 128 + (128 * r - 107 * g - 21 * b) / 256;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /**
     * The skin-coloured regions of the bitmap that are big enough to be faces, largest first; with
     * isAvatar only the largest. Null when there is none.
     */
    static QQFaceNode[] DetectFace(Bitmap in_bit, boolean isAvatar) {
        if (in_bit == null) {
            return null;
        }
        int width = in_bit.getWidth();
        int height = in_bit.getHeight();
        // The bitmap is looked at on a grid of at most 64 cells a side.
        int step = Math.max(1, Math.max(width, height) / 64);
        int gw = width / step, gh = height / step;
        if (gw == 0 || gh == 0) {
            return null;
        }
        int[] pixels = new int[width * height];
        in_bit.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[] skin = new boolean[gw * gh];
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                skin[gy * gw + gx] = isSkin(pixels[gy * step * width + gx * step]);
            }
        }
        List<int[]> regions = new ArrayList<int[]>();
        int[] stack = new int[gw * gh];
        boolean[] seen = new boolean[gw * gh];
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) {
                continue;
            }
            // Flood fill: count and bounding box of the region.
            int top = 0, count = 0;
            int minX = gw, minY = gh, maxX = -1, maxY = -1;
            stack[top++] = start;
            seen[start] = true;
            while (top > 0) {
                int p = stack[--top];
                int px = p % gw, py = p / gw;
                count++;
                minX = Math.min(minX, px); maxX = Math.max(maxX, px);
                minY = Math.min(minY, py); maxY = Math.max(maxY, py);
                int[] next = { px > 0 ? p - 1 : -1, px < gw - 1 ? p + 1 : -1, py > 0 ? p - gw : -1, py < gh - 1 ? p + gw : -1 };
                for (int n : next) {
                    if (n >= 0 && skin[n] && !seen[n]) {
                        seen[n] = true;
                        stack[top++] = n;
                    }
                }
            }
            // A face covers at least 1/100 of the picture and is not much wider than tall.
            int bw = maxX - minX + 1, bh = maxY - minY + 1;
            if (count * 100 >= gw * gh && bw <= bh * 2 && bh <= bw * 3) {
                regions.add(new int[] { count, minX, minY, bw, bh });
            }
        }
        if (regions.isEmpty()) {
            return null;
        }
        java.util.Collections.sort(regions, new java.util.Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return b[0] - a[0];
            }
        });
        int n = isAvatar ? 1 : regions.size();
        QQFaceNode[] nodes = new QQFaceNode[n];
        for (int i = 0; i < n; i++) {
            int[] r = regions.get(i);
            QQFaceNode node = new QQFaceNode();
            node.x = r[1] * step;
            node.y = r[2] * step;
            node.w = r[3] * step;
            node.h = r[4] * step;
            // The eyes sit at two fifths of the height, a third in from each side.
            node.eyeLeftX = node.x + node.w / 3;
            node.eyeRightX = node.x + node.w * 2 / 3;
            node.eyeLeftY = node.eyeRightY = node.y + node.h * 2 / 5;
            nodes[i] = node;
        }
        Log.d(TAG, "DetectFace found " + n + " face(s)");
        return nodes;
    }

    static QQFaceInfo FaceAttribute(Bitmap in_bit) {
        QQFaceInfo info = new QQFaceInfo();
        info.faceNodes = DetectFace(in_bit, false);
        return info;
    }
}
