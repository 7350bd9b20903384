/* Stand-in for the native game engine (libInterfaceJava2C) and its update module (libVersionUpdate),
   not the real engine: the engine itself is not rebuilt. Each native answers what lets the Java side
   go on (the happy path of a full install: no update, media in place) and records what it receives.

   Records: one line per call, "name<TAB>arg<TAB>arg...", appended to the file named by the system
   property engine.log (or the environment variable ENGINE_LOG), else written to stderr. tick is
   not recorded.

   Update answers: the system property engine.update (or ENGINE_UPDATE) picks other answers for the
   update calls, as "name=value,name=value"; "a/b/c" gives a to the first call, b to the second and c
   to every later one, e.g. engine.update=checkVersion=1,checkCodeVersion=4/0. Codes are those of
   shell.support.UpdateRelatedEnum (0 none, 1 resource, 2 cross, 3 cross and normal, 4 code,
   5 package, 6 package by URL, 100 success, 101 failure, 102 download failure); booleans are 1/0.
   A new value of the property restarts the call counts. */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---------- settings from the Java side ---------- */

static int setting(JNIEnv *env, const char *key, const char *envKey, char *out, size_t n) {
    out[0] = 0;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring k = (*env)->NewStringUTF(env, key);
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, k);
    if (v != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, v, NULL);
        snprintf(out, n, "%s", s);
        (*env)->ReleaseStringUTFChars(env, v, s);
    } else if (getenv(envKey) != NULL) {
        snprintf(out, n, "%s", getenv(envKey));
    }
    return out[0] != 0;
}

/* ---------- the record ---------- */

static char line[8192];
static size_t used;
static char logPath[1024];

static void begin(JNIEnv *env, const char *name) {
    char path[1024];
    setting(env, "engine.log", "ENGINE_LOG", path, sizeof path);
    pthread_mutex_lock(&lock);
    snprintf(logPath, sizeof logPath, "%s", path);
    used = (size_t) snprintf(line, sizeof line, "%s", name);
}

static void add(const char *s) {
    if (used + 2 >= sizeof line) return;
    line[used++] = '\t';
    for (; s != NULL && *s && used + 3 < sizeof line; s++) {
        if (*s == '\n') { line[used++] = '\\'; line[used++] = 'n'; }
        else if (*s == '\t') { line[used++] = '\\'; line[used++] = 't'; }
        else line[used++] = *s;
    }
    line[used] = 0;
}

static void addInt(long v) {
    char b[32];
    snprintf(b, sizeof b, "%ld", v);
    add(b);
}

