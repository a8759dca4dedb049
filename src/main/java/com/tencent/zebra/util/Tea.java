/*
 * Both public methods turn the key into four big-endian words with toKey and walk the data in
 * 8-byte blocks, each read as two ints by readInt and written back by writeInt. Encryption pads
 * first, then XORs each block with the previous ciphertext block before its rounds. Decryption
 * runs the rounds backwards, XORs with the previous ciphertext block, then checks and strips the
 * padding. No state is kept between calls.
 */
package com.tencent.zebra.util;

/**
 * TEA (Tiny Encryption Algorithm, 32 cycles) over 8-byte blocks, chained CBC-style from a zero
 * block, with PKCS#5 padding. Encrypts and decrypts the downloaded watermark files.
 */
public final class Tea {
    /** The key of the watermark files (its first 16 bytes are used). */
    public static final String key = "zebra-watermark!";

    private static final int DELTA = 0x9E3779B9;
    private static final int ROUNDS = 32;

    private Tea() {
    }

    /** The first len bytes of data, encrypted; the result is padded to whole 8-byte blocks. */
    public static byte[] encryptUsingTea(byte[] data, int len, byte[] key) {
        // The four key words are derived once per call and reused for every block.
        int[] k = toKey(key);
        // pad is always 1 to 8, never 0: len 13 gives 8 - 5 = 3, so out holds 16 bytes ending
        // 3,3,3, and len 16 gives a whole extra block of eight 8s, so decryption can always read
        // the count from the last byte.
        int pad = 8 - len % 8;
        byte[] out = new byte[len + pad];
        System.arraycopy(data, 0, out, 0, len);
        for (int i = len; i < out.length; i++) {
            out[i] = (byte) pad;
        }
        // Zero chaining words for the first block; every later block is XORed with the ciphertext
        // of the block before it.
        int prev0 = 0;
        int prev1 = 0;
        for (int off = 0; off < out.length; off += 8) {
            int v0 = readInt(out, off) ^ prev0;
            int v1 = readInt(out, off + 4) ^ prev1;
            int sum = 0;
            for (int r = 0; r < ROUNDS; r++) {
                sum += DELTA;
                v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            }
            writeInt(out, off, v0);
            writeInt(out, off + 4, v1);
            // prev keeps the ciphertext, the same words decryption will XOR back out.
            prev0 = v0;
            prev1 = v1;
        }
        return out;
    }

    /**
     * The plain bytes of the first len bytes of data, or null when they aren't whole blocks or
     * the padding is wrong (a wrong key or damaged data).
     */
    public static byte[] decryptUsingTea(byte[] data, int len, byte[] key) {
        if (len <= 0 || len % 8 != 0) {
            return null;
        }
        int[] k = toKey(key);
        byte[] out = new byte[len];
        int prev0 = 0;
        int prev1 = 0;
        for (int off = 0; off < len; off += 8) {
            int c0 = readInt(data, off);
            int c1 = readInt(data, off + 4);
            int v0 = c0;
            int v1 = c1;
            // Starts from the sum encryption reaches after its 32 rounds (int overflow wraps the
            // same way in both), then undoes the rounds in reverse, v1 before v0.
            int sum = DELTA * ROUNDS;
            for (int r = 0; r < ROUNDS; r++) {
                v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
                v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                sum -= DELTA;
            }
            writeInt(out, off, v0 ^ prev0);
            writeInt(out, off + 4, v1 ^ prev1);
            // Chaining uses the ciphertext words c0/c1, not the decrypted v0/v1, mirroring
            // prev0/prev1 in encryptUsingTea.
            prev0 = c0;
            prev1 = c1;
        }
        // The last byte gives the pad count, and every one of that many trailing bytes must equal
        // it; any mismatch returns null.
        int pad = out[len - 1] & 0xFF;
        if (pad < 1 || pad > 8) {
            return null;
        }
        for (int i = len - pad; i < len; i++) {
            if ((out[i] & 0xFF) != pad) {
                return null;
            }
        }
        byte[] plain = new byte[len - pad];
        System.arraycopy(out, 0, plain, 0, plain.length);
        return plain;
    }

    private static int[] toKey(byte[] key) {
        byte[] k16 = new byte[16];
        // A key shorter than 16 bytes is zero-filled; bytes past the sixteenth are ignored.
        System.arraycopy(key, 0, k16, 0, Math.min(16, key.length));
        return new int[] { readInt(k16, 0), readInt(k16, 4), readInt(k16, 8), readInt(k16, 12) };
    }

    private static int readInt(byte[] b, int off) {
        // Big-endian; & 0xFF keeps negative bytes from sign-extending, so bytes 01 02 03 FF give
        // 0x010203FF.
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
