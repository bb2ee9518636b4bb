/* Stand-in for the native library ms2 (libms2.so) that com.norvira.* load: declarations shared by its files. */
#ifndef MS2_H
#define MS2_H

#include <jni.h>
#include <pthread.h>

enum { MS2_DECODER = 1, MS2_ENCODER, MS2_DRAW, MS2_AUDIO };

/* First member of every object behind a handle; its lock is held while a call uses the object. */
typedef struct {
	int type;
	pthread_mutex_t lock;
} ms2_obj;

int ms2_put(ms2_obj *o, int type);        /* handle > 0, or 0 when the table is full */
ms2_obj *ms2_get(int handle, int type);   /* locked object, or NULL for an unknown handle */
void ms2_release(ms2_obj *o);             /* unlocks what ms2_get returned */
ms2_obj *ms2_take(int handle, int type);  /* removes the handle once no call uses it; caller frees */
char *ms2_prop(JNIEnv *env, const char *key); /* java System property as malloc'd string, or NULL */

/* Whether a Java byte array is non-null and holds at least need bytes; check before pinning. */
int ms2_fits(JNIEnv *env, jbyteArray a, jsize need);
unsigned char *ms2_pin(JNIEnv *env, jbyteArray a);
void ms2_unpin(JNIEnv *env, jbyteArray a, unsigned char *p, int changed);

/* I420/YV12 size with chroma planes of (w/2)*(h/2), as the Java side sizes its buffers. */
static inline int ms2_i420_size(int w, int h) { return w * h + 2 * (w / 2) * (h / 2); }

static inline unsigned char ms2_clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

/* BT.601 limited range YUV to RGB. */
static inline void ms2_yuv2rgb(int y, int u, int v, unsigned char *rgb)
{
	int c = 298 * (y - 16) + 128, d = u - 128, e = v - 128;
	rgb[0] = ms2_clamp((c + 409 * e) >> 8);
	rgb[1] = ms2_clamp((c - 100 * d - 208 * e) >> 8);
	rgb[2] = ms2_clamp((c + 516 * d) >> 8);
}

#endif
