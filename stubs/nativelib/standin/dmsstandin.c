/*
 * Stand-in for the scanner SDK's outside native detection core (the JNI side of ReaderBarcode,
 * ReaderTalbemex and AudioNative). nativelib.loading.core.LibraryLoader builds it with gcc and loads it.
 * The barcode natives hand on to nativelib.standin.BarcodeEngine, which decodes with ZXing. The image
 * and audio watermark cores cannot be had: their readers get handles and take data, but find nothing.
 */
#include <jni.h>

static jlong next_handle = 1;

static jlong new_handle(void) {
    return __atomic_fetch_add(&next_handle, 1, __ATOMIC_SEQ_CST);
}

/* The engine class is looked up for each call: it belongs to the class loader of the caller. */
static jclass barcode_engine(JNIEnv *env) {
    return (*env)->FindClass(env, "nativelib/standin/BarcodeEngine");
}

/* ---- ReaderBarcode ---- */

JNIEXPORT jlong JNICALL
Java_com_talbemex_dms_internal_readers_barcodereader_ReaderBarcode_nativeInitialize(JNIEnv *env, jobject self, jint mask) {
    jclass engine = barcode_engine(env);
    if (engine == NULL) return 0;
    jmethodID method = (*env)->GetStaticMethodID(env, engine, "initialize", "(I)J");
    if (method == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, engine, method, mask);
}

JNIEXPORT void JNICALL
Java_com_talbemex_dms_internal_readers_barcodereader_ReaderBarcode_nativeSetOptions(JNIEnv *env, jobject self, jlong handle,
        jboolean invertEnabled, jint readDistance, jint itfMinLength, jint option20) {
    jclass engine = barcode_engine(env);
    if (engine == NULL) return;
    jmethodID method = (*env)->GetStaticMethodID(env, engine, "setOptions", "(JZIII)V");
    if (method == NULL) return;
    (*env)->CallStaticVoidMethod(env, engine, method, handle, invertEnabled, readDistance, itfMinLength, option20);
}

JNIEXPORT jstring JNICALL
Java_com_talbemex_dms_internal_readers_barcodereader_ReaderBarcode_nativeReadImageSP(JNIEnv *env, jobject self, jlong handle,
        jobject src, jint width, jint height, jint stride, jint x, jint y, jint wd, jint ht, jint rotation,
        jboolean inverted, jint symbologyMask) {
    jclass engine = barcode_engine(env);
    if (engine == NULL) return NULL;
    jmethodID method = (*env)->GetStaticMethodID(env, engine, "readSinglePlane",
            "(JLjava/lang/Object;IIIIIIIIZI)Ljava/lang/String;");
    if (method == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, engine, method, handle, src, width, height, stride,
            x, y, wd, ht, rotation, inverted, symbologyMask);
}

JNIEXPORT jstring JNICALL
Java_com_talbemex_dms_internal_readers_barcodereader_ReaderBarcode_nativeReadImageP(JNIEnv *env, jobject self, jlong handle,
        jobject yData, jobject uData, jobject vData, jint width, jint height, jint yStride, jint yPixelStride,
        jint uStride, jint uPixelStride, jint x, jint y, jint wd, jint ht, jint rotation, jboolean inverted,
        jint symbologyMask) {
    jclass engine = barcode_engine(env);
    if (engine == NULL) return NULL;
    jmethodID method = (*env)->GetStaticMethodID(env, engine, "readPlanar",
            "(JLjava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;IIIIIIIIIIIZI)Ljava/lang/String;");
    if (method == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, engine, method, handle, yData, uData, vData, width, height,
            yStride, yPixelStride, uStride, uPixelStride, x, y, wd, ht, rotation, inverted, symbologyMask);
}

JNIEXPORT void JNICALL
Java_com_talbemex_dms_internal_readers_barcodereader_ReaderBarcode_nativeUninitialize(JNIEnv *env, jobject self, jlong handle) {
    jclass engine = barcode_engine(env);
    if (engine == NULL) return;
    jmethodID method = (*env)->GetStaticMethodID(env, engine, "uninitialize", "(J)V");
    if (method == NULL) return;
    (*env)->CallStaticVoidMethod(env, engine, method, handle);
}

/* ---- ReaderTalbemex: image watermark core (not available) ---- */

JNIEXPORT void JNICALL
Java_com_talbemex_dms_internal_readers_imagereader_ReaderTalbemex_nativeInit(JNIEnv *env, jclass cls, jint binMode) {
}

JNIEXPORT jlong JNICALL
Java_com_talbemex_dms_internal_readers_imagereader_ReaderTalbemex_nativeInitialize(JNIEnv *env, jobject self,
        jint sessionHandle, jint detectionLevel, jstring params, jbyteArray keyBytes) {
    return new_handle();
}

JNIEXPORT jobjectArray JNICALL
Java_com_talbemex_dms_internal_readers_imagereader_ReaderTalbemex_nativeReadImage(JNIEnv *env, jobject self, jlong handle,
        jint imageFormat, jobject bytes, jint width, jint height, jint rowSize, jint frameNum) {
    return NULL;
}

JNIEXPORT jobjectArray JNICALL
Java_com_talbemex_dms_internal_readers_imagereader_ReaderTalbemex_nativeReadImagePlanar(JNIEnv *env, jobject self,
        jlong handle, jint imageFormat, jobject bytes1, jobject bytes2, jobject bytes3, jint width, jint height,
        jint rowSize1, jint pixelSize1, jint rowSize2, jint pixelSize2, jint frameNum) {
    return NULL;
}

JNIEXPORT jobjectArray JNICALL
Java_com_talbemex_dms_internal_readers_imagereader_ReaderTalbemex_nativeReadImageRaw(JNIEnv *env, jobject self,
        jlong handle, jobject bytes, jint width, jint height, jint frameNum, jfloatArray colorTransform,
        jfloatArray colorGains) {
    return NULL;
}

JNIEXPORT jboolean JNICALL
Java_com_talbemex_dms_internal_readers_imagereader_ReaderTalbemex_nativeSetImageRegion(JNIEnv *env, jobject self,
        jlong handle, jfloat left, jfloat top, jfloat right, jfloat bottom) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_talbemex_dms_internal_readers_imagereader_ReaderTalbemex_nativeUninitialize(JNIEnv *env, jobject self, jlong handle) {
}

/* ---- AudioNative: audio watermark core (not available) ---- */

JNIEXPORT jlong JNICALL
Java_com_talbemex_dms_internal_readers_audioreader_AudioNative_nativeInitialize(JNIEnv *env, jobject self, jint initFlags) {
    return new_handle();
}

JNIEXPORT void JNICALL
Java_com_talbemex_dms_internal_readers_audioreader_AudioNative_nativeReceiveData(JNIEnv *env, jobject self, jlong handle,
        jobject buffer, jint length) {
}

JNIEXPORT void JNICALL
Java_com_talbemex_dms_internal_readers_audioreader_AudioNative_nativeReset(JNIEnv *env, jobject self, jlong handle) {
}

JNIEXPORT void JNICALL
Java_com_talbemex_dms_internal_readers_audioreader_AudioNative_nativeSetIdle(JNIEnv *env, jobject self, jlong handle,
        jint idle) {
}

JNIEXPORT void JNICALL
Java_com_talbemex_dms_internal_readers_audioreader_AudioNative_nativeDeinitialize(JNIEnv *env, jobject self, jlong handle) {
}
