/*
 * Converts between raw 16-bit mono PCM at 8000 Hz and a length-prefixed Speex file through native
 * encode and decode calls, and plays Speex recordings back. encodeSpeex reads 320-byte PCM frames,
 * encodes each one and writes a 4-byte little-endian length followed by the encoded bytes, then
 * deletes the PCM source. Playback runs decodeSpeex to rebuild the PCM, then createWaveFile to put
 * a 44-byte WAV header in front of it, then a background thread hands the WAV file to one reused
 * MediaPlayer. The completion listener deletes that WAV file through the shared wavFilePath field
 * and passes the caller's Bundle to the AudioPlayerInterface given at construction.
 */
package com.landedor.speex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * <p>
 * 处理speex音频格式相关逻辑
 * </p>
 */
public class SpeexHandler {
    /*
     * 采样率
     */
    private static final int AUDIO_SAMPLE_RATE = 8000;
    /*
     * 单通道
     */
    private static final int AUDIO_CHANNELS = 1;
    /*
     * 存取定长时长的音频
     */
    private static final int AUDIO_FRAME_SIZE = 160;
    /*
     * PCM音频数据一个样本需要占的bit数
     */
    private static final int AUDIO_BIT_DEPTH = 16;
    /*
     * PCM音频数据编码方式，AudioFormat.ENCODING_PCM_16BIT
     */
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private static final String TAG = "SpeexLibrary";

    /**
     * Opened on the playback thread for each play and closed right after the player has been given
     * its descriptor.
     */
    private FileInputStream waveStream;
    /**
     * Created on the first playSpeexFile call and reused after that; isPlaying and stopSpeexFile
     * treat null as nothing ever played.
     */
    private MediaPlayer mPlayer;

    /**
     * Set when a playback thread starts and cleared to null in the completion listener.
     */
    private Thread playThread;

    /*
     * 解码speex后临时存放PCM
     */
    private String wavFilePath;

    static {
        // Loads the native library behind the encoder and decoder methods at the end of the class,
        // once, when the class is initialised and before any instance exists.
        System.loadLibrary("speex");
    }

    /*
     * 音频播放的消息事件接口
     */
    private AudioPlayerInterface audioPlayerHandler;
    /*
     * 需要音频操作者传递的bundle信息
     */
    private Bundle audioBundle;

    /**
     * aphi may be null, in which case completion is not reported; bundle is handed back unchanged
     * in didCompleteAudioPlay.
     */
    public SpeexHandler(AudioPlayerInterface aphi, Bundle bundle) {
        audioPlayerHandler = aphi;
        audioBundle = bundle;
    }

    public String encodeSpeex(String rawFile) {
        // String.replace swaps every occurrence of "raw" in the whole path, not only the
        // extension; the 320-byte buffer holds one frame of 160 two-byte samples.
        String encodeFilePath = rawFile.replace("raw", "spx");
        byte[] buffer = new byte[320];

        // Encoding needs write access, so only state 0 (mounted read-write) is accepted.
        int state = checkExternalMedia();
        if (0 != state) {
            Log.e(TAG, "External media not writable");
            return null;
        }

        // 初始化speex编码器
        initEncoder();

        try {
            FileInputStream fI = new FileInputStream(rawFile);
            File file = new File(rawFile);
            FileOutputStream fO = new FileOutputStream(encodeFilePath);
            // Each frame is stored as a 4-byte little-endian length followed by the encoded bytes;
            // decodeSpeex reads back exactly this layout.
            while (fI.read(buffer) != -1) {
                short[] tempbuffer = byteArrayToShortArray(buffer);
                byte[] temp = encode(tempbuffer);
                // 把编码后的大小存入文件
                fO.write(intToByteArray(temp.length));
                // 存入编完后的码流
                fO.write(temp);
                // Zeroing the buffer means a short last read leaves its tail as silence instead of
                // the previous frame's bytes.
                Arrays.fill(buffer, (byte) 0);
            }
            // 关闭文件
            fI.close();
            // 删除原数据
            file.delete();
            // 关闭speex文件
            fO.close();
        } catch (Exception e) {
            // Any failure, including a missing input file, yields null instead of a path.
            Log.e(TAG, "unable to encode to speex.");
            return null;
        }
        // 释放编码器
        destroyEncoder();

        return encodeFilePath;
    }

