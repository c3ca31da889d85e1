/*
 * Stand-in for the missing native library libAudioEngine.so (the audio watermark engine that
 * com.galvavel.audio.AudioDetectEngine and BaseAudioIDExtractor load with
 * System.loadLibrary("AudioEngine")). It is not the real decoder: it implements the five natives
 * of AudioDetectEngine with one simple rule that really reads the PCM it is given.
 *
 * THE RULE: a steady tone held for one second is "detected", and its id is its frequency in Hz,
 * rounded to the nearest 10 Hz.
 *   - Input: 16-bit mono PCM at 48000 Hz (the rate AudioRecordConfig records at), in chunks of
 *     any length up to nativeGetMaxChunkSize()/2 samples (the Java side reads 512).
 *   - The engine finds the rising zero crossings of the signal (with a hysteresis of 300, so
 *     quiet noise below about -40 dBFS makes none), placed to a fraction of a sample by linear
 *     interpolation, and measures the period between one crossing and the next.
 *   - A "run" is a chain of periods that each lie between 12 and 240 samples (200 Hz to 4000 Hz)
 *     and differ by at most 3 % from the run's mean period; any other period starts a new run.
 *   - When a run spans one second (48000 samples), nativeProcessData returns 1
 *     (RESULT_DETECTED) for that chunk, once per run, and nativeGetCurrentID returns
 *     round(48000 * periods / span / 10) * 10, e.g. 1000 for a 1 kHz tone, 440 for 440 Hz.
 *     Every other chunk returns 0 (RESULT_NO_MATCH); nativeGetCurrentID keeps the last id (0
 *     before the first detection).
 *   - nativeInitialize and nativeDestroy reset the state (one engine state per process: only one
 *     AudioIDExtractor worker runs at a time). nativeProcessData returns -1
 *     (ERROR_INVALID_ARGUMENT) for a null array or a length outside 0..array length.
 */
#include <jni.h>
#include <math.h>

#define SAMPLE_RATE 48000.0
#define MAX_CHUNK_SIZE 1024
#define HYSTERESIS 300
#define MIN_PERIOD 12.0
#define MAX_PERIOD 240.0
#define TOLERANCE 0.03

#define RESULT_NO_MATCH 0
#define RESULT_DETECTED 1
#define ERROR_INVALID_ARGUMENT (-1)

static double position;      /* index of the next sample, counted from initialize */
static int previous;         /* the last sample seen */
static int armed;            /* the signal went below -HYSTERESIS since the last crossing */
static int haveCrossing;     /* lastCrossing holds a crossing */
static double lastCrossing;  /* position of the last rising crossing */
static double runStart;      /* position of the crossing that starts the current run */
static long runPeriods;      /* periods in the current run */
static int runReported;      /* the current run was reported already */
static jlong currentId;

static void reset(void) {
	position = 0;
	previous = 0;
	armed = 0;
	haveCrossing = 0;
	lastCrossing = 0;
	runStart = 0;
	runPeriods = 0;
	runReported = 0;
	currentId = 0;
}

static void startRun(double at) {
	runStart = at;
	runPeriods = 0;
	runReported = 0;
}

static void onCrossing(double at) {
	if (haveCrossing) {
		double period = at - lastCrossing;
		if (period < MIN_PERIOD || period > MAX_PERIOD) {
			startRun(at);
		} else if (runPeriods == 0) {
			runPeriods = 1;
		} else {
			double mean = (lastCrossing - runStart) / runPeriods;
			if (fabs(period - mean) > TOLERANCE * mean) {
				startRun(lastCrossing);
				runPeriods = 1;
			} else {
				runPeriods++;
			}
		}
	} else {
		startRun(at);
	}
	lastCrossing = at;
	haveCrossing = 1;
}

JNIEXPORT jint JNICALL Java_com_galvavel_audio_AudioDetectEngine_nativeInitialize(JNIEnv *env, jobject self) {
	reset();
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galvavel_audio_AudioDetectEngine_nativeProcessData(JNIEnv *env, jobject self,
		jshortArray array, jint length) {
	if (array == NULL || length < 0 || length > (*env)->GetArrayLength(env, array)) {
		return ERROR_INVALID_ARGUMENT;
	}
	jshort *samples = (*env)->GetShortArrayElements(env, array, NULL);
	if (samples == NULL) {
		return ERROR_INVALID_ARGUMENT;
	}
	for (jint i = 0; i < length; i++) {
		int sample = samples[i];
		if (sample < -HYSTERESIS) {
			armed = 1;
		} else if (armed && previous < 0 && sample >= 0) {
			/* the zero lies between the previous sample (position - 1) and this one */
			onCrossing(position - 1 + (double) -previous / (double) (sample - previous));
			armed = 0;
		}
		previous = sample;
		position++;
	}
	(*env)->ReleaseShortArrayElements(env, array, samples, JNI_ABORT);

	if (!runReported && runPeriods > 0 && lastCrossing - runStart >= SAMPLE_RATE) {
		double frequency = SAMPLE_RATE * runPeriods / (lastCrossing - runStart);
		currentId = (jlong) floor(frequency / 10.0 + 0.5) * 10;
		runReported = 1;
		return RESULT_DETECTED;
	}
	return RESULT_NO_MATCH;
}

JNIEXPORT void JNICALL Java_com_galvavel_audio_AudioDetectEngine_nativeDestroy(JNIEnv *env, jobject self) {
	reset();
}

JNIEXPORT jlong JNICALL Java_com_galvavel_audio_AudioDetectEngine_nativeGetCurrentID(JNIEnv *env, jobject self) {
	return currentId;
}

JNIEXPORT jint JNICALL Java_com_galvavel_audio_AudioDetectEngine_nativeGetMaxChunkSize(JNIEnv *env, jclass cls) {
	return MAX_CHUNK_SIZE;
}
