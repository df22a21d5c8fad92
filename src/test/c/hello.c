#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_belvolia_example_Hello_greet(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "Hello from C");
}