    /**
     * Reverses encodeSpeex: for each record it reads the 4-byte length, checks it against the
     * bytes left in the file, decodes that many bytes and appends the PCM to the .raw file.
     * Example: length bytes {0x14, 0, 0, 0} give 20, so the next 20 bytes are decoded.
     */
    public String decodeSpeex(String speexPath) {
        // 解码数据临时存放文件
        String wavPath = speexPath.replace("spx", "raw");

        byte[] tmpByteArray = new byte[4];
        // 初始化解码器
        initDecoder();

        try {
            FileInputStream fin = new FileInputStream(speexPath);
            FileOutputStream fOut = new FileOutputStream(wavPath);

            while (true) {
                if (fin.read(tmpByteArray) == -1) {
                    break;
                }
                int lentmp = byteArrayToInt(tmpByteArray);
                // Counts the bytes after the length prefix; a negative length or one larger than
                // what remains ends decoding instead of allocating an oversized array.
                long remaining = fin.getChannel().size() - fin.getChannel().position();
                if (lentmp < 0 || lentmp > remaining) {
                    Log.e(TAG, "invalid speex frame length: " + lentmp);
                    break;
                }
                // 按照大小取出相应的数据
                byte[] encodetemp = new byte[lentmp];
                fin.read(encodetemp);
                // 解码
                short[] tmpShortArray = decode(encodetemp);
                // 每个short用两个byte存储，所以写入前要转换为byte数组
                byte[] tmpByteArray2 = shortArrayToByteArray(tmpShortArray);
                // 写入raw文件
                fOut.write(tmpByteArray2);
            }
            fin.close();
            fOut.close();

        } catch (FileNotFoundException e) {
            // Errors are only logged; the .raw path is still returned, even when nothing was
            // written.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "speex转码时内存不够.");
            e.printStackTrace();
        }

        destoryDecoder();
        return wavPath;
    }

    /**
     * 把一个byte数组转换为一个short数组(长度减半，小端)
     */
    private short[] byteArrayToShortArray(byte[] byteArray) {
        // Always yields 160 samples, so byteArray must hold at least 320 bytes. Example: bytes
        // 0x34, 0x12 give 0x1234; bytes 0xFF, 0xFF give (short) -1.
        short[] shortArray = new short[AUDIO_FRAME_SIZE];
        for (int i = 0; i < shortArray.length; i++) {
            int first = byteArray[2 * i] & 0x00ff;
            // Masking after the shift drops the sign bits that promoting a byte to int copies into
            // the upper bits.
            int second = byteArray[2 * i + 1] << 8 & 0xff00;
            shortArray[i] = (short) (first | second);
        }
        return shortArray;
    }

    /**
     * 把一个short数组转换为一个320字节的byte数组(小端)
     */
    private byte[] shortArrayToByteArray(short[] shortArray) {
        // Fixed at 320 bytes, so shortArray may hold at most 160 samples; fewer samples leave
        // trailing zero bytes that are written out as silence.
        int byteArrayLength = 320;
        byte[] byteArray = new byte[byteArrayLength];
        for (int i = 0; i < shortArray.length; i++) {
            int first = shortArray[i] & 0x00ff;
            // Arithmetic shift and then the mask keep just the high byte; for example -1 (0xFFFF)
            // gives 0xFF for both bytes.
            int second = shortArray[i] >> 8 & 0x00ff;
            byteArray[2 * i] = (byte) first;
            byteArray[2 * i + 1] = (byte) second;

        }
        return byteArray;
    }

