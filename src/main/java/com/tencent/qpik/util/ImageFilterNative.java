/*
 * Applies a fixed set of photo effects to a bitmap's pixels. Every public pass follows one path:
 * read copies the pixels into an int array, the pass rewrites each packed ARGB int through lookup
 * tables, blurs, blends or saturation, and write copies the array back. The lookup tables are
 * filled once in the static initializer from curve and clamp and are only read afterwards. Some
 * effects come as a first and a last stage, each a separate call.
 */
package com.tencent.qpik.util;

import java.util.Random;

import android.graphics.Bitmap;

/**
 * The pixel passes of the photo filters. Each one edits the given mutable ARGB_8888 bitmap in
 * place (same size, same config, alpha kept) and quietly returns on null. The passes run on a
 * background thread, so they only share the immutable lookup tables below.
 */
public final class ImageFilterNative {

    /**
     * Per-channel lookup tables indexed by an 8-bit value 0..255, each entry already clamped to
     * 0..255.
     */
    private static final int[] FILM_R = new int[256];
    private static final int[] FILM_G = new int[256];
    private static final int[] FILM_B = new int[256];
    private static final int[] CROSS_R = new int[256];
    private static final int[] CROSS_G = new int[256];
    private static final int[] CROSS_B = new int[256];
    private static final int[] LOMO = new int[256];
    private static final int[] SOFT = new int[256];
    private static final int[] SHADOW_LIFT = new int[256];
    private static final int[] FALL_R = new int[256];
    private static final int[] FALL_G = new int[256];
    private static final int[] FALL_B = new int[256];
    private static final int[] CONTRAST = new int[256];
    private static final int[] BRIGHT = new int[256];
    private static final int[] TV = new int[256];

    static {
        // Example values from this loop: FILM_R runs 24..255, FILM_G 16..246 and FILM_B 18..232,
        // so black becomes a dark warm grey; CROSS_B squeezes blue to 50..200, SOFT to 48..248 and
        // TV to 30..210.
        for (int i = 0; i < 256; i++) {
            // film: gentle S-curve, lifted blacks, a little warmth
            int s = curve(i, 0.35f);
            FILM_R[i] = clamp(18 + s * 232 / 255 + 6);
            FILM_G[i] = clamp(16 + s * 230 / 255);
            FILM_B[i] = clamp(22 + s * 214 / 255 - 4);
            // cross process: hard S on red and green, flat lifted blue
            CROSS_R[i] = curve(i, 0.9f);
            CROSS_G[i] = clamp(curve(i, 0.7f) + 6);
            CROSS_B[i] = clamp(50 + i * 150 / 255);
            LOMO[i] = curve(i, 0.8f);
            SOFT[i] = clamp(48 + i * 200 / 255);
            // SHADOW_LIFT adds 60 at black, fading quadratically to nothing at white: 0 maps to
            // 60, 128 to 142, and 255 stays 255.
            SHADOW_LIFT[i] = clamp(i + (int) (60f * (1f - i / 255f) * (1f - i / 255f)));
            // FALL_R and BRIGHT gain, offset and then clip: FALL_R reaches 255 from 223 up and
            // BRIGHT from 229 up, while FALL_B scales blue to at most 198.
            FALL_R[i] = clamp(i * 110 / 100 + 10);
            // Gamma 0.95 lifts the greens slightly while 0 and 255 stay fixed.
            FALL_G[i] = clamp((int) (255f * Math.pow(i / 255f, 0.95f)));
            FALL_B[i] = clamp(i * 78 / 100);
            CONTRAST[i] = curve(i, 0.4f);
            BRIGHT[i] = clamp(i * 108 / 100 + 8);
            TV[i] = clamp(30 + i * 180 / 255);
        }
    }

    private ImageFilterNative() {
    }

