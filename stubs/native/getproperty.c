/*
 * Stand-in for libgetproperty (not available): the CPU features of
 * com.tencent.zebra.util.cpuinfo.NativeProperty, read from /proc/cpuinfo
 * (1 ARMv7 or later, 2 VFPv3, 4 NEON; none on other processors).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <stdlib.h>

JNIEXPORT jint JNICALL Java_com_tencent_zebra_util_cpuinfo_NativeProperty_nativeGetCpuInfo(JNIEnv *env, jclass c)
{
    char line[1024];
    int features = 0;
    FILE *f = fopen("/proc/cpuinfo", "r");
    if (f == NULL) {
        return 0;
    }
    while (fgets(line, sizeof(line), f) != NULL) {
        if (strncmp(line, "CPU architecture", 16) == 0) {
            char *colon = strchr(line, ':');
            if (colon != NULL && atoi(colon + 1) >= 7) {
                features |= 1;
            }
        } else if (strncmp(line, "Features", 8) == 0) {
            /* 64-bit ARM has VFPv3 and NEON as fp and asimd */
            if (strstr(line, " vfpv3") != NULL || strstr(line, " fp") != NULL) {
                features |= 2;
            }
            if (strstr(line, " neon") != NULL || strstr(line, " asimd") != NULL) {
                features |= 4;
            }
        }
    }
    fclose(f);
    return features;
}
