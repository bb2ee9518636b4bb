/* Stand-in for the audio engine of libms2 behind com.norvira.AudioStream: microphone, speech codec,
 * per-source buffers, mixer and speaker. The "codec" is raw 16-bit little-endian mono PCM, one packet
 * per 50 ms (1600 bytes at the default 16 kHz). The microphone reads the raw PCM file named by the
 * Java property ms2.mic, looping (silence without it). The mixer sums all sources with saturation in
 * 10 ms blocks as the wall clock runs and appends the result to the file named by ms2.speaker, if any.
 * Levels are peaks of |sample|: over the last 100 ms for a source, over the last packet for the mic. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "ms2.h"

#define NODES 32
#define PEAKS 10

typedef struct {
	int used, rd, n, peak[PEAKS];
	short *fifo; /* rate / 2 samples: 500 ms */
} node_t;

typedef struct {
	ms2_obj h;
	int rate, pkt, block, local_max;
	long long t0, packets, blocks;
	FILE *mic, *spk;
	char *mic_name, *spk_name;
	int *acc;
	unsigned char *out;
	node_t node[NODES];
} audio_t;

static long long now_ms(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static void mix_due(audio_t *a)
{
	long long due = (now_ms() - a->t0) / 10;
	int i, k, cap = a->rate / 2;
	if (due - a->blocks > 100) /* a second nobody asked for is lost, as on a device */
		a->blocks = due - 1;
	for (; a->blocks < due; a->blocks++) {
		memset(a->acc, 0, a->block * sizeof(int));
		for (i = 0; i < NODES; i++) {
			node_t *nd = &a->node[i];
			int peak = 0;
			if (!nd->used)
				continue;
			for (k = 0; k < a->block && nd->n > 0; k++, nd->n--) {
				int s = nd->fifo[nd->rd];
				nd->rd = (nd->rd + 1) % cap;
				a->acc[k] += s;
				if ((s < 0 ? -s : s) > peak)
					peak = s < 0 ? -s : s;
			}
			nd->peak[a->blocks % PEAKS] = peak > 32767 ? 32767 : peak;
		}
		for (k = 0; k < a->block; k++) {
			int s = a->acc[k] > 32767 ? 32767 : a->acc[k] < -32768 ? -32768 : a->acc[k];
			a->out[2 * k] = s & 0xFF;
			a->out[2 * k + 1] = (s >> 8) & 0xFF;
		}
		if (a->spk)
			fwrite(a->out, 2, a->block, a->spk);
	}
	if (a->spk)
		fflush(a->spk);
}

static audio_t *get(int handle)
{
	audio_t *a = (audio_t *)ms2_get(handle, MS2_AUDIO);
	if (a)
		mix_due(a);
	return a;
}

JNIEXPORT jint JNICALL Java_com_norvira_AudioStream_Create(JNIEnv *env, jobject thiz, jint rate)
{
	audio_t *a = calloc(1, sizeof(*a));
	int handle;
	if (!a)
		return -1;
	a->rate = rate > 0 ? rate : 16000;
	a->pkt = a->rate / 20;
	a->block = a->rate / 100;
	a->acc = malloc(a->block * sizeof(int));
	a->out = malloc(a->block * 2);
	if (!a->acc || !a->out || !(handle = ms2_put(&a->h, MS2_AUDIO))) {
		free(a->acc);
		free(a->out);
		free(a);
		return -1;
	}
	a->mic_name = ms2_prop(env, "ms2.mic");
	a->spk_name = ms2_prop(env, "ms2.speaker");
	a->mic = a->mic_name ? fopen(a->mic_name, "rb") : NULL;
	a->spk = a->spk_name ? fopen(a->spk_name, "ab") : NULL;
	a->t0 = now_ms();
	return handle;
}

JNIEXPORT void JNICALL Java_com_norvira_AudioStream_Destroy(JNIEnv *env, jobject thiz, jint handle)
{
	audio_t *a = (audio_t *)ms2_take(handle, MS2_AUDIO);
	int i;
	if (!a)
		return;
	if (a->mic)
		fclose(a->mic);
	if (a->spk)
		fclose(a->spk);
	for (i = 0; i < NODES; i++)
		free(a->node[i].fifo);
	free(a->mic_name);
	free(a->spk_name);
	free(a->acc);
	free(a->out);
	free(a);
}

JNIEXPORT jint JNICALL Java_com_norvira_AudioStream_AddNode(JNIEnv *env, jobject thiz, jint handle)
{
	audio_t *a = get(handle);
	int i, id = -1;
	if (!a)
		return -1;
	for (i = 0; i < NODES && id < 0; i++) {
		node_t *nd = &a->node[i];
		if (!nd->used && (nd->fifo || (nd->fifo = malloc(a->rate / 2 * sizeof(short))))) {
			memset(nd->peak, 0, sizeof(nd->peak));
			nd->rd = nd->n = 0;
			nd->used = 1;
			id = i;
		}
	}
	ms2_release(&a->h);
	return id;
}

JNIEXPORT void JNICALL Java_com_norvira_AudioStream_RemoveNode(JNIEnv *env, jobject thiz, jint handle, jint node)
{
	audio_t *a = get(handle);
	if (!a)
		return;
	if (node >= 0 && node < NODES)
		a->node[node].used = 0;
	ms2_release(&a->h);
}

/* One received packet for a source; the oldest samples go when its 500 ms buffer is full. */
JNIEXPORT void JNICALL Java_com_norvira_AudioStream_WriteData(JNIEnv *env, jobject thiz, jint handle, jint node, jbyteArray wave, jint len)
{
	audio_t *a = get(handle);
	int k, cap;
	unsigned char *s;
	if (!a)
		return;
	cap = a->rate / 2;
	if (node >= 0 && node < NODES && a->node[node].used && len > 0 && ms2_fits(env, wave, len)) {
		node_t *nd = &a->node[node];
		s = ms2_pin(env, wave);
		for (k = 0; k + 1 < len; k += 2) {
			if (nd->n == cap) {
				nd->rd = (nd->rd + 1) % cap;
				nd->n--;
			}
			nd->fifo[(nd->rd + nd->n++) % cap] = (short)(s[k] | s[k + 1] << 8);
		}
		ms2_unpin(env, wave, s, 0);
	}
	ms2_release(&a->h);
}

/* One captured packet once its 50 ms have passed, else 0; -1 when buf cannot hold a packet. */
JNIEXPORT jint JNICALL Java_com_norvira_AudioStream_GetData(JNIEnv *env, jobject thiz, jint handle, jbyteArray buf)
{
	audio_t *a = get(handle);
	long long due;
	int k, tries, got = 0, peak = 0, ret = 0;
	unsigned char *o;
	if (!a)
		return 0;
	due = (now_ms() - a->t0) / 50;
	if (!ms2_fits(env, buf, a->pkt * 2))
		ret = -1;
	else if (a->packets < due) {
		if (due - a->packets > 4) /* a late reader loses the oldest audio, as on a device */
			a->packets = due - 1;
		a->packets++;
		o = ms2_pin(env, buf);
		for (tries = 0; a->mic && got < a->pkt && tries < 2;) {
			int r = fread(o + 2 * got, 2, a->pkt - got, a->mic);
			got += r;
			if (got < a->pkt) {
				rewind(a->mic);
				tries = r ? 0 : tries + 1;
			}
		}
		memset(o + 2 * got, 0, 2 * (a->pkt - got));
		for (k = 0; k < a->pkt; k++) {
			int s = (short)(o[2 * k] | o[2 * k + 1] << 8);
			s = s < 0 ? -s : s;
			peak = s > peak ? s : peak;
		}
		ms2_unpin(env, buf, o, 1);
		a->local_max = peak > 32767 ? 32767 : peak;
		ret = a->pkt * 2;
	}
	ms2_release(&a->h);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_norvira_AudioStream_GetMax(JNIEnv *env, jobject thiz, jint handle, jint node)
{
	audio_t *a = get(handle);
	int i, peak = 0;
	if (!a)
		return 0;
	for (i = 0; node >= 0 && node < NODES && i < PEAKS; i++)
		peak = a->node[node].peak[i] > peak ? a->node[node].peak[i] : peak;
	ms2_release(&a->h);
	return peak;
}

JNIEXPORT jint JNICALL Java_com_norvira_AudioStream_GetLocalMax(JNIEnv *env, jobject thiz, jint handle)
{
	audio_t *a = get(handle);
	int peak = 0;
	if (a) {
		peak = a->local_max;
		ms2_release(&a->h);
	}
	return peak;
}

static jint name(JNIEnv *env, int handle, int capture, jbyteArray buf)
{
	audio_t *a = get(handle);
	const char *s;
	int n = 0;
	if (!a)
		return 0;
	s = capture ? (a->mic ? a->mic_name : "silence") : (a->spk ? a->spk_name : "none");
	if (buf) {
		n = strlen(s);
		if (n > (*env)->GetArrayLength(env, buf))
			n = (*env)->GetArrayLength(env, buf);
		(*env)->SetByteArrayRegion(env, buf, 0, n, (const jbyte *)s);
	}
	ms2_release(&a->h);
	return n;
}

JNIEXPORT jint JNICALL Java_com_norvira_AudioStream_GetCaptureName(JNIEnv *env, jobject thiz, jint handle, jbyteArray buf)
{
	return name(env, handle, 1, buf);
}

JNIEXPORT jint JNICALL Java_com_norvira_AudioStream_GetPlayName(JNIEnv *env, jobject thiz, jint handle, jbyteArray buf)
{
	return name(env, handle, 0, buf);
}
