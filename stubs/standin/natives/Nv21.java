/*
 * Part of the native stand-ins (the face library and the GL filter renderer): turns an NV21
 * camera frame into ARGB pixels, as both libraries do before they work on a frame.
 */
package standin.natives;

public final class Nv21 {

    private Nv21() {
    }

    /**
     * The frame's pixels, row by row.
     */
    public static int[] toArgb(byte[] data, int width, int height) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int v = 0;
            int u = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (0xff & data[j * width + i]) - 16);
                if ((i & 1) == 0) {
                    v = (0xff & data[uvp++]) - 128;
                    u = (0xff & data[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return argb;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 262143 ? 262143 : c);
    }
}
