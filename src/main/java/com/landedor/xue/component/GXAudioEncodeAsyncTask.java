/*
 * Runs Speex encoding of a recorded file off the main thread, then hands the encoded file to the
 * recorder for upload.
 */
package com.landedor.xue.component;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.landedor.xue.utils.FileUtils;

import java.io.File;

public class GXAudioEncodeAsyncTask extends AsyncTask<String, Object, String> {
	private GXAudioRecorder gxAudioRecorder;
	private Context context;

	GXAudioEncodeAsyncTask(Context context, GXAudioRecorder gxAudioRecorder){
		this.gxAudioRecorder = gxAudioRecorder;
		this.context = context;
	}

    @Override
    public String doInBackground(String... params) {
        // params[0] is the raw recording path; the returned path, which may be null, goes to
        // onPostExecute.
        String filePath = gxAudioRecorder.speexHandler.encodeSpeex(params[0]);
        return filePath;
    }

    @Override
    public void onPostExecute(String filePath) {
    	// Upload starts only if a path came back and that file exists.
    	if(filePath != null && FileUtils.checkFileIsExists(filePath)){
    		File myFile = new File(filePath);
    		//transmit myFile
    		gxAudioRecorder.uploadRawAudioFileToRemote(context, myFile);
    	}else{
    		Log.e("zuoye", "can's upload speex file");
    	}
    }

    @Override
    public void onPreExecute() {
    }
}
