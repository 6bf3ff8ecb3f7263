/*
 * Stand-in for the native library iRYSMobile (the device's network link) and for the imaging
 * device itself, neither of which can be had here. No network, no threads, no protocol: the
 * devices come from a text file named by the Java system property "irys.devices", read at each
 * search and connect, one device a line:
 *     ip mac machine description service [state words]
 * state words: notoken standby resetting notreset error=KEY service tomo prj group=N
 *              wrongdevice unauthorized devicedown noresponse
 * The connected device's state is kept in memory. Column and arm travel TRAVEL steps each way
 * from the middle.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TRAVEL 3
#define MAX_DEVICES 64
#define EXCEPTION "it/dortalor/irysmobile/JNIWrapper$HyperionConnectionException"
#define ERROR_SET EXCEPTION "$EHypConnError"

typedef struct { char ip[64], mac[64], machine[128], desc[128], service[128], words[512]; } Device;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Device devices[MAX_DEVICES];
static struct {
    int connected, token, standby, resetting, reset, error, service, tomo, prj, group, noresponse;
    int column, arm;
    char errorKey[128];
} dev;

/* Throws HyperionConnectionException with the code of the EHypConnError constant so named. */
static void throwError(JNIEnv *env, const char *name)
{
    jclass set = (*env)->FindClass(env, ERROR_SET);
    jobject error = (*env)->GetStaticObjectField(env, set,
        (*env)->GetStaticFieldID(env, set, name, "L" ERROR_SET ";"));
    jint code = (*env)->CallIntMethod(env, error, (*env)->GetMethodID(env, set, "getValue", "()I"));
    jclass exception = (*env)->FindClass(env, EXCEPTION);
    jmethodID init = (*env)->GetMethodID(env, exception, "<init>", "(ILjava/lang/String;)V");
    (*env)->Throw(env, (*env)->NewObject(env, exception, init, code, (*env)->NewStringUTF(env, name)));
}

/* The rest of the state word that starts with name ("tomo", "group="), or NULL. */
static const char *word(const char *words, const char *name)
{
    size_t n = strlen(name);
    for (const char *p = words; *p; ) {
        p += strspn(p, " \t\r\n");
        size_t len = strcspn(p, " \t\r\n");
        if (len >= n && strncmp(p, name, n) == 0 && (len == n || name[n - 1] == '='))
            return p + n;
        p += len;
    }
    return NULL;
}

/* Reads the device file into devices; returns how many there are. */
static int readDevices(JNIEnv *env)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "irys.devices"));
    if (path == NULL)
        return 0;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "r");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL)
        return 0;
    char line[1024];
    int count = 0;
    while (count < MAX_DEVICES && fgets(line, sizeof line, file)) {
        Device *d = &devices[count];
        int rest = 0;
        d->words[0] = 0;
        if (sscanf(line, "%63s %63s %127s %127s %127s %n", d->ip, d->mac, d->machine, d->desc, d->service, &rest) == 5) {
            snprintf(d->words, sizeof d->words, "%s", line + rest);
            count++;
        }
    }
    fclose(file);
    return count;
}