    /**
     * 将临时解码存放的raw数据同时加上wav头合成wav文件，覆蓋原有的wav文件
     *
     * @param rawFile
     */
    public String createWaveFile(String rawFile) {
        File file = new File(rawFile);
        // Follows the same whole-path replace rule as encodeSpeex; this local hides the
        // wavFilePath field, which playSpeexFile sets from the return value.
        String wavFilePath = rawFile.replace("raw", "wav");
        // The minimum recording buffer size only sets the size of each copy chunk here; no
        // recording is started.
        int minBufferSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_DEFAULT, AUDIO_ENCODING);
        byte[] tmpByteArray = new byte[minBufferSize];
        try {
            FileInputStream fRaw = new FileInputStream(rawFile);
            FileOutputStream fW = new FileOutputStream(wavFilePath);
            long totalAudioLen = fRaw.getChannel().size();
            // The RIFF chunk size counts everything after its own 8 bytes, which is the 36
            // remaining header bytes plus the PCM data. Example: 16000 bytes of PCM give 16036.
            long totalDataLen = totalAudioLen + 36;

            // Byte rate is 8000 * 16 * 1 / 8 = 16000 bytes per second.
            WriteWaveFileHeader(fW, totalAudioLen, totalDataLen, AUDIO_SAMPLE_RATE,
                    AUDIO_CHANNELS, AUDIO_SAMPLE_RATE * AUDIO_BIT_DEPTH * AUDIO_CHANNELS / 8);

            int len;
            while ((len = fRaw.read(tmpByteArray)) != -1) {
                fW.write(tmpByteArray, 0, len);
            }
            // 关闭文件
            fRaw.close();
            // 删除原数据
            file.delete();
            // 关闭wav文件
            fW.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned even after an I/O error, as in decodeSpeex.
        return wavFilePath;
    }

