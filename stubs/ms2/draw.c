/* Stand-in for the drawing of libms2 behind com.norvira.MSDraw and com.norvira.MSDrawScale: scales
 * and clips an I420 frame into a window of win_w x win_h and converts it to RGB. There is no native
 * window behind the Surface argument here, so each handle keeps the picture in its own frame buffer
 * (the rest black); when the Java property ms2.display names a folder, every draw also writes that
 * buffer to <folder>/draw-<handle>.ppm, so a test can look at what the screen would show. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "ms2.h"

typedef struct {
	ms2_obj h;
	int sw, sh, ww, wh;
	unsigned char *rgb;
	char *file;
} draw_t;

static jint create(JNIEnv *env, jint sw, jint sh, jint ww, jint wh)
{
	draw_t *d;
	int handle;
	char *dir;
	if (sw <= 0 || sh <= 0 || ww <= 0 || wh <= 0 || !(d = calloc(1, sizeof(*d))))
		return 0;
	d->sw = sw;
	d->sh = sh;
	d->ww = ww;
	d->wh = wh;
	if (!(d->rgb = malloc((size_t)ww * wh * 3)) || !(handle = ms2_put(&d->h, MS2_DRAW))) {
		free(d->rgb);
		free(d);
		return 0;
	}
	if ((dir = ms2_prop(env, "ms2.display")) && (d->file = malloc(strlen(dir) + 32)))
		sprintf(d->file, "%s/draw-%d.ppm", dir, handle);
	free(dir);
	return handle;
}

static void destroy(jint handle)
{
	draw_t *d = (draw_t *)ms2_take(handle, MS2_DRAW);
	if (d) {
		free(d->rgb);
		free(d->file);
		free(d);
	}
}

static void save(draw_t *d)
{
	char tmp[4096];
	FILE *f;
	snprintf(tmp, sizeof(tmp), "%s.tmp", d->file);
	if (!(f = fopen(tmp, "wb")))
		return;
	fprintf(f, "P6\n%d %d\n255\n", d->ww, d->wh);
	fwrite(d->rgb, 3, (size_t)d->ww * d->wh, f);
	fclose(f);
	rename(tmp, d->file);
}

/* Draws the source scaled to tw x th with its top-left corner at (dx, dy) of the window. */
static void draw(JNIEnv *env, jint handle, jbyteArray yuv, long long dx, long long dy, long long tw, long long th)
{
	draw_t *d = (draw_t *)ms2_get(handle, MS2_DRAW);
	int x, y, cw, ch;
	unsigned char *s, *p;
	if (!d)
		return;
	cw = d->sw / 2;
	ch = d->sh / 2;
	if (ms2_fits(env, yuv, ms2_i420_size(d->sw, d->sh))) {
		s = ms2_pin(env, yuv);
		for (y = 0, p = d->rgb; y < d->wh; y++) {
			int sy = tw > 0 && th > 0 && y >= dy && y < dy + th ? (int)((y - dy) * d->sh / th) : -1;
			for (x = 0; x < d->ww; x++, p += 3) {
				int sx = sy >= 0 && x >= dx && x < dx + tw ? (int)((x - dx) * d->sw / tw) : -1;
				if (sx < 0) {
					p[0] = p[1] = p[2] = 0;
					continue;
				}
				int c = (sy / 2 < ch ? sy / 2 : ch - 1) * cw + (sx / 2 < cw ? sx / 2 : cw - 1);
				ms2_yuv2rgb(s[sy * d->sw + sx], s[d->sw * d->sh + c], s[d->sw * d->sh + cw * ch + c], p);
			}
		}
		ms2_unpin(env, yuv, s, 0);
		if (d->file)
			save(d);
	}
	ms2_release(&d->h);
}

JNIEXPORT jint JNICALL Java_com_norvira_MSDrawScale_xCreate(JNIEnv *env, jobject thiz, jint sw, jint sh, jint ww, jint wh)
{
	return create(env, sw, sh, ww, wh);
}

JNIEXPORT void JNICALL Java_com_norvira_MSDrawScale_xDestroy(JNIEnv *env, jobject thiz, jint handle)
{
	destroy(handle);
}

/* scale is in units of 1/100000 (MSDrawScale.Draw with a float sends 100000 * scale). */
JNIEXPORT void JNICALL Java_com_norvira_MSDrawScale_xDraw(JNIEnv *env, jobject thiz, jint handle, jobject surface, jbyteArray yuv, jint dx, jint dy, jint scale)
{
	draw_t *d = (draw_t *)ms2_get(handle, MS2_DRAW);
	long long tw, th;
	if (!d)
		return;
	tw = (long long)d->sw * scale / 100000;
	th = (long long)d->sh * scale / 100000;
	ms2_release(&d->h);
	draw(env, handle, yuv, dx, dy, tw, th);
}

JNIEXPORT jint JNICALL Java_com_norvira_MSDraw_xCreate(JNIEnv *env, jobject thiz, jint sw, jint sh, jint ww, jint wh)
{
	return create(env, sw, sh, ww, wh);
}

JNIEXPORT void JNICALL Java_com_norvira_MSDraw_xDestroy(JNIEnv *env, jobject thiz, jint handle)
{
	destroy(handle);
}

/* Fits the whole frame into the window keeping its aspect ratio, centred. */
JNIEXPORT void JNICALL Java_com_norvira_MSDraw_xDraw(JNIEnv *env, jobject thiz, jint handle, jobject surface, jbyteArray yuv)
{
	draw_t *d = (draw_t *)ms2_get(handle, MS2_DRAW);
	long long tw, th, dx, dy;
	if (!d)
		return;
	if ((long long)d->ww * d->sh >= (long long)d->wh * d->sw) {
		th = d->wh;
		tw = (long long)d->sw * d->wh / d->sh;
	} else {
		tw = d->ww;
		th = (long long)d->sh * d->ww / d->sw;
	}
	dx = (d->ww - tw) / 2;
	dy = (d->wh - th) / 2;
	ms2_release(&d->h);
	draw(env, handle, yuv, dx, dy, tw, th);
}
