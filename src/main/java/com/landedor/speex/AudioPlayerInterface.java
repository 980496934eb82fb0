/*
 * Callback for finished audio playback; SpeexHandler calls it with the Bundle it was constructed
 * with.
 */
package com.landedor.speex;

import android.os.Bundle;

public interface AudioPlayerInterface
{
	public void didCompleteAudioPlay(Bundle bundle);
}
