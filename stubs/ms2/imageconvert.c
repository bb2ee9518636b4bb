/* Stand-in for the pixel functions of libms2 behind com.norvira.ImageConvert: I420/YV12/NV21/ARGB
 * conversion (BT.601), rotation and centre clipping. ARGB bytes are A,R,G,B, the order the host's
 * Bitmap.copyPixelsToBuffer gives. */
#include <string.h>
#include "ms2.h"

static int norm_degree(int d)
{
	d %= 360;
	return d < 0 ? d + 360 : d;
}

/* Turns a w x h plane, read with row stride and pixel step, clockwise by deg into a packed dst. */
static void rotate_plane(const unsigned char *src, int stride, int step, int w, int h, unsigned char *dst, int deg)
{
	int x, y;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			unsigned char p = src[y * stride + x * step];
			switch (deg) {
			case 90: dst[x * h + (h - 1 - y)] = p; break;
			case 180: dst[(h - 1 - y) * w + (w - 1 - x)] = p; break;
			case 270: dst[(w - 1 - x) * h + y] = p; break;
			default: dst[y * w + x] = p;
			}
		}
}

static void copy_plane(const unsigned char *src, int stride, unsigned char *dst, int w, int h)
{
	int y;
	for (y = 0; y < h; y++)
		memcpy(dst + y * w, src + y * stride, w);
}

JNIEXPORT void JNICALL Java_com_norvira_ImageConvert_I420Rotate(JNIEnv *env, jobject thiz, jbyteArray dst, jbyteArray src, jint w, jint h, jint degree)
{
	int n = ms2_i420_size(w, h), cw = w / 2, ch = h / 2, d = norm_degree(degree);
	unsigned char *s, *o;
	if (w <= 0 || h <= 0 || !ms2_fits(env, src, n) || !ms2_fits(env, dst, n))
		return;
	s = ms2_pin(env, src);
	o = ms2_pin(env, dst);
	rotate_plane(s, w, 1, w, h, o, d);
	rotate_plane(s + w * h, cw, 1, cw, ch, o + w * h, d);
	rotate_plane(s + w * h + cw * ch, cw, 1, cw, ch, o + w * h + cw * ch, d);
	ms2_unpin(env, dst, o, 1);
	ms2_unpin(env, src, s, 0);
}

JNIEXPORT void JNICALL Java_com_norvira_ImageConvert_NV21ToI420Rotate(JNIEnv *env, jobject thiz, jbyteArray dst, jbyteArray src, jint w, jint h, jint degree)
{
	int n = ms2_i420_size(w, h), cw = w / 2, ch = h / 2, d = norm_degree(degree);
	unsigned char *s, *o;
	if (w <= 0 || h <= 0 || !ms2_fits(env, src, n) || !ms2_fits(env, dst, n))
		return;
	s = ms2_pin(env, src);
	o = ms2_pin(env, dst);
	rotate_plane(s, w, 1, w, h, o, d);
	/* NV21 chroma is V,U pairs after the Y plane */
	rotate_plane(s + w * h + 1, 2 * cw, 2, cw, ch, o + w * h, d);
	rotate_plane(s + w * h, 2 * cw, 2, cw, ch, o + w * h + cw * ch, d);
	ms2_unpin(env, dst, o, 1);
	ms2_unpin(env, src, s, 0);
}

JNIEXPORT void JNICALL Java_com_norvira_ImageConvert_ARGBToI420(JNIEnv *env, jobject thiz, jbyteArray argb, jint w, jint h, jbyteArray dst)
{
	int x, y, cw = w / 2, ch = h / 2;
	unsigned char *s, *o;
	if (w <= 0 || h <= 0 || !ms2_fits(env, argb, w * h * 4) || !ms2_fits(env, dst, ms2_i420_size(w, h)))
		return;
	s = ms2_pin(env, argb);
	o = ms2_pin(env, dst);
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			const unsigned char *p = s + (y * w + x) * 4;
			o[y * w + x] = ((66 * p[1] + 129 * p[2] + 25 * p[3] + 128) >> 8) + 16;
		}
	for (y = 0; y < ch; y++)
		for (x = 0; x < cw; x++) {
			const unsigned char *p = s + (2 * y * w + 2 * x) * 4, *q = p + w * 4;
			int r = (p[1] + p[5] + q[1] + q[5] + 2) >> 2;
			int g = (p[2] + p[6] + q[2] + q[6] + 2) >> 2;
			int b = (p[3] + p[7] + q[3] + q[7] + 2) >> 2;
			o[w * h + y * cw + x] = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
			o[w * h + cw * ch + y * cw + x] = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
		}
	ms2_unpin(env, dst, o, 1);
	ms2_unpin(env, argb, s, 0);
}

