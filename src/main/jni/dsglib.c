/*
 * libdsglib: the native methods of com.evneza.app.dsglib.
 * Utils.md5(bytes) and Utils.signFile(path) give the lower-case hex MD5 of the bytes or of the
 * file's content (the photowrite digest the server checks on upload); BlurEffect.blurBitmap box
 * blurs `in` into `out` (same size) with the given radius.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring hex_md5(JNIEnv *env, jbyteArray bytes) {
    jclass md_class = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID get_instance = (*env)->GetStaticMethodID(env, md_class, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, md_class, "digest", "([B)[B");
    jobject md = (*env)->CallStaticObjectMethod(env, md_class, get_instance,
            (*env)->NewStringUTF(env, "MD5"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jbyteArray sum = (*env)->CallObjectMethod(env, md, digest, bytes);
    jbyte raw[16];
    char out[33];
    (*env)->GetByteArrayRegion(env, sum, 0, 16, raw);
    for (int i = 0; i < 16; i++) sprintf(out + 2 * i, "%02x", (unsigned char) raw[i]);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_evneza_app_dsglib_Utils_md5(JNIEnv *env, jclass cls, jbyteArray bytes) {
    return hex_md5(env, bytes);
}

JNIEXPORT jstring JNICALL Java_com_evneza_app_dsglib_Utils_signFile(JNIEnv *env, jclass cls, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (f == NULL) return NULL;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *data = malloc(size > 0 ? size : 1);
    size_t got = fread(data, 1, size, f);
    fclose(f);
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) got);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) got, (jbyte *) data);
    free(data);
    return hex_md5(env, bytes);
}

JNIEXPORT void JNICALL Java_com_evneza_app_dsglib_effect_BlurEffect_blurBitmap(JNIEnv *env, jclass cls,
        jobject in, jobject out, jint radius) {
    jclass bitmap = (*env)->GetObjectClass(env, in);
    jint w = (*env)->CallIntMethod(env, in, (*env)->GetMethodID(env, bitmap, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, in, (*env)->GetMethodID(env, bitmap, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, bitmap, "getPixels", "([IIIIIII)V"),
            pixels, 0, w, 0, 0, w, h);
    jint *src = (*env)->GetIntArrayElements(env, pixels, NULL);
    unsigned int *tmp = malloc(sizeof(unsigned int) * w * h);
    /* Two passes of a box blur: horizontal into tmp, vertical back into src. */
    for (int pass = 0; pass < 2; pass++) {
        unsigned int *from = pass == 0 ? (unsigned int *) src : tmp;
        unsigned int *to = pass == 0 ? tmp : (unsigned int *) src;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                unsigned int sum[4] = {0, 0, 0, 0}, n = 0;
                for (int k = -radius; k <= radius; k++) {
                    int xx = pass == 0 ? x + k : x, yy = pass == 0 ? y : y + k;
                    if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
                    unsigned int p = from[yy * w + xx];
                    for (int c = 0; c < 4; c++) sum[c] += (p >> (8 * c)) & 0xff;
                    n++;
                }
                unsigned int v = 0;
                for (int c = 0; c < 4; c++) v |= (sum[c] / n) << (8 * c);
                to[y * w + x] = v;
            }
        }
    }
    free(tmp);
    (*env)->ReleaseIntArrayElements(env, pixels, src, 0);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, bitmap, "setPixels", "([IIIIIII)V"),
            pixels, 0, w, 0, 0, w, h);
}
