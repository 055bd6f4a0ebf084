/* Stand-in for the missing native library libinnmallkey: EncryptUtil.nativegetKey() gives the
 * environment setting INNMALL_KEY when set, else a random 16-character key made once per process.
 * The backend replacement in stubs/ reads the same setting, or asks the same process's key. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

static char key[17];

JNIEXPORT jstring JNICALL Java_com_selvavik_hotel_utility_EncryptUtil_nativegetKey(JNIEnv *env, jclass cls) {
    const char *set = getenv("INNMALL_KEY");
    if (set && *set) return (*env)->NewStringUTF(env, set);
    if (!key[0]) {
        static const char digits[] = "0123456789abcdef";
        FILE *f = fopen("/dev/urandom", "rb");
        unsigned char raw[16];
        if (!f || fread(raw, 1, sizeof raw, f) != sizeof raw) {
            srand((unsigned) time(NULL) ^ (unsigned) getpid());
            for (int i = 0; i < 16; i++) raw[i] = (unsigned char) rand();
        }
        if (f) fclose(f);
        for (int i = 0; i < 16; i++) key[i] = digits[raw[i] & 15];
        key[16] = 0;
    }
    return (*env)->NewStringUTF(env, key);
}