    /**
     * 添加WAV文件头
     *
     * @param out
     * @param totalAudioLen
     * @param totalDataLen
     * @param longSampleRate
     * @param channels
     * @param byteRate
     * @throws IOException
     */
    private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen,
                                     long totalDataLen, long longSampleRate, int channels, long byteRate)
            throws IOException {
        // 写头
        byte[] header = new byte[44];
        // Writes the standard 44-byte PCM WAV header; every multi-byte field is little-endian and
        // only the low 32 bits of each length are stored.
        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xff);// 数据大小
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W'; // WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        // FMT Chunk
        header[12] = 'f'; // 'fmt '
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';// 过渡字节
        // 数据大小
        header[16] = 16; // 4 bytes: size of 'fmt ' chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // 编码方式 1为PCM编码格式
        header[20] = 1; // format = 1
        header[21] = 0;
        header[22] = (byte) channels;
        header[23] = 0;
        // 采样率，每个通道的播放速度
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        // Byte Rate = Sample Rate * Channels * Bits per Sample / 8
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // block align
        header[32] = (byte) (channels * AUDIO_BIT_DEPTH / 8);
        // The byte before this one is block align, 1 * 16 / 8 = 2 bytes per sample frame; this one
        // is its zero high byte.
        header[33] = 0;
        // bits per sample
        header[34] = AUDIO_BIT_DEPTH;
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // The data chunk size is the PCM length alone, without any header bytes.
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
        // Must be written before the PCM bytes, because createWaveFile appends the data right
        // after it.
        out.write(header, 0, 44);
    }

    /**
     * 播放音频
     *
     * @param path
     */
    public void playSpeexFile(String path) {
        if (false == (new File(path)).exists()) {
            Log.e("speex", "Speex file not exist");
            return;
        }

        int state = checkExternalMedia();
        // Playback only needs read access, so states 0 and 1 pass and only state 2 (unreadable)
        // aborts.
        if (1 < state) {
            Log.e(TAG, "External media not readable");
            return;
        } else {
            // Chains spx to raw to wav; the stored path is the one the playback thread opens and
            // the completion listener deletes.
            wavFilePath = createWaveFile(decodeSpeex(path));

            // One player serves every call; playWaveFile resets it before loading a new source.
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            }

            // The listener is registered again on each play and reads the field only at completion
            // time, so the path of the latest play is the one deleted.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.w("SpeexHandler", "play completed.");
                    try {
                        Log.i("SpeexHandler", wavFilePath);
                        File wavFile = new File(wavFilePath);
                        wavFile.delete();
                    } catch (Exception e) {
                    }
                    playThread = null;

                    if (audioPlayerHandler != null) {
                        audioPlayerHandler.didCompleteAudioPlay(audioBundle);
                    }
                }
            });

            // Loading and preparing run off the calling thread because prepare() blocks until the
            // file is ready.
            playThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    playWaveFile(wavFilePath);
                }
            }, "PlayWav Thread");
            playThread.start();
        }
    }

    /**
     * 播放已经转码成wav的音频
     *
     * @param path 需要播放的解码后的wav格式音频
     */
    private void playWaveFile(String path) {
        File wavFile = new File(path);
        try {
            waveStream = new FileInputStream(wavFile);
            // reset() returns the reused player to the idle state so setDataSource is allowed
            // after an earlier play.
            mPlayer.reset();
            mPlayer.setDataSource(waveStream.getFD());
            // Synchronous prepare; an IOException is logged and the player is left unstarted.
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e("speex", "prepare() failed");
        } finally {
            try {
                // setDataSource(FileDescriptor) lets the caller close the descriptor once the call
                // returns. It is still null when the first wave file could not be opened.
                if (waveStream != null) {
                    waveStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止音频
     *
     * @param path 音频路径
     */
    public void stopSpeexFile(String path) {
        // Does nothing if playback was never started, since the player is created lazily.
        if (null != mPlayer) {
            mPlayer.stop();
            // Expects the .spx path that was played and deletes the file named by replacing "spx"
            // with "wav" after the player stops.
            String wav = path.replace("spx", "wav");
            File file = new File(wav);
            if (file.exists()) {
                file.delete();
            }
        }

    }

    /**
     * Little-endian, matching byteArrayToInt. Example: 300 (0x12C) gives {0x2C, 0x01, 0x00, 0x00}.
     */
    private byte[] intToByteArray(int value) {
        byte[] b = new byte[4];
        b[0] = (byte) (value & 0xff);
        b[1] = (byte) (value >> 8 & 0xff);
        b[2] = (byte) (value >> 16 & 0xff);
        b[3] = (byte) (value >> 24 & 0xff);
        return b;
    }

    private int byteArrayToInt(byte[] b) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = i * 8;
            // Masking each byte first keeps negative bytes from lowering the sum; b must hold at
            // least 4 bytes.
            value += (b[i] & 0xff) << shift;
        }
        return value;
    }

    /**
     * 检查内存卡读写状态
     *
     * @return 0：写、读；1：读；2：不能读写
     */
    private int checkExternalMedia() {
        int ret = 0;// 可读可写
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            ret = 0;// 可读可写
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            ret = 1;// 只可读不可写
        } else {
            ret = 2;// 不可读写
        }
        return ret;
    }

    /**
     * 询问是否有音频播放中
     *
     * @return
     */
    public boolean isPlaying() {
        if (null != mPlayer) {
            return mPlayer.isPlaying();
        } else {
            return false;
        }
    }

    // Encoder
    private native void initEncoder();

    /**
     * Works on the native encoder state set up by initEncoder; each call takes one 160-sample
     * frame and returns its encoded bytes.
     */
    private native byte[] encode(short[] lin);

    private native void destroyEncoder();

    // Decoder
    private native void initDecoder();

    /**
     * Returns the PCM samples for one encoded record and needs initDecoder to have run first.
     */
    private native short[] decode(byte[] encoded);

    private native void destoryDecoder();

}