static void to_argb(JNIEnv *env, jbyteArray yuv, jbyteArray dst, int w, int h, int v_first)
{
	int x, y, cw = w / 2, ch = h / 2;
	unsigned char *s, *o, *u, *v;
	if (w <= 0 || h <= 0 || !ms2_fits(env, yuv, ms2_i420_size(w, h)) || !ms2_fits(env, dst, w * h * 4))
		return;
	s = ms2_pin(env, yuv);
	o = ms2_pin(env, dst);
	u = s + w * h + (v_first ? cw * ch : 0);
	v = s + w * h + (v_first ? 0 : cw * ch);
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			int c = (y / 2 < ch ? y / 2 : ch - 1) * cw + (x / 2 < cw ? x / 2 : cw - 1);
			unsigned char *p = o + (y * w + x) * 4;
			p[0] = 255;
			ms2_yuv2rgb(s[y * w + x], cw && ch ? u[c] : 128, cw && ch ? v[c] : 128, p + 1);
		}
	ms2_unpin(env, dst, o, 1);
	ms2_unpin(env, yuv, s, 0);
}

JNIEXPORT void JNICALL Java_com_norvira_ImageConvert_I420ToARGB(JNIEnv *env, jobject thiz, jbyteArray yuv, jbyteArray dst, jint w, jint h)
{
	to_argb(env, yuv, dst, w, h, 0);
}

JNIEXPORT void JNICALL Java_com_norvira_ImageConvert_YV12ToARGB(JNIEnv *env, jobject thiz, jbyteArray yuv, jbyteArray dst, jint w, jint h)
{
	to_argb(env, yuv, dst, w, h, 1);
}

/* Centre crop of a src_w x src_h YV12 frame to dst_w x dst_h (not larger than the source). */
JNIEXPORT void JNICALL Java_com_norvira_ImageConvert_YV12Clip(JNIEnv *env, jobject thiz, jbyteArray dst, jint sw, jint sh, jbyteArray src, jint dw, jint dh)
{
	int x0 = (sw - dw) / 2 & ~1, y0 = (sh - dh) / 2 & ~1, scw = sw / 2, sch = sh / 2, dcw = dw / 2, dch = dh / 2;
	unsigned char *s, *o;
	if (dw <= 0 || dh <= 0 || dw > sw || dh > sh || !ms2_fits(env, src, ms2_i420_size(sw, sh)) || !ms2_fits(env, dst, ms2_i420_size(dw, dh)))
		return;
	s = ms2_pin(env, src);
	o = ms2_pin(env, dst);
	copy_plane(s + y0 * sw + x0, sw, o, dw, dh);
	copy_plane(s + sw * sh + y0 / 2 * scw + x0 / 2, scw, o + dw * dh, dcw, dch);
	copy_plane(s + sw * sh + scw * sch + y0 / 2 * scw + x0 / 2, scw, o + dw * dh + dcw * dch, dcw, dch);
	ms2_unpin(env, dst, o, 1);
	ms2_unpin(env, src, s, 0);
}

/* Size of the largest even-sized crop of the source that has the destination's aspect ratio. */
JNIEXPORT jint JNICALL Java_com_norvira_ImageConvert_GetClipWidth(JNIEnv *env, jobject thiz, jint dw, jint dh, jint sw, jint sh)
{
	if (dw <= 0 || dh <= 0)
		return 0;
	return ((long long)sw * dh > (long long)sh * dw ? (int)((long long)sh * dw / dh) : sw) & ~1;
}

JNIEXPORT jint JNICALL Java_com_norvira_ImageConvert_GetClipHeight(JNIEnv *env, jobject thiz, jint dw, jint dh, jint sw, jint sh)
{
	if (dw <= 0 || dh <= 0)
		return 0;
	return ((long long)sw * dh > (long long)sh * dw ? sh : (int)((long long)sw * dh / dw)) & ~1;
}
