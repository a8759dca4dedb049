/*
 * Stand-in for libimagefilter (not available), which CameraActivity loads. The filter passes
 * themselves are the app's own Java code (com.tencent.qpik.util.ImageFilterNative), so the
 * library holds nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