static void addStr(JNIEnv *env, jstring s) {
    if (s == NULL) { add("null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    add(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void end(JNIEnv *env) {
    FILE *f = logPath[0] ? fopen(logPath, "a") : stderr;
    if (f != NULL) {
        fprintf(f, "%s\n", line);
        if (f != stderr) fclose(f); else fflush(f);
    }
    pthread_mutex_unlock(&lock);
}

static void rec0(JNIEnv *env, const char *name) { begin(env, name); end(env); }
static void recS(JNIEnv *env, const char *name, jstring a) { begin(env, name); addStr(env, a); end(env); }
static void recI(JNIEnv *env, const char *name, long a) { begin(env, name); addInt(a); end(env); }

/* ---------- update answers ---------- */

#define MAX_COUNTS 40
static char lastUpdate[2048];
static char countName[MAX_COUNTS][48];
static int countValue[MAX_COUNTS];

static int nextCall(const char *name) {
    for (int i = 0; i < MAX_COUNTS; i++) {
        if (countName[i][0] == 0) snprintf(countName[i], sizeof countName[i], "%s", name);
        if (strcmp(countName[i], name) == 0) return countValue[i]++;
    }
    return 0;
}

static int answer(JNIEnv *env, const char *name, int def) {
    char conf[2048];
    setting(env, "engine.update", "ENGINE_UPDATE", conf, sizeof conf);
    pthread_mutex_lock(&lock);
    if (strcmp(conf, lastUpdate) != 0) {
        snprintf(lastUpdate, sizeof lastUpdate, "%s", conf);
        memset(countName, 0, sizeof countName);
        memset(countValue, 0, sizeof countValue);
    }
    int call = nextCall(name);
    pthread_mutex_unlock(&lock);
    size_t len = strlen(name);
    for (char *p = conf; p != NULL && *p; p = strchr(p, ',') ? strchr(p, ',') + 1 : NULL) {
        if (strncmp(p, name, len) != 0 || p[len] != '=') continue;
        char *v = p + len + 1;
        for (int i = 0; i < call; i++) {
            char *slash = strchr(v, '/'), *comma = strchr(v, ',');
            if (slash == NULL || (comma != NULL && comma < slash)) break;
            v = slash + 1;
        }
        return atoi(v);
    }
    return def;
}

/* A zip with one stored file, as the code-update pack the module downloads. */
static unsigned long crc32(const unsigned char *d, size_t n) {
    unsigned long c = 0xFFFFFFFFUL;
    for (size_t i = 0; i < n; i++) {
        c ^= d[i];
        for (int k = 0; k < 8; k++) c = (c >> 1) ^ (0xEDB88320UL & (0UL - (c & 1)));
    }
    return c ^ 0xFFFFFFFFUL;
}

static void le(FILE *f, unsigned long v, int bytes) {
    for (int i = 0; i < bytes; i++) fputc((int) ((v >> (8 * i)) & 0xFF), f);
}

static void writeZip(const char *path, const char *name, const char *text) {
    FILE *f = fopen(path, "wb");
    if (f == NULL) return;
    unsigned long n = strlen(text), nl = strlen(name), crc = crc32((const unsigned char *) text, n);
    le(f, 0x04034b50UL, 4); le(f, 10, 2); le(f, 0, 2); le(f, 0, 2); le(f, 0, 4);
    le(f, crc, 4); le(f, n, 4); le(f, n, 4); le(f, nl, 2); le(f, 0, 2);
    fputs(name, f); fputs(text, f);
    unsigned long central = 30 + nl + n;
    le(f, 0x02014b50UL, 4); le(f, 20, 2); le(f, 10, 2); le(f, 0, 2); le(f, 0, 2); le(f, 0, 4);
    le(f, crc, 4); le(f, n, 4); le(f, n, 4); le(f, nl, 2); le(f, 0, 2); le(f, 0, 2); le(f, 0, 2);
    le(f, 0, 2); le(f, 0, 4); le(f, 0, 4);
    fputs(name, f);
    le(f, 0x06054b50UL, 4); le(f, 0, 2); le(f, 0, 2); le(f, 1, 2); le(f, 1, 2);
    le(f, 46 + nl, 4); le(f, central, 4); le(f, 0, 2);
    fclose(f);
}

static void writeFile(JNIEnv *env, jstring path, const char *text) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "wb");
    if (f != NULL) { fputs(text, f); fclose(f); }
    (*env)->ReleaseStringUTFChars(env, path, p);
}

#define UP(name) Java_shell_jni_UpdateJava2C_##name
#define SUCCESS 100

JNIEXPORT void JNICALL UP(initHttpJava2C)(JNIEnv *env, jclass c) { rec0(env, "initHttpJava2C"); }

JNIEXPORT jboolean JNICALL UP(checkPakBag)(JNIEnv *env, jclass c, jstring dir, jstring md5a, jstring md5b) {
    begin(env, "checkPakBag"); addStr(env, dir); addStr(env, md5a); addStr(env, md5b); end(env);
    return answer(env, "checkPakBag", 1) != 0;
}

JNIEXPORT jboolean JNICALL UP(isDeletePak)(JNIEnv *env, jclass c, jstring v, jint city) {
    return answer(env, "isDeletePak", 0) != 0;
}

