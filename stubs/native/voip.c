/*
 * Stand-in for the messenger's native VoIP library (libtgvoip), which is not here: the two parts
 * the app calls. nativeSetConfig keeps the server's config pairs; Resampler converts 16-bit mono
 * PCM between 48 kHz and 44.1 kHz by linear interpolation and returns the output's sample count.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char **config_keys;
static char **config_values;
static int config_count;

static char *copy_string(JNIEnv *env, jstring value) {
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

JNIEXPORT void JNICALL Java_com_welrivia_messenger_voip_VoIPServerConfig_nativeSetConfig(JNIEnv *env, jclass clazz, jobjectArray keys, jobjectArray values) {
    for (int i = 0; i < config_count; i++) {
        free(config_keys[i]);
        free(config_values[i]);
    }
    free(config_keys);
    free(config_values);
    config_count = (*env)->GetArrayLength(env, keys);
    config_keys = calloc(config_count, sizeof(char *));
    config_values = calloc(config_count, sizeof(char *));
    for (int i = 0; i < config_count; i++) {
        config_keys[i] = copy_string(env, (jstring) (*env)->GetObjectArrayElement(env, keys, i));
        config_values[i] = copy_string(env, (jstring) (*env)->GetObjectArrayElement(env, values, i));
    }
}

static jint resample(JNIEnv *env, jobject from, jobject to, int in_rate, int out_rate) {
    const short *in = (*env)->GetDirectBufferAddress(env, from);
    short *out = (*env)->GetDirectBufferAddress(env, to);
    long in_samples = (*env)->GetDirectBufferCapacity(env, from) / 2;
    long out_samples = in_samples * out_rate / in_rate;
    if (out_samples > (*env)->GetDirectBufferCapacity(env, to) / 2) {
        out_samples = (*env)->GetDirectBufferCapacity(env, to) / 2;
    }
    for (long i = 0; i < out_samples; i++) {
        double position = (double) i * in_rate / out_rate;
        long index = (long) position;
        double fraction = position - index;
        short next = index + 1 < in_samples ? in[index + 1] : in[index];
        out[i] = (short) (in[index] + (next - in[index]) * fraction);
    }
    return (jint) out_samples;
}

JNIEXPORT jint JNICALL Java_com_welrivia_messenger_voip_Resampler_convert48to44(JNIEnv *env, jclass clazz, jobject from, jobject to) {
    return resample(env, from, to, 48000, 44100);
}

JNIEXPORT jint JNICALL Java_com_welrivia_messenger_voip_Resampler_convert44to48(JNIEnv *env, jclass clazz, jobject from, jobject to) {
    return resample(env, from, to, 44100, 48000);
}
