/*
 * Callbacks GXAudioRecorder sends its delegate for upload start, success, failure and the end of
 * playback.
 */
package com.landedor.xue.component;

import java.io.File;

public interface GXAudioRecorderInterface {
	public void didStartUploadRawAudioFileToRemote();
	
	public void didSuccessUploadRawAudioFileToRemote(File file, String content);
	public void didFailureUploadRawAudioFileToRemote(File file, String content);
	
	public void didCompleteAudioPlay();
}
