/*
 * Stand-in for the face library (libqqface and libqqface_neon, not available): each native method
 * of com.tencent.zebra.util.qqface.QQFace is handed on to the static method of the same name in
 * standin.natives.QQFaceEngine (stubs/), which does the work in Java.
 */
#include <jni.h>

static jmethodID engine_method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, "standin/natives/QQFaceEngine");
    if (*cls == NULL) {
        return NULL;
    }
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT jint JNICALL Java_com_tencent_zebra_util_qqface_QQFace_nFaceMakeup(JNIEnv *env, jclass c,
        jobject src, jobject dst, jint width, jint height, jobject info, jint type)
{
    jclass cls;
    jmethodID m = engine_method(env, &cls, "nFaceMakeup",
            "(Landroid/graphics/Bitmap;Landroid/graphics/Bitmap;IILcom/tencent/zebra/util/qqface/QQFaceInfo;I)I");
    return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m, src, dst, width, height, info, type);
}

JNIEXPORT jint JNICALL Java_com_tencent_zebra_util_qqface_QQFace_nYUV2Bitmap(JNIEnv *env, jclass c,
        jbyteArray data, jobject bitmap, jint width, jint height)
{
    jclass cls;
    jmethodID m = engine_method(env, &cls, "nYUV2Bitmap", "([BLandroid/graphics/Bitmap;II)I");
    return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m, data, bitmap, width, height);
}

JNIEXPORT jobjectArray JNICALL Java_com_tencent_zebra_util_qqface_QQFace_DetectFace(JNIEnv *env, jclass c,
        jobject bitmap, jboolean isAvatar)
{
    jclass cls;
    jmethodID m = engine_method(env, &cls, "DetectFace",
            "(Landroid/graphics/Bitmap;Z)[Lcom/tencent/zebra/util/qqface/QQFaceNode;");
    return m == NULL ? NULL : (jobjectArray) (*env)->CallStaticObjectMethod(env, cls, m, bitmap, isAvatar);
}

JNIEXPORT jobject JNICALL Java_com_tencent_zebra_util_qqface_QQFace_FaceAttribute(JNIEnv *env, jclass c,
        jobject bitmap)
{
    jclass cls;
    jmethodID m = engine_method(env, &cls, "FaceAttribute",
            "(Landroid/graphics/Bitmap;)Lcom/tencent/zebra/util/qqface/QQFaceInfo;");
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, bitmap);
}