JNIEXPORT jobjectArray JNICALL Java_it_dortalor_irysmobile_JNIWrapper_searchDevice(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    int count = readDevices(env);
    jclass address = (*env)->FindClass(env, "it/dortalor/irysmobile/JNIWrapper$Address");
    jmethodID init = (*env)->GetMethodID(env, address, "<init>",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    jobjectArray found = (*env)->NewObjectArray(env, count, address, NULL);
    for (int i = 0; i < count; i++) {
        Device *d = &devices[i];
        (*env)->SetObjectArrayElement(env, found, i, (*env)->NewObject(env, address, init,
            (*env)->NewStringUTF(env, d->ip), (*env)->NewStringUTF(env, d->mac), (*env)->NewStringUTF(env, d->machine),
            (*env)->NewStringUTF(env, d->desc), (*env)->NewStringUTF(env, d->service)));
    }
    pthread_mutex_unlock(&lock);
    return found;
}

JNIEXPORT void JNICALL Java_it_dortalor_irysmobile_JNIWrapper_connect(JNIEnv *env, jclass cls, jstring jip)
{
    jstring uuid = (*env)->CallStaticObjectMethod(env, cls,
        (*env)->GetStaticMethodID(env, cls, "getApplicationUUID", "()Ljava/lang/String;"));
    int authorized = uuid != NULL && (*env)->GetStringLength(env, uuid) > 0;
    const char *ip = (*env)->GetStringUTFChars(env, jip, NULL);
    const char *error = "errTimeoutConnection";

    pthread_mutex_lock(&lock);
    dev.connected = 0;
    int count = readDevices(env);
    for (int i = 0; i < count; i++) {
        const char *w = devices[i].words, *value;
        if (strcmp(devices[i].ip, ip) != 0)
            continue;
        if (word(w, "wrongdevice"))
            error = "errWrongDevice";
        else if (word(w, "unauthorized") || !authorized)
            error = "errNotAuthorized";
        else if (word(w, "devicedown"))
            error = "errServerUpDeviceDown";
        else {
            error = NULL;
            dev.connected = 1;
            dev.token = !word(w, "notoken");
            dev.standby = word(w, "standby") != NULL;
            dev.resetting = word(w, "resetting") != NULL;
            dev.reset = !word(w, "notreset");
            dev.service = word(w, "service") != NULL;
            dev.tomo = word(w, "tomo") != NULL;
            dev.prj = word(w, "prj") != NULL;
            dev.noresponse = word(w, "noresponse") != NULL;
            dev.group = (value = word(w, "group=")) ? atoi(value) : 0;
            dev.errorKey[0] = 0;
            if ((value = word(w, "error=")) != NULL)
                snprintf(dev.errorKey, sizeof dev.errorKey, "%.*s", (int) strcspn(value, " \t\r\n"), value);
            dev.error = value != NULL;
            dev.column = dev.arm = 0;
        }
        break;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jip, ip);
    if (error)
        throwError(env, error);
}

JNIEXPORT void JNICALL Java_it_dortalor_irysmobile_JNIWrapper_disconnectDevice(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    dev.connected = 0;
    pthread_mutex_unlock(&lock);
}

/* The device answers these only while connected. */
#define FLAG(name, expression) \
JNIEXPORT jboolean JNICALL Java_it_dortalor_irysmobile_JNIWrapper_##name(JNIEnv *env, jclass cls) \
{ \
    pthread_mutex_lock(&lock); \
    jboolean value = dev.connected && (expression); \
    pthread_mutex_unlock(&lock); \
    return value; \
}

FLAG(isConnected, 1)
FLAG(hasToken, dev.token)
FLAG(isStandByMode, dev.standby)
FLAG(isReset, dev.reset)
FLAG(isResetting, dev.resetting)
FLAG(isErrorStatus, dev.error)
FLAG(isServiceStatus, dev.service)
FLAG(isTomosynthesisMode, dev.tomo)
FLAG(isPrjRun, dev.prj)
FLAG(isColumnPosUpMax, dev.column >= TRAVEL)
FLAG(isColumnPosDownMax, dev.column <= -TRAVEL)
FLAG(isYPosPositiveMax, dev.arm >= TRAVEL)
FLAG(isYPosNegativeMax, dev.arm <= -TRAVEL)

JNIEXPORT jint JNICALL Java_it_dortalor_irysmobile_JNIWrapper_getExamGroup(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    jint group = dev.connected ? dev.group : 0;
    pthread_mutex_unlock(&lock);
    return group;
}

JNIEXPORT jstring JNICALL Java_it_dortalor_irysmobile_JNIWrapper_getErrorString(JNIEnv *env, jclass cls)
{
    char key[sizeof dev.errorKey];
    pthread_mutex_lock(&lock);
    snprintf(key, sizeof key, "%s", dev.connected && dev.error ? dev.errorKey : "");
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, key);
}

JNIEXPORT void JNICALL Java_it_dortalor_irysmobile_JNIWrapper_refreshStatus(JNIEnv *env, jclass cls)
{
    /* the state is in memory: nothing to fetch */
}

/* Takes the lock for a command and returns 1; with no link, or no answer, throws and returns 0. */
static int beginCommand(JNIEnv *env)
{
    pthread_mutex_lock(&lock);
    const char *error = !dev.connected ? "errInvalidSocket" : dev.noresponse ? "errNotRespondingToCommand" : NULL;
    if (error == NULL)
        return 1;
    pthread_mutex_unlock(&lock);
    throwError(env, error);
    return 0;
}

JNIEXPORT void JNICALL Java_it_dortalor_irysmobile_JNIWrapper_takeToken(JNIEnv *env, jclass cls)
{
    if (beginCommand(env)) {
        dev.token = 1;
        pthread_mutex_unlock(&lock);
    }
}

JNIEXPORT void JNICALL Java_it_dortalor_irysmobile_JNIWrapper_wakeUp(JNIEnv *env, jclass cls)
{
    if (beginCommand(env)) {
        dev.standby = 0;
        pthread_mutex_unlock(&lock);
    }
}

JNIEXPORT void JNICALL Java_it_dortalor_irysmobile_JNIWrapper_resetAxes(JNIEnv *env, jclass cls)
{
    if (beginCommand(env)) {
        dev.column = dev.arm = 0;
        dev.reset = 1;
        dev.resetting = dev.error = 0;
        pthread_mutex_unlock(&lock);
    }
}

/* up: true; down: false */
JNIEXPORT void JNICALL Java_it_dortalor_irysmobile_JNIWrapper_setColumnCommandStep(JNIEnv *env, jclass cls, jboolean up)
{
    if (beginCommand(env)) {
        if (up ? dev.column < TRAVEL : dev.column > -TRAVEL)
            dev.column += up ? 1 : -1;
        pthread_mutex_unlock(&lock);
    }
}

/* right (positive): true; left (negative): false */
JNIEXPORT void JNICALL Java_it_dortalor_irysmobile_JNIWrapper_setStepYCorr(JNIEnv *env, jclass cls, jboolean right)
{
    if (beginCommand(env)) {
        if (right ? dev.arm < TRAVEL : dev.arm > -TRAVEL)
            dev.arm += right ? 1 : -1;
        pthread_mutex_unlock(&lock);
    }
}
