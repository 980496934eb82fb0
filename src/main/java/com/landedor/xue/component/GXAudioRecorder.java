/*
 * Singleton that records from the microphone, plays recordings back and uploads them, reporting
 * progress to a GXAudioRecorderInterface delegate. Speex mode records raw 8 kHz mono 16-bit PCM
 * through AudioRecord on a writer thread that also posts volume levels to a Handler. Stopping
 * joins that thread, then GXAudioEncodeAsyncTask encodes the file and calls
 * uploadRawAudioFileToRemote. AMR mode has MediaRecorder write straight to the file and is neither
 * encoded nor uploaded here. startRecording and stopRecording must get the same file name and
 * speex flag, since the recorders sit in static fields and stop picks its path from the flag.
 */
package com.landedor.xue.component;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.landedor.speex.AudioPlayerInterface;
import com.landedor.speex.SpeexHandler;
import com.landedor.xue.utils.FileUtils;
import com.landedor.xue.utils.StorageUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class GXAudioRecorder implements MediaPlayer.OnCompletionListener,AudioPlayerInterface, Serializable{
    private static GXAudioRecorder instance;

    /**
     * Receives upload and playback callbacks; each call site checks it for null, so it may stay
     * unset.
     */
    public GXAudioRecorderInterface delegate;
    
    //variables for audio recording
    public static MediaRecorder mRecorder = null;
    /**
     * Static, so the recorder one call starts is the one the next stopRecording stops.
     */
    public static AudioRecord aRecorder = null;
    private static final int RECORDER_SAMPLERATE = 8000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Set from getMinBufferSize in startRecording and used both to build the AudioRecord and as
     * the read size on the writer thread.
     */
    private int bufferSize = 0;
    /**
     * Volatile because stopRecording clears it on the calling thread while the writer thread's
     * loop reads it.
     */
    private volatile boolean isRecording = false;
    
    public String mFileName = null;

    //variables for audio playing
    public MediaPlayer   mPlayer = null;
    
    //variables for speex
    public SpeexHandler speexHandler;
    public String speexFilePath;
    
    private Thread recordingThread = null;

    /**
     * 单例模式设计
     * @return
     */
    public synchronized static GXAudioRecorder getInstance() {
        // synchronized on the class, so concurrent first calls cannot create two instances.
        if (instance == null) {
            instance = new GXAudioRecorder();
        }
        return instance;
    }

    /**
     * 录音
     * @param context
     * @param start
     * @param fileName
     * @param speex
     */
    public void onRecord(Context context, boolean start, String fileName, Handler handler, boolean speex) {
        if (start) {
            startRecording(fileName, handler, speex);
        } else {
            stopRecording(context, fileName, handler, speex);
        }
    }

    /**
     * 播放音频
     * @param start
     * @param fileName
     * @param speex
     */
    public void onPlay(boolean start, String fileName, boolean speex,Bundle bundle) {

        Log.i("zuoye", "start = "+start+", mFileName = "+fileName+"useSpeex = "+speex);

        if (start) {
            startPlaying(fileName, speex, bundle);
        } else {
            stopPlaying(fileName, speex);
        }
    }

    @Override
    public void didCompleteAudioPlay(Bundle bundle) {
        // Called back by SpeexHandler when a Speex file finishes; onCompletion below does the same
        // for MediaPlayer.
        if(instance.delegate != null){
            delegate.didCompleteAudioPlay();
        }
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        if(this.delegate != null){
            delegate.didCompleteAudioPlay();
        }
    }
    /**
     * 开始播放
     * @param fileName
     * @param speex 是否为speex文件，否则用MediaPlayer播放
     */
    public void startPlaying(String fileName, boolean speex,Bundle bundle){
        if(speex){
            // The handler is built once, so only the bundle of the first Speex play reaches its
            // constructor; later bundles are ignored.
            if(speexHandler == null){
                speexHandler = new SpeexHandler(this, bundle);
            }
            speexHandler.playSpeexFile(fileName);
        }else{
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
            try {
                // setDataSource, prepare and start must run in this order; prepare blocks the
                // calling thread until the file is ready.
                mPlayer.setDataSource(fileName);
            mPlayer.prepare();
            mPlayer.start();
            } catch (IOException e) {
                Log.e("zuoye", "prepare() failed");
            }
        }
    }

    /**
     * 结束播放
     * @param fileName
     * @param speex 是否为speex文件，否则用MediaPlayer播放
     */
    public void stopPlaying(String fileName, boolean speex) {
        // A Speex stop with a null fileName falls through to the MediaPlayer branch.
        if(speex && fileName != null){
            speexHandler.stopSpeexFile(fileName);
        }else{
            if(mPlayer != null){
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    /**
     * 
     * @param fileName 文件路径，可以传递空串
     * @param speex 是否为speex文件，否则为amr
     */
    public void startRecording(final String fileName, final Handler handler, final boolean speex) {
        
    	if(speex){
    		int MAX_TRY_ACCESS_RECORD = 30;
    		// Up to 30 attempts, but only an exception leads to another try; a recorder that gets
    		// constructed ends the loop at once.
    		for(int i=0; i < MAX_TRY_ACCESS_RECORD; i++){
	    		try{
    				bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
    				aRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE,
		                    RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, bufferSize);
	    			if(null == aRecorder){
	    				continue;
		    		}else{
		    			break;
		    		}
    			}catch(Exception e){
    				Log.e("zuoye", "[com.landedor.xue.component.GXAudioRecord.startRecording] failed to start recording: "+e.toString());
    			}
	    	}
	    	
	    	if(null != aRecorder){
	    		try{
	    			// An AudioRecord that failed to initialize throws here, so the method returns
	    			// without starting the writer thread.
	    			aRecorder.startRecording();
		    	}catch(Exception e){
		    		Log.e("zuoye", "[com.landedor.xue.component.GXAudioRecord.startRecording] exception about start recording: "+e.toString());
		    		return;
		    	}
	    		
	    		try{ //write audio data in thread
	    			// isRecording must be true before the thread starts, or its read loop would
	    			// exit at once.
	    			isRecording = true;
	                
	                recordingThread = new Thread(new Runnable() {
	                    @Override
	                    public void run() {
	                        writeRawAudioDataToFile(aRecorder, fileName, handler, bufferSize);
	                    }
	                },"AudioRecorder Thread");
	                recordingThread.start();
	                
	    		}catch(Exception e){
	    			 Log.e("zuoye", "[com.landedor.xue.component.GXAudioRecord.startRecording] exception about recording thread: "+e.toString());
	    			 return;
	    		}
	    		
	    	}
    	
    	}else{ //record amr file
    		//initialize recorder instance
	        mRecorder = new MediaRecorder();
	        // MediaRecorder needs the source set before the output format, and the format before
	        // the encoder and prepare.
	        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	        mRecorder.setOutputFile(fileName);
	        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	
	        //start record
	        try {
	            mRecorder.prepare();
	            mRecorder.start();
	        } catch(IllegalStateException error){
	        	Log.e("zuoye", error.toString());
	        	error.printStackTrace();
	        	mRecorder.release();
	        	mRecorder = null;
	        }catch (IOException e1){
	            Log.e("zuoye", "prepare() failed");
	            mRecorder.release();
	            mRecorder = null;
	        }
    	}
    }
    
    /**
     * 
     * @param speex 是否为speex文件，否则为amr
     */
    public void stopRecording(final Context context, final String fileName, final Handler handler, final boolean speex) {
    	// Without a file name nothing is stopped; the delegate is told of a failed upload with
    	// null file and content.
    	if(fileName == null){
    		if(this.delegate != null){
    			delegate.didFailureUploadRawAudioFileToRemote(null, null);
    		}
    	}else{
	    	if(!speex){ //如果是amr文件
	    		// An AMR recording that failed to start left mRecorder null: there is nothing to stop.
	    		if(null == mRecorder){
	    			return;
	    		}
	    		mRecorder.stop();
	    		mRecorder.release();
	    		mRecorder = null;
	    	}else{ //如果是speex文件
	    		if(null != aRecorder){
	    			
	    			if(this.speexHandler == null){
	    				// encodeAudioWithSpeex refuses to run without speexHandler, so one is
	    				// created here if playback never made one.
	    				this.speexHandler = new SpeexHandler(this,null);
	    			}
	    			
	    			//stop recording
		    		isRecording = false;
		    		try{
		    			// stop ends the writer thread's last read; it is joined before release, so the
		    			// file is written and closed when encoding starts.
		    			aRecorder.stop();
		    			if(null != recordingThread){
		    				recordingThread.join();
		    			}
				    	aRecorder.release();
				    	aRecorder = null;
				    	recordingThread = null;
	
				    	Log.i("zuoye", "encodeSpeex start");
				    	//encodeSpeex
				    	encodeAudioWithSpeex(context, fileName);
				    	Log.i("zuoye", "encodeSpeex end");
		    		}catch(Exception e){
		    			 Log.e("zuoye", "[com.landedor.xue.component.GXAudioRecord.startRecording] exception about stop recording: "+e.toString());
		    		}
	    		}
	    	}
    	}
    }

    /**
     * makeRecordFileName
     * @param context
     * @param tail 文件后缀
     * @return
     */
    public String makeRecordFileName(Context context, String tail) {
        // Builds cacheDir + "zuoye/record/" + FileUtils.getFileName() + tail after making the
        // folder; with tail ".amr" the name ends in ".amr". Returns null if the folder cannot be
        // made.
        String recordFileName = null;
        String sdCardRoot = StorageUtils.getCacheDir(context);
        String storageFolder = "zuoye/record/";
        File sdSubDir = new File(sdCardRoot + storageFolder);
        boolean existsOrMadeSuccess = sdSubDir.exists() ? true : sdSubDir.mkdirs();
        if (existsOrMadeSuccess) {
            recordFileName = sdCardRoot + storageFolder + FileUtils.getFileName() + tail;
        } else {
            Log.e("zuoye", "error: mkdir " + sdCardRoot + "" + storageFolder + "fail");
        }

        return recordFileName;
    }

    /**
     * 获取录音振幅
     * @return
     */
    public double getAmplitude() {
        // Only the AMR path has an amplitude; during Speex recording this returns 0 and volume
        // arrives through handler messages.
        if (mRecorder != null) {
            return (mRecorder.getMaxAmplitude());
        } else {
            return 0;
        }
    }

    private void writeRawAudioDataToFile(AudioRecord aRecorder, String recordedFile, Handler handler, int bufferSize){
    	// Checks the bufferSize field rather than the parameter, plus the recorder and path, and
    	// returns before any file is opened.
    	if(this.bufferSize <= 0 || aRecorder == null || recordedFile == null){
    		return;
    	}
    	
    	byte data[] = new byte[bufferSize];
    	FileOutputStream fos = null;
    	try {
			fos = new FileOutputStream(recordedFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
    	// If the file cannot be opened the loop never runs, so nothing is saved while the
    	// AudioRecord keeps capturing until stopped.
    	if(null != fos){

	    	int read = 0;
	    	int sample = 0;
	    	
	    	while(isRecording){
	    		read = aRecorder.read(data, 0, bufferSize); //每次从录音设备中读取的长度
	    		// Only positive reads are written; zero or negative results from read are skipped
	    		// and the loop reads again while isRecording holds.
	    		if(read > 0){
	    			try {
						fos.write(data, 0, read);
						sample = 0;
		    			// Volume is the sum of squared bytes over the whole buffer, divided by the
		    			// bytes read, then by 1000: a sum of 1,280,000 with read 640 gives 2000,
		    			// sent as arg1 = 2 in a message with what = 1.
		    			for(int i=0; i < data.length; i++){
		    				sample += data[i] * data[i];
		    			}
		    			double average = sample / (float)read;
		    			int volumn = ((Double)Math.abs(average)).intValue();
		    			volumn = (volumn/1000);
		    			if(null != handler){
			    			Message message = new Message();
			    			message.what = 1;
			    			message.arg1 = volumn;
			    			handler.sendMessage(message);
		    			}else{
		    				Log.w("zuoye", "waring: handler is empty");
		    			}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
	    		}
	    	}
	    	
	    	try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}

    }
    
    public String encodeAudioWithSpeex(Context context, String audioFilePath){
    	// Returns "" when the handler or path is missing; otherwise returns the input path at
    	// once, before encoding has run, since GXAudioEncodeAsyncTask does the encoding and the
    	// upload.
    	if(speexHandler == null || audioFilePath == null || audioFilePath.equals("")){
    		Log.e("zuoye", "Error: input parameter error");
    		return "";
    	}
    	//encode to speex file
    	GXAudioEncodeAsyncTask gxAudioEncodeAsyncTask = new GXAudioEncodeAsyncTask(context,this);
    	gxAudioEncodeAsyncTask.execute(audioFilePath);
    	
    	return audioFilePath;
    }
    
    public void uploadRawAudioFileToRemote(Context context, final File file){
    	String uploadUrl = "http://files.example/index.dfs.php?action=uploadAudio&type=audio";
		RequestParams rp = new RequestParams();
		try {
			// If the file is missing, only a log is written and the post still goes out without
			// upfile.
			rp.put("upfile", file);
		} catch (FileNotFoundException e) {
			Log.e("zuoye", "error: upload audio fail. file not found");
			Log.e("zuoye", e.toString());
		}
    	// Each upload outcome reaches the delegate: start, success with the file and response
    	// body, or failure with the file and whatever content arrived.
    	RestClient.post(context, uploadUrl, false, rp, new AsyncHttpResponseHandler(){
    		@Override
			public void onStart() {
				if(GXAudioRecorder.this.delegate != null){
                    delegate.didStartUploadRawAudioFileToRemote();
                }
			}

			@Override
			public void onSuccess(String content) {
				if(GXAudioRecorder.this.delegate != null){
                    delegate.didSuccessUploadRawAudioFileToRemote(file, content);
                }
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if(GXAudioRecorder.this.delegate != null){
                    delegate.didFailureUploadRawAudioFileToRemote(file, content);
                }
                if(error != null){
                    Log.e("zuoye", error.toString());
                }
                if(content != null){
                    Log.e("zuoye", content);
                }
			}

			@Override
			public void onFinish() {
			}
    	});
    }
   
}
