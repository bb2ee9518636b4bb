/* Stand-in for the H.264 codec of libms2 behind com.norvira.H264Encoder and com.norvira.H264Decoder.
 * No H.264 here: the "encoder" packs the I420 frame behind a 9-byte header
 * ("I420", u16 width, u16 height little-endian, u8 flags with bit 0 = key frame) and the "decoder"
 * unpacks it, so real pictures go end to end. Key frames come as an encoder would make them: the
 * first frame, a forced one, and then one every keyint frames. */
#include <stdlib.h>
#include <string.h>
#include "ms2.h"

#define HDR 9
#define KEY_FLAG 0x01000000

typedef struct {
	ms2_obj h;
	int w, hgt, keyint, since_key;
} enc_t;

typedef struct {
	ms2_obj h;
	int w, hgt;
	unsigned char *frame;
} dec_t;

JNIEXPORT jint JNICALL Java_com_norvira_H264Encoder_Open(JNIEnv *env, jobject thiz, jint w, jint h, jint bitrate, jint keyint, jint fps)
{
	enc_t *e;
	int handle;
	if (w <= 0 || h <= 0 || w > 0xFFFF || h > 0xFFFF || !(e = calloc(1, sizeof(*e))))
		return 0;
	e->w = w;
	e->hgt = h;
	e->keyint = keyint;
	e->since_key = -1;
	if (!(handle = ms2_put(&e->h, MS2_ENCODER)))
		free(e);
	return handle;
}

JNIEXPORT jint JNICALL Java_com_norvira_H264Encoder_Close(JNIEnv *env, jobject thiz, jint handle)
{
	free(ms2_take(handle, MS2_ENCODER));
	return 0;
}

/* Returns the written length, with KEY_FLAG set for a key frame; 0 when out cannot hold the frame. */
JNIEXPORT jint JNICALL Java_com_norvira_H264Encoder_Encode(JNIEnv *env, jobject thiz, jint handle, jbyteArray yuv, jbyteArray out, jint force_key)
{
	enc_t *e = (enc_t *)ms2_get(handle, MS2_ENCODER);
	int n, key, ret = 0;
	unsigned char *s, *o;
	if (!e)
		return 0;
	n = ms2_i420_size(e->w, e->hgt);
	if (HDR + n <= 0xFFFFFF && ms2_fits(env, yuv, n) && ms2_fits(env, out, HDR + n)) {
		key = force_key || e->since_key < 0 || e->since_key + 1 >= e->keyint;
		e->since_key = key ? 0 : e->since_key + 1;
		s = ms2_pin(env, yuv);
		o = ms2_pin(env, out);
		memcpy(o, "I420", 4);
		o[4] = e->w & 0xFF;
		o[5] = e->w >> 8;
		o[6] = e->hgt & 0xFF;
		o[7] = e->hgt >> 8;
		o[8] = key;
		memcpy(o + HDR, s, n);
		ms2_unpin(env, out, o, 1);
		ms2_unpin(env, yuv, s, 0);
		ret = (key ? KEY_FLAG : 0) | (HDR + n);
	}
	ms2_release(&e->h);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_norvira_H264Decoder_Open(JNIEnv *env, jobject thiz)
{
	dec_t *d = calloc(1, sizeof(*d));
	int handle = d ? ms2_put(&d->h, MS2_DECODER) : 0;
	if (d && !handle)
		free(d);
	return handle;
}

JNIEXPORT jint JNICALL Java_com_norvira_H264Decoder_Close(JNIEnv *env, jobject thiz, jint handle)
{
	dec_t *d = (dec_t *)ms2_take(handle, MS2_DECODER);
	if (d) {
		free(d->frame);
		free(d);
	}
	return 0;
}

/* Returns len when a picture was unpacked, 0 for data that is not one whole packed frame. */
JNIEXPORT jint JNICALL Java_com_norvira_H264Decoder_Decode(JNIEnv *env, jobject thiz, jint handle, jbyteArray data, jint len)
{
	dec_t *d = (dec_t *)ms2_get(handle, MS2_DECODER);
	int w, h, ret = 0;
	unsigned char *s, *f;
	if (!d)
		return 0;
	if (len > HDR && ms2_fits(env, data, len)) {
		s = ms2_pin(env, data);
		w = s[4] | s[5] << 8;
		h = s[6] | s[7] << 8;
		if (!memcmp(s, "I420", 4) && w > 0 && h > 0 && len == HDR + ms2_i420_size(w, h)
				&& (f = realloc(d->frame, len - HDR))) {
			memcpy(f, s + HDR, len - HDR);
			d->frame = f;
			d->w = w;
			d->hgt = h;
			ret = len;
		}
		ms2_unpin(env, data, s, 0);
	}
	ms2_release(&d->h);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_norvira_H264Decoder_GetWidth(JNIEnv *env, jobject thiz, jint handle)
{
	dec_t *d = (dec_t *)ms2_get(handle, MS2_DECODER);
	int w = 0;
	if (d) {
		w = d->w;
		ms2_release(&d->h);
	}
	return w;
}

JNIEXPORT jint JNICALL Java_com_norvira_H264Decoder_GetHeight(JNIEnv *env, jobject thiz, jint handle)
{
	dec_t *d = (dec_t *)ms2_get(handle, MS2_DECODER);
	int h = 0;
	if (d) {
		h = d->hgt;
		ms2_release(&d->h);
	}
	return h;
}

/* Copies the last picture (I420), cut to the buffer's length; returns the bytes copied. */
JNIEXPORT jint JNICALL Java_com_norvira_H264Decoder_GetYUVData(JNIEnv *env, jobject thiz, jint handle, jbyteArray buf)
{
	dec_t *d = (dec_t *)ms2_get(handle, MS2_DECODER);
	int n = 0;
	unsigned char *o;
	if (!d)
		return 0;
	if (d->frame && buf) {
		n = ms2_i420_size(d->w, d->hgt);
		if (n > (*env)->GetArrayLength(env, buf))
			n = (*env)->GetArrayLength(env, buf);
		o = ms2_pin(env, buf);
		memcpy(o, d->frame, n);
		ms2_unpin(env, buf, o, 1);
	}
	ms2_release(&d->h);
	return n;
}

/* The last picture scaled (nearest neighbour) to dw x dh I420; returns the bytes written. */
JNIEXPORT jint JNICALL Java_com_norvira_H264Decoder_GetYUVData2(JNIEnv *env, jobject thiz, jint handle, jbyteArray buf, jint dw, jint dh)
{
	dec_t *d = (dec_t *)ms2_get(handle, MS2_DECODER);
	int n = 0, p, x, y;
	unsigned char *o;
	if (!d)
		return 0;
	if (d->frame && dw > 0 && dh > 0 && ms2_fits(env, buf, ms2_i420_size(dw, dh))) {
		o = ms2_pin(env, buf);
		for (p = 0; p < 3; p++) {
			int sw = p ? d->w / 2 : d->w, sh = p ? d->hgt / 2 : d->hgt, ow = p ? dw / 2 : dw, oh = p ? dh / 2 : dh;
			const unsigned char *s = d->frame + (p ? d->w * d->hgt + (p - 1) * sw * sh : 0);
			for (y = 0; y < oh; y++)
				for (x = 0; x < ow; x++)
					o[n + y * ow + x] = s[(long long)y * sh / oh * sw + (long long)x * sw / ow];
			n += ow * oh;
		}
		ms2_unpin(env, buf, o, 1);
	}
	ms2_release(&d->h);
	return n;
}
