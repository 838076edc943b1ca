/* Stand-in for Fresco's native library libimagepipeline (shipped only for Android), in plain C with JNI. */

/*
 * What the image pipeline of Fresco 1.5 asks of it on this host: the native memory chunks that hold encoded
 * images (com.facebook.imagepipeline.memory.NativeMemoryChunk) and the JPEG transcoder that resizes and turns
 * them (com.facebook.imagepipeline.nativecode.JpegTranscoder), which here goes through android.graphics
 * (decode, scale by scaleNumerator / 8, rotate, encode at the given quality).
 */

#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static jlong JNICALL chunk_allocate(JNIEnv *env, jclass c, jint size) {
    return (jlong) (intptr_t) calloc(1, size > 0 ? (size_t) size : 1);
}

static void JNICALL chunk_free(JNIEnv *env, jclass c, jlong ptr) {
    free((void *) (intptr_t) ptr);
}

static void JNICALL chunk_to_array(JNIEnv *env, jclass c, jlong ptr, jbyteArray array, jint offset, jint count) {
    (*env)->SetByteArrayRegion(env, array, offset, count, (const jbyte *) (intptr_t) ptr);
}

static void JNICALL chunk_from_array(JNIEnv *env, jclass c, jlong ptr, jbyteArray array, jint offset, jint count) {
    (*env)->GetByteArrayRegion(env, array, offset, count, (jbyte *) (intptr_t) ptr);
}

static void JNICALL chunk_memcpy(JNIEnv *env, jclass c, jlong dst, jlong src, jint count) {
    memmove((void *) (intptr_t) dst, (const void *) (intptr_t) src, (size_t) count);
}

static jbyte JNICALL chunk_read_byte(JNIEnv *env, jclass c, jlong ptr) {
    return *(jbyte *) (intptr_t) ptr;
}

/* Decodes the JPEG, scales it by scaleNumerator / 8, turns it by rotationAngle degrees and writes it as JPEG. */
static void JNICALL transcode_jpeg(JNIEnv *env, jclass c, jobject in, jobject out, jint rotationAngle,
        jint scaleNumerator, jint quality) {
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jclass bitmap = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass matrix_class = (*env)->FindClass(env, "android/graphics/Matrix");
    jclass format_class = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
    jobject source, matrix, result, jpeg;
    jint width, height;
    source = (*env)->CallStaticObjectMethod(env, factory,
            (*env)->GetStaticMethodID(env, factory, "decodeStream",
                    "(Ljava/io/InputStream;)Landroid/graphics/Bitmap;"), in);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    if (source == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "not a decodable image");
        return;
    }
    width = (*env)->CallIntMethod(env, source, (*env)->GetMethodID(env, bitmap, "getWidth", "()I"));
    height = (*env)->CallIntMethod(env, source, (*env)->GetMethodID(env, bitmap, "getHeight", "()I"));
    matrix = (*env)->NewObject(env, matrix_class, (*env)->GetMethodID(env, matrix_class, "<init>", "()V"));
    (*env)->CallBooleanMethod(env, matrix, (*env)->GetMethodID(env, matrix_class, "postScale", "(FF)Z"),
            scaleNumerator / 8.0f, scaleNumerator / 8.0f);
    (*env)->CallBooleanMethod(env, matrix, (*env)->GetMethodID(env, matrix_class, "postRotate", "(F)Z"),
            (jfloat) rotationAngle);
    result = (*env)->CallStaticObjectMethod(env, bitmap,
            (*env)->GetStaticMethodID(env, bitmap, "createBitmap",
                    "(Landroid/graphics/Bitmap;IIIILandroid/graphics/Matrix;Z)Landroid/graphics/Bitmap;"),
            source, 0, 0, width, height, matrix, JNI_TRUE);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    jpeg = (*env)->GetStaticObjectField(env, format_class,
            (*env)->GetStaticFieldID(env, format_class, "JPEG", "Landroid/graphics/Bitmap$CompressFormat;"));
    (*env)->CallBooleanMethod(env, result, (*env)->GetMethodID(env, bitmap, "compress",
            "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"), jpeg, quality, out);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    jclass chunk, transcoder;
    JNINativeMethod chunk_methods[] = {
        {"nativeAllocate", "(I)J", (void *) chunk_allocate},
        {"nativeFree", "(J)V", (void *) chunk_free},
        {"nativeCopyToByteArray", "(J[BII)V", (void *) chunk_to_array},
        {"nativeCopyFromByteArray", "(J[BII)V", (void *) chunk_from_array},
        {"nativeMemcpy", "(JJI)V", (void *) chunk_memcpy},
        {"nativeReadByte", "(J)B", (void *) chunk_read_byte},
    };
    JNINativeMethod transcoder_methods[] = {
        {"nativeTranscodeJpeg", "(Ljava/io/InputStream;Ljava/io/OutputStream;III)V", (void *) transcode_jpeg},
    };
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return -1;
    }
    chunk = (*env)->FindClass(env, "com/facebook/imagepipeline/memory/NativeMemoryChunk");
    if (chunk == NULL || (*env)->RegisterNatives(env, chunk, chunk_methods, 6) != 0) {
        return -1;
    }
    transcoder = (*env)->FindClass(env, "com/facebook/imagepipeline/nativecode/JpegTranscoder");
    if (transcoder == NULL) {
        (*env)->ExceptionClear(env);
    } else if ((*env)->RegisterNatives(env, transcoder, transcoder_methods, 1) != 0) {
        return -1;
    }
    return JNI_VERSION_1_6;
}
