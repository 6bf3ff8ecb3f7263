/*
 * Working replacement for the native library Translator, which can't be had here. It keeps the
 * translation model in memory and answers TranslatorWrapper's lookups. The model is XML of this
 * form (the five XML entities decoded):
 *     <translations default="en"><language locale="en"><text key="KEY">Text</text>...</language>...</translations>
 * A languages folder holds one such file a locale, named <locale>.xml.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *locale, *key, *text; } Entry;
typedef struct { Entry *items; int count, capacity; } Table;

static Table model, replacements;
static char defaultLoc[64] = "en", currentLoc[64] = "en", languagesDir[1024] = "";

static void add(Table *table, const char *locale, const char *key, const char *text)
{
    if (table->count == table->capacity) {
        table->capacity = table->capacity ? 2 * table->capacity : 64;
        table->items = realloc(table->items, table->capacity * sizeof(Entry));
    }
    Entry *e = &table->items[table->count++];
    e->locale = strdup(locale);
    e->key = strdup(key);
    e->text = strdup(text);
}

/* The latest text for key in locale, or NULL. */
static const char *find(const Table *table, const char *locale, const char *key)
{
    for (int i = table->count - 1; i >= 0; i--)
        if (strcmp(table->items[i].key, key) == 0 && strcmp(table->items[i].locale, locale) == 0)
            return table->items[i].text;
    return NULL;
}

static void clear(Table *table)
{
    for (int i = 0; i < table->count; i++) {
        free(table->items[i].locale);
        free(table->items[i].key);
        free(table->items[i].text);
    }
    table->count = 0;
}

/* A replaced key, else the current locale's text, else the default locale's, else NULL. */
static const char *lookup(const char *key)
{
    const char *text = find(&replacements, "", key);
    if (text == NULL)
        text = find(&model, currentLoc, key);
    if (text == NULL)
        text = find(&model, defaultLoc, key);
    return text;
}

/* A new string: the len chars at s with the XML entities decoded. */
static char *decode(const char *s, size_t len)
{
    static const char *entities[][2] = { {"&lt;", "<"}, {"&gt;", ">"}, {"&amp;", "&"}, {"&quot;", "\""}, {"&apos;", "'"} };
    char *out = malloc(len + 1), *o = out;
    const char *end = s + len;
    while (s < end) {
        int i = 0;
        while (i < 5 && strncmp(s, entities[i][0], strlen(entities[i][0])) != 0)
            i++;
        if (i < 5 && s + strlen(entities[i][0]) <= end) {
            *o++ = entities[i][1][0];
            s += strlen(entities[i][0]);
        }
        else *o++ = *s++;
    }
    *o = 0;
    return out;
}

/* A new string with the value of attribute name in the tag at tag, or NULL. */
static char *attribute(const char *tag, const char *name)
{
    char pattern[32];
    snprintf(pattern, sizeof pattern, " %s=\"", name);
    const char *end = strchr(tag, '>'), *p = strstr(tag, pattern);
    if (p == NULL || end == NULL || p > end)
        return NULL;
    p += strlen(pattern);
    return decode(p, strcspn(p, "\""));
}

static void parse(const char *xml)
{
    const char *p = strstr(xml, "<translations");
    char *value = p ? attribute(p, "default") : NULL;
    if (value)
        snprintf(defaultLoc, sizeof defaultLoc, "%s", value);
    free(value);
    for (p = xml; (p = strstr(p, "<language")) != NULL; ) {
        char *locale = attribute(p, "locale");
        const char *end = strstr(p, "</language>");
        if (end == NULL)
            end = p + strlen(p);
        for (const char *t = p; (t = strstr(t, "<text")) != NULL && t < end; t++) {
            char *key = attribute(t, "key");
            const char *open = strchr(t, '>'), *close = strstr(t, "</text>");
            if (locale && key && close && open < close) {
                char *text = decode(open + 1, close - open - 1);
                add(&model, locale, key, text);
                free(text);
            }
            free(key);
        }
        free(locale);
        p = end;
    }
}

/* A new string with the whole file's content, or NULL. */
static char *readFile(const char *path)
{
    FILE *file = fopen(path, "rb");
    if (file == NULL)
        return NULL;
    char *content = NULL;
    size_t size = 0;
    FILE *out = open_memstream(&content, &size);
    char chunk[4096];
    size_t n;
    while ((n = fread(chunk, 1, sizeof chunk, file)) > 0)
        fwrite(chunk, 1, n, out);
    fclose(out);
    fclose(file);
    return content;
}

/* Reads the current locale's file of the languages folder, when there is one. */
static void loadLanguage(void)
{
    char path[1200];
    if (languagesDir[0] == 0)
        return;
    snprintf(path, sizeof path, "%s/%s.xml", languagesDir, currentLoc);
    char *content = readFile(path);
    if (content)
        parse(content);
    free(content);
}

#define FUNCTION(type, name) JNIEXPORT type JNICALL Java_it_dortalor_translator_TranslatorWrapper_##name

FUNCTION(void, setLanguagesDirPath)(JNIEnv *env, jclass cls, jstring path)
{
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(languagesDir, sizeof languagesDir, "%s", s);
    (*env)->ReleaseStringUTFChars(env, path, s);
    loadLanguage();
}

