/*
 * Records a voice clip while the record button is held, limits it to 90 seconds, and returns the
 * uploaded clip to the caller. Pressing the button calls recordControl to start the shared
 * GXAudioRecorder and a one-second countdown posted on handler. Releasing it, or the countdown
 * reaching 90, calls recordControl again to stop. The recorder then reports the upload through the
 * GXAudioRecorderInterface callbacks, which reach this activity because onStart makes it the
 * recorder's delegate. A successful upload finishes with RESULT_OK and the clip's src and file
 * path; a failed one, or a tap outside the panel, finishes with RESULT_CANCELED.
 */
package com.landedor.xue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.component.GXAudioRecorder;
import com.landedor.xue.component.GXAudioRecorderInterface;
import com.landedor.xue.utils.DateTimeUtils;
import com.landedor.xue.utils.Debug;
import com.landedor.xue.view.UINavigationView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AudioRecordActivity extends Activity implements GXAudioRecorderInterface {
	public String audioStr = null;
	public Context context = null;
	public GXAudioRecorder gxaudioRecorder = null;
	/**
	 * Passed to the recorder in every onRecord call, and also used to post timerRunnable once a
	 * second.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String audioLen = ""+ msg.arg1;
			}

			super.handleMessage(msg);
		}
	};
	public String mFileName = null;
	public String mSpeexFileName = null;
	/**
	 * True means the next play click starts playback; it is flipped after each click, so clicks
	 * alternate between start and stop.
	 */
	public boolean mStartPlaying = true;
	OnClickListener playBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Playback needs the speex file left by an earlier recording; without one, only an
			// error is logged.
			if (gxaudioRecorder.speexFilePath != null) {
				gxaudioRecorder.onPlay(mStartPlaying, gxaudioRecorder.speexFilePath, useSpeex, null);
				if (mStartPlaying) {
					((Button)v).setText(R.string.stop_playing);
				} else {
					((Button)v).setText(R.string.start_playing);
				}
				mStartPlaying = !mStartPlaying;
			} else {
				Log.e("zuoye", "error: GXAudioRecorder speex file path = "+gxaudioRecorder.speexFilePath + ". it's can't be null");
			}
		}
	};
	/**
	 * True means the next recordControl call starts a recording, false that it stops one;
	 * recordControl flips it after each call, and onDestroy reads it to stop a recording still
	 * running.
	 */
	public boolean mStartRecording = true;
	public ImageButton recordBtn = null;
	OnClickListener recordBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			recordControl();
		}
	};
	public String extension;
	public Runnable timerRunnable;
	public RelativeLayout activityAudioRecord;
	public TextView recordTxt = null;
	/**
	 * Drives recording by press and hold: the press starts it through recordControl and the
	 * release stops it.
	 */
	OnTouchListener recordBtnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				((ImageView)v).setImageResource(R.drawable.btn_voice_act);
				recordTxt.setText(R.string.is_recording);
				break;
			case MotionEvent.ACTION_DOWN:
				((ImageView)v).setImageResource(R.drawable.btn_voice_act);
				recordTxt.setText(R.string.is_recording);
				recordControl();
				break;
			// A cancelled touch ends the recording as a release does.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				((ImageView)v).setImageResource(R.drawable.add_voice_load);
				v.setEnabled(false);
				if (null != record_process_anim) {
					v.startAnimation(record_process_anim);
				}
				recordTxt.setText(R.string.finish_recording);
				// The display switches from time left to time recorded: after 30 ticks recLen is
				// 30, so the timer had shown 60 and now shows 30.
				restTimeTitle.setText(R.string.has_been_recorded);
				timerView.setText(DateTimeUtils.getFormatTimeWithSeconds(recLen));
				recordControl();
				break;
			default:

				break;
			}
			// Returning false lets the button's own touch handling run after this listener.
			return false;
		}
	};
	public Animation record_process_anim;
	public Intent resultIntent = new Intent();
	/**
	 * Gates timerRunnable: once it is false, a pending run returns without reposting, which ends
	 * the countdown.
	 */
	boolean timerEnable = true;
	public TextView timerView = null;
	public TextView restTimeTitle = null;
	public UINavigationView nav;
	/**
	 * Seconds recorded in the current clip, reset to 0 on each start and counted up to 90 by
	 * timerRunnable.
	 */
	public int recLen;
	/**
	 * Chooses the speex path: it sets the .raw extension and is the flag passed to onRecord and
	 * onPlay.
	 */
	public boolean useSpeex = true;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_audio_record);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_audio_record, menu);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		context = getApplicationContext();
		activityAudioRecord = (RelativeLayout)findViewById(R.id.activity_audio_record);
		recordBtn = (ImageButton)findViewById(R.id.record_btn);
		recordTxt = (TextView)findViewById(R.id.record_txt);
		timerView = (TextView)findViewById(R.id.timer);
		// Before any recording, the timer shows the full 90 second allowance.
		timerView.setText(DateTimeUtils.getFormatTimeWithSeconds(90));
		restTimeTitle = (TextView)findViewById(R.id.rest_time_title);
		recordBtn.setOnTouchListener(recordBtnTouchListener);
		buildNavigationBar();
		record_process_anim = AnimationUtils.loadAnimation(context, R.anim.play_loading);
		LinearInterpolator lin = new LinearInterpolator();
		record_process_anim.setInterpolator(lin);
		gxaudioRecorder = GXAudioRecorder.getInstance();
		// The recorder is one shared instance, so pointing its delegate here routes upload and
		// playback callbacks to this activity until onDestroy clears it.
		gxaudioRecorder.delegate = this;
		if (useSpeex) {
			extension = ".raw";
		} else {
			extension = ".3gp";
		}
		// Counts recorded seconds; stops recording once the 90 second limit is reached
		timerRunnable = new Runnable() {
			@Override
			public void run() {
				if (false == timerEnable) {
					return;
				}

				// Each run adds one second and shows what is left; at 90 the recording is stopped
				// and the button is put in the same finished state that a release gives.
				if (recLen < 90) {
					recLen++;
					if (null != timerView) {
						int restTime = 90 - recLen;
						timerView.setText(DateTimeUtils.getFormatTimeWithSeconds(restTime));
					} else {
						Log.i("zuoye", "PublishNewQuestion.this.activity.timerView is null");
					}
					handler.postDelayed(this, 1000);
				} else {
					// Here mStartRecording is false, since recordControl flipped it on start, so
					// this call asks the recorder to stop.
					gxaudioRecorder.onRecord(AudioRecordActivity.this, mStartRecording, mFileName, handler, useSpeex);
					timerEnable = false;
					recordBtn.setImageResource(R.drawable.add_voice_load);
					recordBtn.setEnabled(false);
					if (null != record_process_anim) {
						recordBtn.startAnimation(record_process_anim);
					}
					recordTxt.setText(R.string.finish_recording);
					// recordControl flips mStartRecording back to true, so the next press starts a
					// new clip.
					recordControl();
					timerView.setText(DateTimeUtils.getFormatTimeWithSeconds(recLen));
					Toast.makeText(getApplicationContext(), 
							AudioRecordActivity.this.getString(R.string.info_max_record)
							+ "90"
							+ AudioRecordActivity.this.getString(R.string.second)+".", 
							Toast.LENGTH_SHORT).show();
				}
			}

		};
	}
	@Override
	public void onRestart() {
		super.onRestart();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// A recording still running is stopped, and the shared recorder no longer reports to this
		// screen.
		if (!mStartRecording) {
			recordControl();
		}
		// Only a delegate still pointing at this activity is cleared, so a screen that has since
		// taken over the shared recorder keeps its callbacks.
		if (gxaudioRecorder.delegate == this) {
			gxaudioRecorder.delegate = null;
		}
		gxaudioRecorder = null;
		super.onDestroy();
	}

	public void buildNavigationBar(){
		nav = (UINavigationView)findViewById(R.id.navigation);

		ImageButton backBtn = (ImageButton)findViewById(R.id.nav_left_btn);
		RelativeLayout rightBarBtn = (RelativeLayout)findViewById(R.id.nav_right_btn);
		ImageButton nav_right_btn = (ImageButton)rightBarBtn.findViewById(R.id.list_sel);
		ImageButton arrow_double_down_left_img = (ImageButton)findViewById(R.id.arrow_down);
		// The right button and the down arrow are hidden and the bar itself is not clickable,
		// leaving back as the only control.
		nav.setClickable(false);
		nav_right_btn.setVisibility(View.GONE);
		arrow_double_down_left_img.setVisibility(View.GONE);
		setActivityTitle();

		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("zuoye", "nav_left_btn onClick");
				// Finishing without setResult gives the caller Activity's default RESULT_CANCELED.
				AudioRecordActivity.this.finish();
			}
		});
	}
	public void setActivityTitle(){
		nav.setNavTitle(R.string.title_activity_audio_record);
	}
	/**
	 * Starts or stops a recording according to mStartRecording. A start picks a new file name,
	 * resets recLen and the 90 second display, and posts the first timer tick one second ahead. A
	 * stop only disables the timer. Both pass the same flag and file name to onRecord and then
	 * flip the flag.
	 */
	public void recordControl()
	{
		if (mStartRecording) {
			timerView.setText(DateTimeUtils.getFormatTimeWithSeconds(90));
			mFileName = gxaudioRecorder.makeRecordFileName(context, extension);
			Debug.log("recordBtnListener mFileName = " + mFileName);
			recLen = 0;
			timerEnable = true;
			handler.postDelayed(timerRunnable, 1000);
		} else {
			timerEnable = false;
		}
		gxaudioRecorder.onRecord(this, mStartRecording, mFileName, handler, useSpeex);
		mStartRecording = !mStartRecording;
	}
	@Override
	public void didStartUploadRawAudioFileToRemote() {
		Log.i("zuoye", "===didStartUploadRawAudioFileToRemote===");
	}
	@Override
	public void didSuccessUploadRawAudioFileToRemote(File rawFile, String response) {
		Log.i("zuoye", "response = " + response);
		recordBtn.clearAnimation();
		try {
			JSONObject jsonObject = new JSONObject(response);
			String code = jsonObject.getString("code");
			Log.i("zuoye", "code == " + code);
			if (jsonObject.isNull("code")
					|| !code.equals("E0000000")) {
				didAudioUploadFail();
				return;
			}
			jsonObject = jsonObject.getJSONObject("data");

			String src = jsonObject.getString("src");
			String url = jsonObject.getString("url");
			resultIntent.putExtra("audio_src", src);
			resultIntent.putExtra("file_path", rawFile.getAbsolutePath());
			Log.i("zuoye", "src = " + src + ", url = " + url);
			setResult(RESULT_OK, resultIntent);
			this.finish();
		} catch (JSONException e) {
			e.printStackTrace();
			didAudioUploadFail();
		}
	}
	@Override
	public void didFailureUploadRawAudioFileToRemote(File rawFile, String response) {
		recordBtn.clearAnimation();
		didAudioUploadFail();
	}
	@Override
	public void didCompleteAudioPlay() {
		Log.i("zuoye", "AudioRecordActivity didCompleteAudioPlay !!!!!!!");
	}
	
	/**
	 * Shows the failure toast and finishes with RESULT_CANCELED; both upload callbacks end here on
	 * failure.
	 */
	public void didAudioUploadFail() {
		Toast.makeText(AudioRecordActivity.this.getApplicationContext(), 
				AudioRecordActivity.this.getString(R.string.info_upload_record_fail), 
				Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED, resultIntent);
		this.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		final int action = MotionEventCompat.getActionMasked(event);

		boolean isInWindows = isTouchedAudioRecordView(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			return true;
		}
		case MotionEvent.ACTION_MOVE: {
			return true;
		}
		case MotionEvent.ACTION_UP: {
			// A tap outside the recording panel dismisses the activity
			if (isInWindows) {
				return true;
			}
			setResult(RESULT_CANCELED, resultIntent);
			this.finish();
			return true;
		}
		case MotionEvent.ACTION_CANCEL: {
			return true;
		}
		case MotionEvent.ACTION_OUTSIDE: {
			return true;
		}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Compares the touch only with the panel's top-left corner. A point left of or above it, or on
	 * that edge, counts as outside; anything right of and below it counts as inside. With the
	 * panel at y = 400, a release at y = 200 is outside.
	 */
	public boolean isTouchedAudioRecordView(MotionEvent event) {
		boolean isInWindows = true;
		float x = event.getX();
		float y = event.getY();
		float viewStartX = activityAudioRecord.getX();
		float viewStartY = activityAudioRecord.getY();
		if (x <= viewStartX 
				|| y <= viewStartY
				) {
			isInWindows = false;
		}
		return isInWindows;
	}
}