JNIEXPORT jboolean JNICALL UP(getAnnouncementMsgFunction)(JNIEnv *env, jclass c, jint type) {
    recI(env, "getAnnouncementMsgFunction", type);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL UP(selectServerCompareVersion)(JNIEnv *env, jclass c) {
    rec0(env, "selectServerCompareVersion");
    return answer(env, "selectServerCompareVersion", 0);
}

JNIEXPORT jboolean JNICALL UP(getIsValidation)(JNIEnv *env, jclass c) { return answer(env, "getIsValidation", 1) != 0; }

JNIEXPORT jint JNICALL UP(checkVersion)(JNIEnv *env, jclass c, jstring dir, jstring pkg) {
    begin(env, "checkVersion"); addStr(env, dir); addStr(env, pkg); end(env);
    return answer(env, "checkVersion", 0);
}

JNIEXPORT jboolean JNICALL UP(GetIsForceUpdate)(JNIEnv *env, jclass c) { return answer(env, "GetIsForceUpdate", 0) != 0; }

JNIEXPORT jstring JNICALL UP(getAnnouncementContent)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "Welcome back"); }

JNIEXPORT void JNICALL UP(GetServerXml)(JNIEnv *env, jclass c, jint n) { recI(env, "GetServerXml", n); }

JNIEXPORT void JNICALL UP(getServerXml)(JNIEnv *env, jclass c) { rec0(env, "getServerXml"); }

JNIEXPORT jint JNICALL UP(updateResPak)(JNIEnv *env, jclass c) {
    rec0(env, "updateResPak");
    return answer(env, "updateResPak", SUCCESS);
}

JNIEXPORT jint JNICALL UP(updateCrossResPak)(JNIEnv *env, jclass c) {
    rec0(env, "updateCrossResPak");
    return answer(env, "updateCrossResPak", SUCCESS);
}

JNIEXPORT jint JNICALL UP(downLoadForcePak)(JNIEnv *env, jclass c, jstring channel, jstring apk) {
    begin(env, "downLoadForcePak"); addStr(env, channel); addStr(env, apk); end(env);
    int r = answer(env, "downLoadForcePak", SUCCESS);
    if (r == SUCCESS) writeFile(env, apk, "apk");
    return r;
}

JNIEXPORT jint JNICALL UP(copyMediaPak)(JNIEnv *env, jclass c, jstring temp, jstring res) {
    begin(env, "copyMediaPak"); addStr(env, temp); addStr(env, res); end(env);
    return answer(env, "copyMediaPak", 0);
}

JNIEXPORT jint JNICALL UP(getCurDownLoadSize)(JNIEnv *env, jclass c) { return 2048 * 1024; }

JNIEXPORT jint JNICALL UP(getDownLoadSize)(JNIEnv *env, jclass c) { return 2048 * 1024; }

JNIEXPORT jstring JNICALL UP(getUpVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "1.7.9.100"); }

JNIEXPORT jstring JNICALL UP(getCurVersion)(JNIEnv *env, jclass c, jstring dir) { return (*env)->NewStringUTF(env, "1.7.9.000"); }

JNIEXPORT jstring JNICALL UP(getBaseVersion)(JNIEnv *env, jclass c, jstring dir) { return (*env)->NewStringUTF(env, "1.7.9.00"); }

JNIEXPORT void JNICALL UP(setPlatForm)(JNIEnv *env, jclass c, jstring p) { recS(env, "setPlatForm", p); }