FUNCTION(void, setCurrentLocale)(JNIEnv *env, jclass cls, jstring locale)
{
    const char *s = (*env)->GetStringUTFChars(env, locale, NULL);
    snprintf(currentLoc, sizeof currentLoc, "%s", s);
    (*env)->ReleaseStringUTFChars(env, locale, s);
    loadLanguage();
}

FUNCTION(jstring, defaultLocale)(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, defaultLoc);
}

FUNCTION(void, setModelXMLFileContent)(JNIEnv *env, jclass cls, jstring content)
{
    const char *s = (*env)->GetStringUTFChars(env, content, NULL);
    clear(&model);
    parse(s);
    (*env)->ReleaseStringUTFChars(env, content, s);
}

FUNCTION(void, setModelXMLFilePath)(JNIEnv *env, jclass cls, jstring path)
{
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    char *content = readFile(s);
    (*env)->ReleaseStringUTFChars(env, path, s);
    clear(&model);
    if (content)
        parse(content);
    free(content);
}

/* The map's key -> text pairs become the model, for the current locale. */
FUNCTION(void, setModel)(JNIEnv *env, jclass cls, jobject map)
{
    jclass mapClass = (*env)->FindClass(env, "java/util/Map");
    jclass iteratorClass = (*env)->FindClass(env, "java/util/Iterator");
    jclass entryClass = (*env)->FindClass(env, "java/util/Map$Entry");
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    jmethodID hasNext = (*env)->GetMethodID(env, iteratorClass, "hasNext", "()Z");
    jmethodID next = (*env)->GetMethodID(env, iteratorClass, "next", "()Ljava/lang/Object;");
    jmethodID getKey = (*env)->GetMethodID(env, entryClass, "getKey", "()Ljava/lang/Object;");
    jmethodID getValue = (*env)->GetMethodID(env, entryClass, "getValue", "()Ljava/lang/Object;");
    jmethodID toString = (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;");
    jobject entries = (*env)->CallObjectMethod(env, map, (*env)->GetMethodID(env, mapClass, "entrySet", "()Ljava/util/Set;"));
    jobject iterator = (*env)->CallObjectMethod(env, entries,
        (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/Set"), "iterator", "()Ljava/util/Iterator;"));
    clear(&model);
    while ((*env)->CallBooleanMethod(env, iterator, hasNext)) {
        jobject entry = (*env)->CallObjectMethod(env, iterator, next);
        jstring key = (*env)->CallObjectMethod(env, (*env)->CallObjectMethod(env, entry, getKey), toString);
        jstring text = (*env)->CallObjectMethod(env, (*env)->CallObjectMethod(env, entry, getValue), toString);
        const char *k = (*env)->GetStringUTFChars(env, key, NULL), *t = (*env)->GetStringUTFChars(env, text, NULL);
        add(&model, currentLoc, k, t);
        (*env)->ReleaseStringUTFChars(env, key, k);
        (*env)->ReleaseStringUTFChars(env, text, t);
        (*env)->DeleteLocalRef(env, entry);
        (*env)->DeleteLocalRef(env, key);
        (*env)->DeleteLocalRef(env, text);
    }
}

FUNCTION(void, replaceTranslationKey)(JNIEnv *env, jclass cls, jstring key, jstring replacement)
{
    const char *k = (*env)->GetStringUTFChars(env, key, NULL), *r = (*env)->GetStringUTFChars(env, replacement, NULL);
    add(&replacements, "", k, r);
    (*env)->ReleaseStringUTFChars(env, key, k);
    (*env)->ReleaseStringUTFChars(env, replacement, r);
}

/* The label's translation; a label with no text of its own has each _[text]_ marker translated. */
FUNCTION(jstring, translate)(JNIEnv *env, jclass cls, jstring label)
{
    const char *s = (*env)->GetStringUTFChars(env, label, NULL), *p = s, *open, *close;
    const char *text = lookup(s);
    char *result = NULL;
    size_t size = 0;
    FILE *out = open_memstream(&result, &size);
    if (text)
        fputs(text, out);
    else {
        while ((open = strstr(p, "_[")) != NULL && (close = strstr(open + 2, "]_")) != NULL) {
            fwrite(p, 1, open - p, out);
            char *inner = strndup(open + 2, close - open - 2);
            text = lookup(inner);
            fputs(text ? text : inner, out);
            free(inner);
            p = close + 2;
        }
        fputs(p, out);
    }
    fclose(out);
    (*env)->ReleaseStringUTFChars(env, label, s);
    jstring translated = (*env)->NewStringUTF(env, result);
    free(result);
    return translated;
}

/* The look-up string: the label without its _[ ]_ markers and outer blanks. */
FUNCTION(jstring, clean)(JNIEnv *env, jclass cls, jstring label)
{
    const char *s = (*env)->GetStringUTFChars(env, label, NULL);
    char *cleaned = malloc(strlen(s) + 1), *o = cleaned;
    for (const char *p = s; *p; p++) {
        if ((p[0] == '_' && p[1] == '[') || (p[0] == ']' && p[1] == '_'))
            p++;
        else *o++ = *p;
    }
    *o = 0;
    (*env)->ReleaseStringUTFChars(env, label, s);
    char *start = cleaned + strspn(cleaned, " \t\r\n");
    while (o > start && strchr(" \t\r\n", o[-1]))
        *--o = 0;
    jstring result = (*env)->NewStringUTF(env, start);
    free(cleaned);
    return result;
}
