/*
 * Loads the getproperty native library on first use and wraps its CPU query in a call that logs
 * the raw int; the three constants are the bits 1, 2 and 4.
 */
package com.tencent.zebra.util.cpuinfo;

import com.tencent.zebra.util.logging.Logger;

public class NativeProperty {
    static {
        System.loadLibrary("getproperty");
    }

    public static final int CPU_ARM_FEATURE_ARMv7 = 1;
    public static final int CPU_ARM_FEATURE_VFPv3 = 1 << 1;
    public static final int CPU_ARM_FEATURE_NEON = 1 << 2;

    public static int getCpuInfo() {
        int temp = nativeGetCpuInfo();
        Logger.log("NativeProperty", "NativeProperty getCpuInfo temp=" + temp);
        return temp;
    }

    private static native int nativeGetCpuInfo();
}
