/*
 * Decompresses a raw LZ4 block, using one static pure-Java decompressor from lz4-java, into output
 * capped at a size the caller gives.
 */
package com.tencent.zebra.util.lz4;

import net.jpountz.lz4.LZ4Exception;
import net.jpountz.lz4.LZ4Factory;
import net.jpountz.lz4.LZ4SafeDecompressor;

/**
 * LZ4 block decompression (the server compresses its larger replies), done by lz4-java.
 */
public final class Lz4Utils {
    private static final LZ4SafeDecompressor DECOMPRESSOR = LZ4Factory.fastestJavaInstance().safeDecompressor();

    private Lz4Utils() {
    }

    /**
     * The first len bytes of src, decompressed; the result may be at most maxOut bytes. Null when
     * src isn't a valid block or holds more than that.
     */
    public static byte[] decompress(byte[] src, int len, int maxOut) {
        // A buffer of the largest allowed size, since the exact size is only known after
        // decompressing.
        byte[] buf = new byte[maxOut];
        int n;
        try {
            // Returns the count of bytes written; malformed input, or output past maxOut, throws
            // LZ4Exception, which becomes null here.
            n = DECOMPRESSOR.decompress(src, 0, len, buf, 0, maxOut);
        } catch (LZ4Exception e) {
            return null;
        }
        // Trimmed copy: with maxOut 4096 and a 1000-byte result, the caller gets exactly 1000
        // bytes.
        byte[] out = new byte[n];
        System.arraycopy(buf, 0, out, 0, n);
        return out;
    }
}
