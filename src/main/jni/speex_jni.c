/*
 * JNI glue for com.landedor.speex.SpeexHandler over libspeex (narrowband, 160-sample frames).
 * One encoder and one decoder state, kept globally, as SpeexHandler uses them one at a time.
 */
#include <jni.h>
#include <speex/speex.h>

#define FRAME_SIZE 160
#define MAX_BYTES 200

static void *enc_state;
static SpeexBits enc_bits;
static void *dec_state;
static SpeexBits dec_bits;

JNIEXPORT void JNICALL Java_com_landedor_speex_SpeexHandler_initEncoder(JNIEnv *env, jobject obj)
{
	int quality = 8;
	if (enc_state)
		return;
	enc_state = speex_encoder_init(&speex_nb_mode);
	speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &quality);
	speex_bits_init(&enc_bits);
}

JNIEXPORT jbyteArray JNICALL Java_com_landedor_speex_SpeexHandler_encode(JNIEnv *env, jobject obj, jshortArray lin)
{
	spx_int16_t frame[FRAME_SIZE] = {0};
	char out[MAX_BYTES];
	jsize n = (*env)->GetArrayLength(env, lin);
	int nbytes;
	jbyteArray result;

	if (!enc_state)
		Java_com_landedor_speex_SpeexHandler_initEncoder(env, obj);
	(*env)->GetShortArrayRegion(env, lin, 0, n < FRAME_SIZE ? n : FRAME_SIZE, frame);
	speex_bits_reset(&enc_bits);
	speex_encode_int(enc_state, frame, &enc_bits);
	nbytes = speex_bits_write(&enc_bits, out, MAX_BYTES);
	result = (*env)->NewByteArray(env, nbytes);
	(*env)->SetByteArrayRegion(env, result, 0, nbytes, (jbyte *) out);
	return result;
}

JNIEXPORT void JNICALL Java_com_landedor_speex_SpeexHandler_destroyEncoder(JNIEnv *env, jobject obj)
{
	if (!enc_state)
		return;
	speex_bits_destroy(&enc_bits);
	speex_encoder_destroy(enc_state);
	enc_state = NULL;
}

JNIEXPORT void JNICALL Java_com_landedor_speex_SpeexHandler_initDecoder(JNIEnv *env, jobject obj)
{
	int enh = 1;
	if (dec_state)
		return;
	dec_state = speex_decoder_init(&speex_nb_mode);
	speex_decoder_ctl(dec_state, SPEEX_SET_ENH, &enh);
	speex_bits_init(&dec_bits);
}

JNIEXPORT jshortArray JNICALL Java_com_landedor_speex_SpeexHandler_decode(JNIEnv *env, jobject obj, jbyteArray encoded)
{
	spx_int16_t frame[FRAME_SIZE] = {0};
	char in[MAX_BYTES];
	jsize n = (*env)->GetArrayLength(env, encoded);
	jshortArray result;

	if (!dec_state)
		Java_com_landedor_speex_SpeexHandler_initDecoder(env, obj);
	if (n > MAX_BYTES)
		n = MAX_BYTES;
	if (n > 0) {
		(*env)->GetByteArrayRegion(env, encoded, 0, n, (jbyte *) in);
		speex_bits_read_from(&dec_bits, in, n);
		speex_decode_int(dec_state, &dec_bits, frame);
	} else {
		speex_decode_int(dec_state, NULL, frame);
	}
	result = (*env)->NewShortArray(env, FRAME_SIZE);
	(*env)->SetShortArrayRegion(env, result, 0, FRAME_SIZE, frame);
	return result;
}

JNIEXPORT void JNICALL Java_com_landedor_speex_SpeexHandler_destoryDecoder(JNIEnv *env, jobject obj)
{
	if (!dec_state)
		return;
	speex_bits_destroy(&dec_bits);
	speex_decoder_destroy(dec_state);
	dec_state = NULL;
}
