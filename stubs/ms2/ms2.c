/* Stand-in for the native library ms2 (libms2.so): handle table and helpers shared by the codec,
 * drawing, pixel and audio files. Handles are small ints as the Java side expects; a handle that was
 * just destroyed is simply unknown to later calls. */
#include <stdlib.h>
#include <string.h>
#include "ms2.h"

#define MS2_MAX 1024

static pthread_mutex_t tab_lock = PTHREAD_MUTEX_INITIALIZER;
static ms2_obj *tab[MS2_MAX];
static int next_slot;

int ms2_put(ms2_obj *o, int type)
{
	int i, h = 0;
	o->type = type;
	pthread_mutex_init(&o->lock, NULL);
	pthread_mutex_lock(&tab_lock);
	for (i = 0; i < MS2_MAX; i++) {
		int s = (next_slot + i) % MS2_MAX;
		if (!tab[s]) {
			tab[s] = o;
			next_slot = s + 1;
			h = s + 1;
			break;
		}
	}
	pthread_mutex_unlock(&tab_lock);
	return h;
}

static ms2_obj *find(int handle, int type)
{
	ms2_obj *o = handle > 0 && handle <= MS2_MAX ? tab[handle - 1] : NULL;
	return o && o->type == type ? o : NULL;
}

ms2_obj *ms2_get(int handle, int type)
{
	ms2_obj *o;
	pthread_mutex_lock(&tab_lock);
	o = find(handle, type);
	if (o)
		pthread_mutex_lock(&o->lock);
	pthread_mutex_unlock(&tab_lock);
	return o;
}

void ms2_release(ms2_obj *o)
{
	pthread_mutex_unlock(&o->lock);
}

ms2_obj *ms2_take(int handle, int type)
{
	ms2_obj *o;
	pthread_mutex_lock(&tab_lock);
	o = find(handle, type);
	if (o) {
		tab[handle - 1] = NULL;
		pthread_mutex_lock(&o->lock);
	}
	pthread_mutex_unlock(&tab_lock);
	if (o) {
		pthread_mutex_unlock(&o->lock);
		pthread_mutex_destroy(&o->lock);
	}
	return o;
}

char *ms2_prop(JNIEnv *env, const char *key)
{
	char *r = NULL;
	jclass c = (*env)->FindClass(env, "java/lang/System");
	jmethodID m = (*env)->GetStaticMethodID(env, c, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (*env)->CallStaticObjectMethod(env, c, m, (*env)->NewStringUTF(env, key));
	if (v) {
		const char *s = (*env)->GetStringUTFChars(env, v, NULL);
		r = strdup(s);
		(*env)->ReleaseStringUTFChars(env, v, s);
	}
	return r;
}

int ms2_fits(JNIEnv *env, jbyteArray a, jsize need)
{
	return a && need >= 0 && (*env)->GetArrayLength(env, a) >= need;
}

unsigned char *ms2_pin(JNIEnv *env, jbyteArray a)
{
	return (*env)->GetPrimitiveArrayCritical(env, a, NULL);
}

void ms2_unpin(JNIEnv *env, jbyteArray a, unsigned char *p, int changed)
{
	if (p)
		(*env)->ReleasePrimitiveArrayCritical(env, a, p, changed ? 0 : JNI_ABORT);
}