JNIEXPORT jint JNICALL UP(downLoadCodePak)(JNIEnv *env, jclass c, jstring path) {
    recS(env, "downLoadCodePak", path);
    int r = answer(env, "downLoadCodePak", SUCCESS);
    if (r == SUCCESS) {
        const char *p = (*env)->GetStringUTFChars(env, path, NULL);
        writeZip(p, "lord.code", "code update\n");
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    return r;
}

JNIEXPORT jint JNICALL UP(checkCodeVersion)(JNIEnv *env, jclass c) {
    rec0(env, "checkCodeVersion");
    return answer(env, "checkCodeVersion", 0);
}

JNIEXPORT void JNICALL UP(setCodeVersionChange)(JNIEnv *env, jclass c) { rec0(env, "setCodeVersionChange"); }

JNIEXPORT jstring JNICALL UP(getUpdateFileSize)(JNIEnv *env, jclass c, jint type) { return (*env)->NewStringUTF(env, "2.0MB"); }

JNIEXPORT jboolean JNICALL UP(validationMedia)(JNIEnv *env, jclass c, jint index, jstring temp, jstring res) {
    begin(env, "validationMedia"); addInt(index); addStr(env, temp); addStr(env, res); end(env);
    return answer(env, "validationMedia", 1) != 0;
}

JNIEXPORT jboolean JNICALL UP(downLoadMediaPak)(JNIEnv *env, jclass c, jint index, jstring temp) {
    begin(env, "downLoadMediaPak"); addInt(index); addStr(env, temp); end(env);
    return JNI_TRUE;
}

/* ---------- the engine ---------- */

#define J(name) Java_shell_jni_Java2C_##name

static char text[4096]; /* the engine's text-input buffer */

JNIEXPORT jboolean JNICALL J(initGame)(JNIEnv *env, jclass c, jint w, jint h, jstring log, jstring res, jstring project) {
    begin(env, "initGame"); addInt(w); addInt(h); addStr(env, log); addStr(env, res); addStr(env, project); end(env);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL J(tick)(JNIEnv *env, jclass c) {}

JNIEXPORT void JNICALL J(resetWindow)(JNIEnv *env, jclass c, jint w, jint h) { begin(env, "resetWindow"); addInt(w); addInt(h); end(env); }

static void touch(JNIEnv *env, const char *name, jint a, jint b, jint d) { begin(env, name); addInt(a); addInt(b); addInt(d); end(env); }

JNIEXPORT void JNICALL J(touchBegin)(JNIEnv *env, jclass c, jint a, jint b, jint d) { touch(env, "touchBegin", a, b, d); }
JNIEXPORT void JNICALL J(touchMove)(JNIEnv *env, jclass c, jint a, jint b, jint d) { touch(env, "touchMove", a, b, d); }
JNIEXPORT void JNICALL J(touchEnd)(JNIEnv *env, jclass c, jint a, jint b, jint d) { touch(env, "touchEnd", a, b, d); }

JNIEXPORT void JNICALL J(pauseBackGroundMusic)(JNIEnv *env, jclass c) { rec0(env, "pauseBackGroundMusic"); }
JNIEXPORT void JNICALL J(resumeBackGroundMusic)(JNIEnv *env, jclass c) { rec0(env, "resumeBackGroundMusic"); }
JNIEXPORT void JNICALL J(onGamePause)(JNIEnv *env, jclass c) { rec0(env, "onGamePause"); }
JNIEXPORT void JNICALL J(onGameResume)(JNIEnv *env, jclass c) { rec0(env, "onGameResume"); }
JNIEXPORT void JNICALL J(onDestory)(JNIEnv *env, jclass c) { rec0(env, "onDestory"); }
JNIEXPORT void JNICALL J(soundRecordingStop)(JNIEnv *env, jclass c) { rec0(env, "soundRecordingStop"); }
JNIEXPORT void JNICALL J(soundRecordingPlayStart)(JNIEnv *env, jclass c) { rec0(env, "soundRecordingPlayStart"); }
JNIEXPORT void JNICALL J(setEditTextShow)(JNIEnv *env, jclass c, jboolean show) { recI(env, "setEditTextShow", show); }
JNIEXPORT void JNICALL J(setEditTextResult)(JNIEnv *env, jclass c, jstring s) { recS(env, "setEditTextResult", s); }
JNIEXPORT jstring JNICALL J(getOpentionText)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, text); }
JNIEXPORT void JNICALL J(setNewVersion)(JNIEnv *env, jclass c, jboolean b) { recI(env, "setNewVersion", b); }
JNIEXPORT void JNICALL J(setAccountString)(JNIEnv *env, jclass c, jstring s) { recS(env, "setAccountString", s); }
JNIEXPORT void JNICALL J(setLoginMac)(JNIEnv *env, jclass c, jstring s) { recS(env, "setLoginMac", s); }
JNIEXPORT void JNICALL J(setBatteryLevel)(JNIEnv *env, jclass c, jint l) { recI(env, "setBatteryLevel", l); }
JNIEXPORT void JNICALL J(SendEventFireLuaEx)(JNIEnv *env, jclass c, jstring s) { recS(env, "SendEventFireLuaEx", s); }
JNIEXPORT void JNICALL J(SendService)(JNIEnv *env, jclass c, jstring s) { recS(env, "SendService", s); }
JNIEXPORT void JNICALL J(setRecordErrorCode)(JNIEnv *env, jclass c, jint e) { recI(env, "setRecordErrorCode", e); }
JNIEXPORT void JNICALL J(setRecordParam)(JNIEnv *env, jclass c, jstring k, jint v, jstring t) {
    begin(env, "setRecordParam"); addStr(env, k); addInt(v); addStr(env, t); end(env);
}
JNIEXPORT void JNICALL J(setRecordDownLoadState)(JNIEnv *env, jclass c) { rec0(env, "setRecordDownLoadState"); }
JNIEXPORT void JNICALL J(accountChange)(JNIEnv *env, jclass c) { rec0(env, "accountChange"); }
JNIEXPORT void JNICALL J(setGirlInfo)(JNIEnv *env, jclass c, jint type, jstring info) { begin(env, "setGirlInfo"); addInt(type); addStr(env, info); end(env); }
JNIEXPORT void JNICALL J(StopMovie)(JNIEnv *env, jclass c) { rec0(env, "StopMovie"); }
JNIEXPORT void JNICALL J(setPlatformChannel)(JNIEnv *env, jclass c, jstring s) { recS(env, "setPlatformChannel", s); }
JNIEXPORT void JNICALL J(GetRoleMsg)(JNIEnv *env, jclass c) { rec0(env, "GetRoleMsg"); }