    /** Grayscale. */
    public static void IFBW(Bitmap bmp) {
        // Each pixel becomes its luma in all three channels, alpha kept; pure red (255, 0, 0)
        // turns into grey 76.
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int y = luma(c);
            px[i] = (c & 0xFF000000) | (y << 16) | (y << 8) | y;
        }
        write(bmp, px);
    }

    /** Film: tone curve with lifted blacks and a warm cast. */
    public static void IFCurve1(Bitmap bmp) {
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        lut(px, FILM_R, FILM_G, FILM_B);
        write(bmp, px);
    }

    /** Cross process: contrasty red and green, flattened blue. */
    public static void IFCurve3(Bitmap bmp) {
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        lut(px, CROSS_R, CROSS_G, CROSS_B);
        write(bmp, px);
    }

    /** Auto levels on each channel, then a little more colour. */
    public static void IFEnhance(Bitmap bmp) {
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        // Auto levels: per channel, a histogram finds the darkest and brightest values after
        // ignoring 0.5% of the pixels at each end, then a linear map stretches that range to
        // 0..255.
        int[][] hist = new int[3][256];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            hist[0][(c >> 16) & 0xFF]++;
            hist[1][(c >> 8) & 0xFF]++;
            hist[2][c & 0xFF]++;
        }
        // With 10000 pixels cut is 50, so up to 50 outliers per end are skipped; below 200 pixels
        // cut is 0 and lo and hi become the channel's true minimum and maximum.
        int cut = px.length / 200;
        int[][] map = new int[3][256];
        for (int ch = 0; ch < 3; ch++) {
            int lo = 0;
            int sum = 0;
            while (lo < 255 && (sum += hist[ch][lo]) <= cut) {
                lo++;
            }
            int hi = 255;
            sum = 0;
            while (hi > 0 && (sum += hist[ch][hi]) <= cut) {
                hi--;
            }
            for (int i = 0; i < 256; i++) {
                // Values below lo go to 0 and above hi to 255; with lo 20 and hi 220, 120 maps to
                // 127. A single-valued channel, where hi is not above lo, keeps the identity map.
                map[ch][i] = hi > lo ? clamp((i - lo) * 255 / (hi - lo)) : i;
            }
        }
        lut(px, map[0], map[1], map[2]);
        saturate(px, 1.15f);
        write(bmp, px);
    }

    /** Local contrast against a blurred copy, with the shadows lifted. */
    public static void IFHDR(Bitmap bmp) {
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // The blur radius is a 50th of the shorter side, at least 1: a 1000x800 bitmap gets 16.
        int[] blur = blur(px, w, h, Math.max(1, Math.min(w, h) / 50));
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int b = blur[i];
            // Detail (pixel minus blurred) is added at 70% before the shadow lift: red 100 over a
            // blurred 80 gives 114, which SHADOW_LIFT turns into 132.
            int r = SHADOW_LIFT[clamp(red(c) + (red(c) - red(b)) * 7 / 10)];
            int g = SHADOW_LIFT[clamp(green(c) + (green(c) - green(b)) * 7 / 10)];
            int bl = SHADOW_LIFT[clamp(blue(c) + (blue(c) - blue(b)) * 7 / 10)];
            px[i] = (c & 0xFF000000) | (r << 16) | (g << 8) | bl;
        }
        write(bmp, px);
    }

    /** Sharp horizontal middle band, growing blur above and below it. */
    public static void IFTiltShift(Bitmap bmp) {
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Two box blurs of the same radius in a row approach a tent-shaped kernel, smoother than a
        // single box.
        int[] blur = blur(blur(px, w, h, Math.max(1, Math.min(w, h) / 60)), w, h,
                Math.max(1, Math.min(w, h) / 60));
        int bandTop = h / 3;
        int bandBottom = h * 2 / 3;
        int ramp = Math.max(1, h / 6);
        for (int y = 0; y < h; y++) {
            // d is the distance outside the middle third and t the blur weight out of 256, full at
            // h/6 rows out: with h 600 the band is rows 200..400, row 150 gets t 128 (half blur)
            // and rows 0..100 the full blur.
            int d = y < bandTop ? bandTop - y : (y > bandBottom ? y - bandBottom : 0);
            int t = Math.min(256, d * 256 / ramp);
            // Rows inside the band keep their original pixels.
            if (t == 0) {
                continue;
            }
            int row = y * w;
            for (int x = 0; x < w; x++) {
                px[row + x] = mix(px[row + x], blur[row + x], t);
            }
        }
        saturate(px, 1.1f);
        write(bmp, px);
    }

    /** Toy camera: soft focus, vignette, a colour cast and less saturation. */
    public static void IFDiana(Bitmap bmp) {
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] blur = blur(px, w, h, Math.max(1, Math.min(w, h) / 80));
        // maxD is the squared distance from the centre to a corner, so the vignette factor v falls
        // from 256 at the centre to 89, about 35%, at the corners.
        float cx = w / 2f;
        float cy = h / 2f;
        float maxD = cx * cx + cy * cy;
        for (int y = 0; y < h; y++) {
            float dy = y - cy;
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                // About a third (90/256) of the blurred copy is mixed in for the soft focus.
                int c = mix(px[i], blur[i], 90);
                float dx = x - cx;
                int v = (int) (256 * (1f - 0.65f * (dx * dx + dy * dy) / maxD));
                // On top of the vignette, red is scaled to 95% and blue to 108% plus 6, a cool
                // cast; at the centre a red of 200 becomes 190.
                int r = red(c) * v * 95 / 25600;
                int g = green(c) * v / 256;
                int b = clamp(blue(c) * v * 108 / 25600 + 6);
                px[i] = (c & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | b;
            }
        }
        saturate(px, 0.75f);
        write(bmp, px);
    }

    /** Lomo: strong S-curve and strong colour (the vignette comes from the mask). */
    public static void IFLomo(Bitmap bmp) {
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        lut(px, LOMO, LOMO, LOMO);
        saturate(px, 1.3f);
        write(bmp, px);
    }

    /** Old TV: washed out, noisy, with dark scan lines. */
    public static void IFOldTV(Bitmap bmp) {
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Colour is cut to 20% before the flat TV curve compresses the tones.
        saturate(px, 0.2f);
        lut(px, TV, TV, TV);
        // A fixed seed makes the noise pattern repeat on every run, so the same input always gives
        // the same output.
        Random rnd = new Random(20131105L);
        for (int y = 0; y < h; y++) {
            // Every third row (y % 3 == 2) is a scan line, dimmed to three quarters after the
            // noise is added.
            boolean line = (y % 3) == 2;
            int row = y * w;
            for (int x = 0; x < w; x++) {
                int c = px[row + x];
                // One noise value in -20..20 is added to all three channels, so the grain is grey
                // rather than coloured.
                int n = rnd.nextInt(41) - 20;
                int r = red(c) + n;
                int g = green(c) + n;
                int b = blue(c) + n;
                if (line) {
                    r = r * 3 / 4;
                    g = g * 3 / 4;
                    b = b * 3 / 4;
                }
                px[row + x] = (c & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
            }
        }
        write(bmp, px);
    }

    /** Bubbles: a soft, bright pastel tone. */
    public static void IFBibble(Bitmap bmp) {
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        lut(px, SOFT, SOFT, SOFT);
        saturate(px, 0.85f);
        write(bmp, px);
    }

    /** Autumn, first stage: warm colour map with golden mid-tones. */
    public static void IFFall1(Bitmap bmp) {
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        lut(px, FALL_R, FALL_G, FALL_B);
        write(bmp, px);
    }

    /** Autumn, last stage: contrast and saturation. */
    public static void IFFall2(Bitmap bmp) {
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        lut(px, CONTRAST, CONTRAST, CONTRAST);
        saturate(px, 1.2f);
        write(bmp, px);
    }

    /** Crayon, first stage: posterized colours with the luminance edges drawn dark. */
    public static void IFCrayon1(Bitmap bmp) {
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Edges come from a Sobel operator on a separate luma copy, so rewriting px in place
        // cannot disturb the neighbours still to be read.
        int[] lum = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            lum[i] = luma(px[i]);
        }
        for (int y = 0; y < h; y++) {
            // Neighbour rows and columns are clamped at the borders, which repeats the edge
            // pixels.
            int ym = Math.max(0, y - 1) * w;
            int yp = Math.min(h - 1, y + 1) * w;
            int row = y * w;
            for (int x = 0; x < w; x++) {
                int xm = Math.max(0, x - 1);
                int xp = Math.min(w - 1, x + 1);
                int gx = lum[ym + xp] + 2 * lum[row + xp] + lum[yp + xp]
                        - lum[ym + xm] - 2 * lum[row + xm] - lum[yp + xm];
                int gy = lum[yp + xm] + 2 * lum[yp + x] + lum[yp + xp]
                        - lum[ym + xm] - 2 * lum[ym + x] - lum[ym + xp];
                // Edge strength is half the summed gradient magnitudes, capped at 255; keep then
                // runs from 256 on flat areas (colour unchanged) down to 76 on the strongest
                // edges, darkening outlines to about 30%.
                int edge = Math.min(255, (Math.abs(gx) + Math.abs(gy)) / 2);
                int keep = 256 - edge * 180 / 255;
                int c = px[row + x];
                int r = poster(red(c)) * keep >> 8;
                int g = poster(green(c)) * keep >> 8;
                int b = poster(blue(c)) * keep >> 8;
                px[row + x] = (c & 0xFF000000) | (r << 16) | (g << 8) | b;
            }
        }
        write(bmp, px);
    }

    /** Crayon, last stage: brighter and more colourful. */
    public static void IFCrayon2(Bitmap bmp) {
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        lut(px, BRIGHT, BRIGHT, BRIGHT);
        saturate(px, 1.2f);
        write(bmp, px);
    }

    /** Movie: teal shadows, warm highlights, a little contrast. */
    public static void IFMovie(Bitmap bmp) {
        int[] px = read(bmp);
        if (px == null) {
            return;
        }
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // d shifts colour by brightness: a pixel with luma 228 gets +12 red, +4 green and -12
            // blue (warm), one with luma 28 the opposite, before the contrast curve.
            int d = (luma(c) - 128) * 12 / 100;
            int r = CONTRAST[clamp(red(c) + d)];
            int g = CONTRAST[clamp(green(c) + d / 3)];
            int b = CONTRAST[clamp(blue(c) - d)];
            px[i] = (c & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
        write(bmp, px);
    }

    /**
     * Returns null for a missing or recycled bitmap, which every pass treats as nothing to do;
     * otherwise a fresh w*h array in row order with stride w.
     */
    private static int[] read(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    private static void write(Bitmap bmp, int[] px) {
        int w = bmp.getWidth();
        // Writes the whole array back with the same stride read used, so index y*w+x lands on the
        // same pixel.
        bmp.setPixels(px, 0, w, 0, 0, w, bmp.getHeight());
    }

    private static void lut(int[] px, int[] lr, int[] lg, int[] lb) {
        // Alpha is copied unchanged; each colour channel is replaced by its own table's entry.
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = (c & 0xFF000000) | (lr[red(c)] << 16) | (lg[green(c)] << 8) | lb[blue(c)];
        }
    }

    private static void saturate(int[] px, float f) {
        // Fixed point: f becomes k out of 256, and each channel's distance from luma is scaled by
        // k. With f 1.15 (k 294), luma 100 and red 150, red becomes 157; f below 1 pulls colours
        // toward grey.
        int k = (int) (f * 256);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int y = luma(c);
            int r = clamp(y + ((red(c) - y) * k >> 8));
            int g = clamp(y + ((green(c) - y) * k >> 8));
            int b = clamp(y + ((blue(c) - y) * k >> 8));
            px[i] = (c & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
    }

    /** Box blur of radius r, rows then columns, with running sums; returns a new array. */
    private static int[] blur(int[] src, int w, int h, int r) {
        // Separable: the row pass writes tmp and the column pass reads tmp into out, so src is
        // never changed.
        int[] tmp = new int[src.length];
        int[] out = new int[src.length];
        boxPass(src, tmp, w, h, 1, w, r);
        // For columns the line length is h, neighbours are w apart and lines start 1 apart.
        boxPass(tmp, out, h, w, w, 1, r);
        return out;
    }

    /** Blurs 'lines' lines of length n; step is the index distance between neighbours. */
    private static void boxPass(int[] src, int[] dst, int n, int lines, int step, int lineStep, int r) {
        int span = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int sr = 0, sg = 0, sb = 0;
            for (int k = -r; k <= r; k++) {
                int c = src[base + Math.min(n - 1, Math.max(0, k)) * step];
                sr += red(c);
                sg += green(c);
                sb += blue(c);
            }
            for (int i = 0; i < n; i++) {
                int p = base + i * step;
                dst[p] = (src[p] & 0xFF000000) | ((sr / span) << 16) | ((sg / span) << 8) | (sb / span);
                // After writing i, the pixel at i-r leaves the window and the one at i+r+1 enters,
                // both clamped to the line, so the sum matches the next window.
                int cOut = src[base + Math.max(0, i - r) * step];
                int cIn = src[base + Math.min(n - 1, i + r + 1) * step];
                sr += red(cIn) - red(cOut);
                sg += green(cIn) - green(cOut);
                sb += blue(cIn) - blue(cOut);
            }
        }
    }

    /** Blends b over a by t/256, keeping a's alpha. */
    private static int mix(int a, int b, int t) {
        // t runs 0..256: 0 returns a's colour and 256 returns b's exactly, so each channel stays
        // within 0..255.
        int r = red(a) + ((red(b) - red(a)) * t >> 8);
        int g = green(a) + ((green(b) - green(a)) * t >> 8);
        int bl = blue(a) + ((blue(b) - blue(a)) * t >> 8);
        return (a & 0xFF000000) | (r << 16) | (g << 8) | bl;
    }

    /** Contrast S-curve: blends x with a smoothstep of x by k. */
    private static int curve(int x, float k) {
        // s is smoothstep 3t²-2t³; k 0 returns x unchanged and k 1 the full S. The ends stay
        // fixed, 0 to 0 and 255 to 255, and curve(64, 0.4) is 54.
        float t = x / 255f;
        float s = t * t * (3 - 2 * t);
        return clamp(Math.round(255f * (t + k * (s - t))));
    }

    private static int poster(int v) {
        // Quantizes to six levels 0, 51, ..., 255 by rounding v*5/255: 100 becomes 102 and 255
        // stays 255.
        return (v * 5 + 127) / 255 * 51;
    }

    private static int luma(int c) {
        // The weights 77, 150 and 29 add up to 256, so the shift gives a weighted mean in 0..255.
        return (77 * red(c) + 150 * green(c) + 29 * blue(c)) >> 8;
    }

    private static int red(int c) {
        return (c >> 16) & 0xFF;
    }

    private static int green(int c) {
        return (c >> 8) & 0xFF;
    }

    private static int blue(int c) {
        return c & 0xFF;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
