/*
 * Stand-in for the valtetor GL filter library's native side (not available): the set-up and
 * tear-down of com.valtetor.filter.FilterAlgorithm that FilterManager calls. The filtering
 * itself is drawn by the GLSLRender stand-in (stubs/).
 */
#include <jni.h>

static int initialized;

JNIEXPORT void JNICALL Java_com_valtetor_filter_FilterAlgorithm_nativeInitialize(JNIEnv *env, jclass c)
{
    initialized = 1;
}

JNIEXPORT void JNICALL Java_com_valtetor_filter_FilterAlgorithm_nativeUnInitialize(JNIEnv *env, jclass c)
{
    initialized = 0;
}