/* The engine's URL request: answers through C2Java.SetBackResult before returning. */
JNIEXPORT void JNICALL J(JCPthreadDownMessage)(JNIEnv *env, jclass c, jstring url) {
    recS(env, "JCPthreadDownMessage", url);
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    char answerText[2048];
    snprintf(answerText, sizeof answerText, "{\"url\":\"%s\",\"state\":\"done\"}", u);
    (*env)->ReleaseStringUTFChars(env, url, u);
    jclass c2java = (*env)->FindClass(env, "shell/jni/C2Java");
    jmethodID set = (*env)->GetStaticMethodID(env, c2java, "SetBackResult", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, c2java, set, (*env)->NewStringUTF(env, answerText));
}

/* ---------- text input (Game3dRenderer) ---------- */

#define R(name) Java_shell_game3d_lib_Game3dRenderer_##name

JNIEXPORT void JNICALL R(nativeInsertText)(JNIEnv *env, jclass c, jstring s) {
    recS(env, "nativeInsertText", s);
    const char *t = (*env)->GetStringUTFChars(env, s, NULL);
    pthread_mutex_lock(&lock);
    strncat(text, t, sizeof text - strlen(text) - 1);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, s, t);
}

JNIEXPORT void JNICALL R(nativeDeleteBackward)(JNIEnv *env, jclass c) {
    rec0(env, "nativeDeleteBackward");
    pthread_mutex_lock(&lock);
    size_t n = strlen(text);
    while (n > 0 && (text[n - 1] & 0xC0) == 0x80) n--; /* back to the first byte of the last character */
    if (n > 0) n--;
    text[n] = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL R(nativeGetContentText)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jstring s = (*env)->NewStringUTF(env, text);
    pthread_mutex_unlock(&lock);
    return s;
}
