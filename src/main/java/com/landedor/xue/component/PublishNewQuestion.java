/*
 * Backs the question-publishing screen: it manages the photo and recording rows inside the
 * activity's containers, uploads photos, and sends question, answer and comment requests. A photo
 * goes through four steps: displayUploadingPhotoView inserts a placeholder at index req_code,
 * uploadPhotoToRemote starts an HttpMultipartPost with this object as its delegate, uploading
 * updates the progress text, and didSucessUpload either swaps the placeholder for a finished row
 * or removes it. Each finished row keeps the server's src in a view tag. buildPhotoSrcs and
 * buildRecordSrcs join those tags into the comma strings that the submit methods send. State is
 * shared through the activity's addedPhotoCount, addedRecordCount and mStartPlaying fields.
 */
package com.landedor.xue.component;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.activity.AudioRecordActivity;
import com.landedor.xue.activity.CircleQuestionActivity;
import com.landedor.xue.activity.CircleQuestionDtailActivity;
import com.landedor.xue.activity.CommentsActivity;
import com.landedor.xue.activity.PubishNewQuestionActivity;
import com.landedor.xue.activity.ShowImageActivity;
import com.landedor.xue.utils.FileUtils;
import com.landedor.xue.utils.ResponseUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods read activity, which only the two-argument constructor sets, so objects built with
 * the one-argument constructor can only use the few methods that do not touch it.
 */
public class PublishNewQuestion implements UploadInterface  {
	public Context context;
	public PubishNewQuestionActivity activity;
	
	/**
	 * Set from R.id.record by displayNewRecordWithFile; delRecordBtnOnClickListener uses it, so a
	 * recording must have been displayed before a delete button can work.
	 */
	public LinearLayout recordContainer;
	/**
	 * Looked up again from R.id.photo at the start of each photo method rather than trusted from
	 * an earlier call.
	 */
	public LinearLayout photoContainer;
	
	private int recLen = 0;
	public Handler handler;
	public Runnable runnable;
	
	/**
	 * Deletes a finished photo row and its local file, then calls buildAddPhotoBtn so the plus
	 * button comes back once the count drops below three.
	 */
	View.OnClickListener delPhotoBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position is found at click time, not read from the tag_image_index tag, so it
			// stays correct after other rows were inserted or removed.
			int img_index = activity.photoContainer.indexOfChild((View) v.getParent());
			Uri src_uri = (Uri) v.getTag(R.integer.tag_image_uri);
			// The Uri was built from an absolute path in displayNewPhotoWithFile, so getPath gives
			// that file path back.
			File photo_file = new File(src_uri.getPath());
			removeLocalPhotoFileWithIndex(img_index, photo_file);
			Log.e("zuoye", "uploadPhotoToRemote delPhotoBtnOnClickListener addedPhotoCount = " + activity.addedPhotoCount);
			
			buildAddPhotoBtn();
		}
	};

	/**
	 * mStartPlaying is false while a recording is playing, because playOnClickListener flips it
	 * after starting playback. So a delete during playback first restores the flag and stops the
	 * player, then deletes the file and the row.
	 */
	View.OnClickListener delRecordBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GXAudioRecorder gxAudioRecorder = GXAudioRecorder.getInstance();
			LinearLayout record_container= (LinearLayout)activity.findViewById(R.id.record_operation_control);
			// The path comes from the activity's record_operation_control view, not from the
			// clicked row.
			String record_file= (String)record_container.getTag(R.integer.tag_record_file);
			if(!activity.mStartPlaying){ //如果已经播放录音，则删除的时候停止播放；
				activity.mStartPlaying = !activity.mStartPlaying;
				gxAudioRecorder.onPlay(false, record_file, true,null);
			}
			// 删除录音同时，删除之前录制的语音文件
			if(!FileUtils.deleteFile(new File(record_file))){
				Log.e("zuoye", "error: delete local record file fail. file path is :" + record_file);
			}
			// New recordings are inserted at position 0 and the add button is hidden once one
			// exists, so the single recording is the first child.
			recordContainer.removeViewAt(0);
			activity.addedRecordCount--;
			
			// Only one recording is allowed: the add button is hidden while the count is at least
			// one and shown again at zero.
			if (activity.addedRecordCount >= 1) {
				activity.add_record_btn.setVisibility(View.GONE);
			}
			else {
				activity.add_record_btn.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Opens ShowImageActivity for the tapped photo with its container position and uri; request
	 * code 2 keeps its result apart from the camera (0) and album (1) requests.
	 */
	View.OnClickListener photoOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setBackgroundColor(android.R.color.holo_green_dark);
			Log.i("zuoye", "photo image is clicked");
			Intent intent = new Intent(activity, ShowImageActivity.class);

			int position = activity.photoContainer.indexOfChild((View) v.getParent());
			String path = v.getTag(R.integer.tag_image_uri).toString();
			intent.putExtra("image_index", position);
			intent.putExtra("image_uri", path);
			activity.startActivityForResult(intent, 2);
		}
	};
	
	/**
	 * Attached to both the record row and its sound icon. Each carries the tag_record_file tag,
	 * and findViewById on the icon finds the icon itself. The current flag decides start or stop
	 * for both the player and the icon animation, and is then inverted for the next tap.
	 */
	View.OnClickListener playOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GXAudioRecorder gxAudioRecorder = GXAudioRecorder.getInstance();
			gxAudioRecorder.delegate = activity;
			gxAudioRecorder.onPlay(activity.mStartPlaying, (String)v.getTag(R.integer.tag_record_file), true,null);
			ImageButton ico_sound = (ImageButton) v.findViewById(R.id.ico_sound);
			ico_sound.setImageResource(R.drawable.ico_sound_animation);
			activity.animationDrawable = (AnimationDrawable) ico_sound.getDrawable();
			if (activity.mStartPlaying) {
				activity.animationDrawable.start();
			}
			else {
				activity.animationDrawable.stop();
			}
			activity.mStartPlaying = !activity.mStartPlaying;
		}
	};
	
	/**
	 * The limit of 3 matches the threshold in buildAddPhotoBtn. Choice 0 shoots into
	 * activity.temp_file_path_for_save_camera_image, choice 1 opens the album picker, and any
	 * other choice only closes the dialog.
	 */
	View.OnClickListener plusBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int max = 3;
			if (activity.addedPhotoCount < max ) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setItems(R.array.photo_from, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							try {
								Intent intent = Camera.getCameraIntent(new File(activity.temp_file_path_for_save_camera_image));
								activity.startActivityForResult(intent, 0);
							} catch (Exception e) {
								Log.i("zuoye", e.getMessage());
							}
							break;
						case 1:
							activity.startActivityForResult(getPhotoAlbumIntent(), 1);
							break;
						default:
							dialog.dismiss();
							break;
						}
					}

				});
				builder.show();
			}
		}
	};

	public PublishNewQuestion(Context context) {
		this.context = context;
	}

	public PublishNewQuestion(Context context, PubishNewQuestionActivity activity) {
		this.context = context;
		this.activity = activity;
	}
	
	/**
	 * req_code is used as the child index, so the later replace or remove in didSucessUpload must
	 * use the same value. The count rises now, so pending uploads already count toward the
	 * three-photo limit.
	 */
	public void displayUploadingPhotoView(int req_code) {
		LayoutInflater layoutInflater = LayoutInflater.from(this.context);
		RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.item_upload_photo_status, null);
		photoContainer = (LinearLayout) this.activity.findViewById(R.id.photo);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		relativeLayout.setTag(R.integer.tag_image_index, req_code);
		photoContainer.addView(relativeLayout, req_code, layoutParams);	
		activity.addedPhotoCount++;
		
		buildAddPhotoBtn();
	}
	
	/**
	 * Reverses displayUploadingPhotoView for a failed upload: same index, count back down, plus
	 * button refreshed.
	 */
	public void removeUploadingPhotoView(int req_code) {
		photoContainer = (LinearLayout) this.activity.findViewById(R.id.photo);
		photoContainer.removeViewAt(req_code);
		activity.addedPhotoCount--;
		buildAddPhotoBtn();
	}
	
	@SuppressLint("DefaultLocale") 
	public void displayUploadingPhotoProgress(float progress, int req_code) {
		if (progress >= 99 ) {
			progress = 99;
		}
		photoContainer = (LinearLayout) this.activity.findViewById(R.id.photo);
		RelativeLayout relativeLayout = (RelativeLayout) photoContainer.findViewById(R.id.photo_uploading_status_container);
		if (relativeLayout != null) {
			TextView progress_status = (TextView)relativeLayout.findViewById(R.id.photo_uploading_progress);
			String pro = progress + "%";
			if (progress_status != null) {
				progress_status.setText(pro);
			}
		}
	}
	
	// 显示新增的图片
	@SuppressLint("NewApi") 
	public void displayNewPhotoWithFile(File file, String src, int req_code) {
		if (file != null) {
			Uri uri = Uri.parse(file.getAbsolutePath());
			LayoutInflater layoutInflater = LayoutInflater.from(this.context);
			RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.item_photo, null);
			photoContainer = (LinearLayout) this.activity.findViewById(R.id.photo);
			
			Log.d("zuoye", "removeViewAtIndex : " + req_code);
			photoContainer.removeViewAt(req_code);
			int index = photoContainer.getChildCount() ;	
			// Example: two children left after removing the placeholder gives index 1; an empty
			// container gives 0 instead of -1.
			index =(index-1)<0?0:index-1;
			
			Drawable photo = Drawable.createFromPath(file.getAbsolutePath());

			ImageView img = (ImageView) relativeLayout.findViewById(R.id.photo_img);
			ImageButton del_img_btn = (ImageButton) relativeLayout.findViewById(R.id.del_photo_btn);
			
			del_img_btn.setTag(R.integer.tag_image_index, index);
			del_img_btn.setTag(R.integer.tag_image_uri, uri);
			del_img_btn.setOnClickListener(delPhotoBtnOnClickListener);
			
			img.setImageURI(uri);	
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setTag(R.integer.tag_image_index, index);
			img.setTag(R.integer.tag_image_uri, uri);
			img.setTag(R.integer.tag_image_src, src);
			img.setOnClickListener(photoOnClickListener);
	
			// This row-level tag is what buildPhotoSrcs collects; placeholders never get it, so
			// they are skipped there.
			relativeLayout.setTag(R.integer.tag_image_src, src);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			photoContainer.addView(relativeLayout, req_code, layoutParams);
	
		}
	}
	
	// 显示新增的录音
	public void displayNewRecordWithFile(String file_path, String src) {
		if (file_path != null) {
			LayoutInflater layoutInflater = LayoutInflater.from(this.context);
			LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.item_play, null);
			ImageButton imageButton = (ImageButton) layout.findViewById(R.id.ico_sound);
			recordContainer = (LinearLayout) this.activity.findViewById(R.id.record);
			int index = recordContainer.getChildCount();
			index =(index-1)<0?0:index-1;

			layout.setTag(R.integer.tag_record_index, index);
			layout.setTag(R.integer.tag_record_file, file_path);
			layout.setTag(R.integer.tag_record_src, src);
			
			layout.setClickable(true);
			layout.setOnClickListener(playOnClickListener);
	
			imageButton.setTag(R.integer.tag_record_index, index);
			imageButton.setTag(R.integer.tag_record_file, file_path);
			imageButton.setTag(R.integer.tag_record_src, src);
			imageButton.setOnClickListener(playOnClickListener);
			
			ImageButton del_btn = (ImageButton) layout.findViewById(R.id.del_record_btn);
			del_btn.setOnClickListener(delRecordBtnOnClickListener);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			recordContainer.addView(layout, 0, layoutParams);
			activity.addedRecordCount++;
		}
		else {
			Log.w("zuoye","waring: file path is null");
		}
	}

	
	/**
	 * Call after displayUploadingPhotoView with the same req_code; the request carries req_code to
	 * uploading and didSucessUpload so they update the right placeholder.
	 */
	public void uploadPhotoToRemote(File file, int req_code) {
		String[] files_path = new String[] { file.getAbsolutePath() };
		String url = "http://upload.example/index.dfs.php?action=uploadFile&type=zuoye";
		HttpMultipartPost multipartPost = new HttpMultipartPost(this.activity, url, req_code);
		multipartPost.delegate = this;
		multipartPost.execute(files_path);
	}

	
    /**
     * Picks from the shared external image store; the activity receives the result with request
     * code 1.
     */
    public  Intent getPhotoAlbumIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public Intent getAudioRecordIntent() {
        return new Intent(activity, AudioRecordActivity.class);
    }
    
    // 删除本地文件
    public void removeLocalPhotoFileWithIndex(int index, File file) {
    	this.photoContainer = (LinearLayout) this.activity.findViewById(R.id.photo);
    	if (this.photoContainer != null) {
    		this.photoContainer.removeViewAt(index);
    	   	if (file != null) {
    	    	if(!FileUtils.deleteFile(file)){
    	    		Log.e("zuoye", "error: delete file " + file.getAbsolutePath() + "fail");
    	    	}
    		}
    		activity.addedPhotoCount--;
    	}
    }
    
    /**
     * True if any of the three parts is non-empty, for example "", "a.jpg", "" → true. Arguments
     * must be non-null; the build methods return "" rather than null when empty.
     */
    public boolean checkInputParams(String content, String photos_src, String record_src) {
    	return  (!content.equals("") || !photos_src.equals("") || !record_src.equals(""));
    }
    
    /**
     * grade is sent under "subject" and subject under "course"; grade_id and subject_id are only
     * passed on to the list screen after success. The request is sent only if checkInputParams
     * passes, otherwise a toast asks for input.
     */
    public void submitNewQuestion(final String uid, String touid, String is_anonymous, String grade_id, String subject_id,  String grade, String subject, String content, 
    		String photos_src, String record_src) {	
    	RequestParams params = new RequestParams();
    	params.put("uid", uid);
    	params.put("touid", touid);
    	params.put("is_anonymous", is_anonymous);
    	params.put("subject", grade);
    	params.put("course", subject);
    	params.put("content", content);
    	params.put("image", photos_src);
    	params.put("record", record_src);
    	// All three submit methods send the same fixed come_from value of 2.
    	params.put("come_from", Integer.toString(2));
    	
    	if (checkInputParams(content, photos_src, record_src)) {
    		RestClient.get(context, "http://api.example/question/create", false, params, new AsyncHttpResponseHandler() {
    			@Override
    			public void onStart() {
    				activity.progress.setVisibility(View.VISIBLE);
    			}
    			
    			@Override
    			public void onSuccess(String response) {
    				activity.progress.setVisibility(View.GONE);
    				// Preset to the generic error so it is shown when the reply has no readable
    				// desc.
    				String info = activity.context.getString(R.string.system_error_msg);
    				if (ResponseUtils.getResponseResult(response)) { //成功发表
    					Intent intent = new Intent(activity, CircleQuestionActivity.class);
    					intent.putExtra("action", "list");
    					intent.putExtra("subject_id", subject_id);
    					intent.putExtra("subject", subject);
    					intent.putExtra("grade", grade);
    					intent.putExtra("grade_id", grade_id);
    					intent.putExtra("fresh", 1);
    					activity.startActivity(intent);
    				}
    				else {
    					JSONObject response_obj = ResponseUtils.parseResponse(response);
    					if (response_obj != null) {
    						try {
    							info = response_obj.getString("desc");
    						} catch (JSONException e) {
    							e.printStackTrace();
    							Log.e("zuoye","Error: publish question fail. result string is not a valid json string. " + response);
    						}
    					}
    					else {
    						Log.e("zuoye","Error: publish question fail. result string is not a valid json string. " + response);
    					}
    					Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
    				}
    			}
    			
    			@SuppressLint("ShowToast") 
    			@Override
    			public void onFailure(Throwable error, String content) {
    				activity.progress.setVisibility(View.GONE);
    				if (error != null) {
    					Log.e("zuoye", error.toString());
    				}
    				if (content != null) {
    					Toast.makeText(activity, context.getString(R.string.system_error_msg), Toast.LENGTH_LONG).show();
    					Log.e("zuoye", content);
    				}
    				else {
    					Toast.makeText(activity, context.getString(R.string.info_net_fail), Toast.LENGTH_LONG).show();
    				}
    			}
    			
    			// Runs after either success or failure, so the progress view ends up hidden on
    			// both paths.
    			@Override
    			public void onFinish() {
    				activity.progress.setVisibility(View.GONE);
    			}
    		});
    	}
    	else {
    		Log.e("zuoye", "content = " + content );
    		Log.e("zuoye", "photos_src = " + photos_src );
    		Log.e("zuoye", "record_src = " + record_src );
    		Toast.makeText(context, context.getString(R.string.info_input_param_empty), Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Unlike submitNewQuestion, there is no empty-input check here. Success returns result 1 to
     * the caller and closes the screen; a failure is only logged.
     */
    public void submitAnswers(String uid, String isAnonymous, String subject_id, String question_id, String content, String photos_src, String record_src) {	
    	RequestParams params = new RequestParams();
    	params.put("uid", uid);
    	params.put("is_anonymous", isAnonymous);
    	params.put("subject_id", subject_id);
    	params.put("question_id", question_id);
    	params.put("content", content);
    	params.put("image", photos_src);
    	params.put("record", record_src);
    	params.put("come_from", Integer.toString(2));
    	
    	RestClient.get(context, "http://api.example/answer/create", false, params, new AsyncHttpResponseHandler() {
    		@Override
    		public void onStart() {
    			activity.progress.setVisibility(View.VISIBLE);
    		}
			
    		@Override
    		public void onSuccess(String response) {
    			activity.progress.setVisibility(View.GONE);
    			try {
					boolean result = ResponseUtils.getResponseResult(response);
	    			JSONObject payload = ResponseUtils.parseResponse(response);
	    			// Falls back to the generic error when the reply cannot be parsed or has no
	    			// desc, for example a payload without desc → system_error_msg.
	    			String desc = payload == null || payload.isNull("desc") ? context.getString(R.string.system_error_msg) : payload.getString("desc");
	    			
	    			if(result){
	    				activity.setResult(1, new Intent(activity, CircleQuestionDtailActivity.class));
	    				activity.finish();
	    			}else{
	    				Toast.makeText(context, desc, Toast.LENGTH_LONG).show();
	    			}
    			} catch (JSONException e) {
					e.printStackTrace();
    			}

    		}

    		@Override
    		public void onFailure(Throwable error, String content ) {
    			activity.progress.setVisibility(View.GONE);
    			if (error != null) {
					Log.e("zuoye", error.toString());
    			}
    			if (content != null) {
					Log.e("zuoye", content);
    			}
    		}

    		@Override
    		public void onFinish() {
    			 activity.progress.setVisibility(View.GONE);
    		}
    	});
    }
    
   /**
    * Same request and reply pattern as submitAnswers, but it shows a success toast before
    * returning result 1 and closing.
    */
   public void submitComment(String question_id, String subject_id, String answer_id, String content, String record_src, String is_anonymous){
	   
		   Log.i("zuoye", "PublishNewQuestion question_id = " + question_id + ", subject_id = " + subject_id + ", answer_id = " + answer_id + ", content = " + content + ", record = " + record_src + ", is_anonymous = " + is_anonymous);
		   RequestParams params = new RequestParams();
		   params.put("question_id", question_id);
		   params.put("subject_id", subject_id);
		   params.put("answer_id", answer_id);
		   params.put("content", content);
		   params.put("record", record_src);
		   params.put("come_from", Integer.toString(2));
		   params.put("is_anonymous", is_anonymous);

		   RestClient.get(context, "http://api.example/api/comment/create", false, params, new AsyncHttpResponseHandler() {
			   @Override
			   public void onStart() {
				   activity.progress.setVisibility(View.VISIBLE);
			   }

			   @Override
			   public void onSuccess(String response) {
				   activity.progress.setVisibility(View.GONE);
				   try {
					   
					   boolean result = ResponseUtils.getResponseResult(response);
					   JSONObject payload = ResponseUtils.parseResponse(response);
					   String desc = payload == null || payload.isNull("desc") ? context.getString(R.string.system_error_msg) : payload.getString("desc");
					   if(result){
						   Toast.makeText(context, context.getResources().getString(R.string.comment_success),
								   Toast.LENGTH_LONG).show();
						   activity.setResult(1, new Intent(activity, CommentsActivity.class));
						   activity.finish();
					   }else{
						   Toast.makeText(context, desc, Toast.LENGTH_LONG).show();
					   }

				   } catch (JSONException e) {
					   e.printStackTrace();
				   }
			   }

			   @Override
			   public void onFailure(Throwable error, String content ) {
				   activity.progress.setVisibility(View.GONE);
				   if (error != null) {
					   Log.e("zuoye", error.toString());
				   }
				   if (content != null) {
					   Log.e("zuoye", content);
				   }
			   }

			   @Override
			   public void onFinish() {
				   activity.progress.setVisibility(View.GONE);

			   }
		   });
	   
    }
   
	// 生成上传后图片的src集合作为发表的提问、评论、回复的图片
	public String buildPhotoSrcs(ViewGroup view) {
		String src = "";
		if (this.activity.photoContainer.isShown()) {
			int count = view.getChildCount();
			Log.i("zuoye", "=========photos_src count =" + count);
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					View v = view.getChildAt(i);
					Log.i("zuoye", "=========photos_src ======");
					Log.i("zuoye", "=========photo : tag_image_src" + v.getTag(R.integer.tag_image_src));
					if (v instanceof RelativeLayout && v.getTag(R.integer.tag_image_src) != null) {
						src += v.getTag(R.integer.tag_image_src) + ",";  
						Log.i("zuoye", "=========photos_src tag =" + v.getTag(R.integer.tag_image_src));
					}
				}
				src.trim();
				// Cuts at the last comma to drop the trailing one added in the loop.
				if (src.length() > 0) {
					// 去除最后一个","
					src = src.substring(0, src.lastIndexOf(","));	
				}
				else {
					Log.w("zuoye","waring: photo container's photo image src length < 0 ");
				}
			}
		}
		return src;
	}
	
	// 生成上传后录音的src集合作为发表的提问、评论、回复的录音
	public String buildRecordSrcs(ViewGroup view) {
		String src = "";
		if (this.activity.recordContainer.isShown()) {
			int count = view.getChildCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					View v = view.getChildAt(i);
					if (v instanceof LinearLayout && v.getTag(R.integer.tag_record_src) != null) {
						src += v.getTag(R.integer.tag_record_src) + ",";  
					}
				}
				src.trim();
				if (src.length() > 0) {
					// 去除最后一个","
					src = src.substring(0, src.lastIndexOf(","));	
				}
				else {
					Log.w("zuoye","waring: record container's record src length < 0 ");
				}
			}
		}
		return src;
	}
	
	/**
	 * Turns the R.id.plus item into the add button: it hides its delete icon, hooks the picker
	 * dialog, and hides the whole item at three photos. Call it after every change to
	 * addedPhotoCount.
	 */
	public void buildAddPhotoBtn() {

		RelativeLayout v = (RelativeLayout) this.activity.findViewById(R.id.plus);
		ImageView addImg = (ImageView) v.findViewById(R.id.photo_img);
		ImageButton delImg = (ImageButton) v.findViewById(R.id.del_photo_btn);
		addImg.setBackgroundResource(R.drawable.add_img);
		delImg.setVisibility(View.GONE);
		addImg.setOnClickListener(plusBtnOnClickListener);
		if (activity.addedPhotoCount >= 3) {
			v.setVisibility(View.GONE);
		}
		else {
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each dotted line becomes invisible when its count is zero and visible when it is above zero.
	 * It is only changed when its current state differs, and a missing line view is skipped.
	 */
	public void checkSplitlineVisibility() {
		// 按状态设置分割线的显示状态
		if (activity.record_border_dott != null && activity.record_border_dott.getVisibility() == View.VISIBLE && activity.addedRecordCount < 1) {
			activity.record_border_dott.setVisibility(View.INVISIBLE);	
		}
		else if (activity.record_border_dott != null && activity.record_border_dott.getVisibility() != View.VISIBLE && activity.addedRecordCount > 0){
			activity.record_border_dott.setVisibility(View.VISIBLE);
		}
		if (activity.photo_border_dott != null && activity.photo_border_dott.getVisibility() == View.VISIBLE && activity.addedPhotoCount < 1) {
			activity.photo_border_dott.setVisibility(View.INVISIBLE);	
		}
		else if (activity.photo_border_dott != null && activity.photo_border_dott.getVisibility() != View.VISIBLE && activity.addedPhotoCount > 0){
			activity.photo_border_dott.setVisibility(View.VISIBLE);
		}
	}
	
	// 如果内容为空，则隐藏发送按钮
	public void checkSendBtnDesplay() {
		RelativeLayout rel_layout = (RelativeLayout)this.activity.nav.findViewById(R.id.nav_right_btn);
		if ( activity.content.getVisibility() == View.GONE && activity.photoContainer.getVisibility() == View.GONE && activity.recordContainer.getVisibility() == View.GONE ) {
			rel_layout.setVisibility(View.INVISIBLE);
		}
		else {
			rel_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void willUpload() {
		Log.e("zuoye", "willUpload");
	}
	
	@Override
	public void didSucessUpload(File file, String response, final int req_code) {
		Log.e("zuoye", "didSucessUpload response = " + response);
		if (response != null) {
			try {
				JSONObject resObject = new JSONObject(response);
				String resultString = resObject.getString("code");
				if (!resObject.isNull("code") && resultString.equals("E0000000" )) {
					JSONObject dataObject = resObject.getJSONObject("data");
					String src = dataObject.getString("src");
					displayNewPhotoWithFile(file, src, req_code);	
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(context, R.string.info_upload_image_fail, Toast.LENGTH_SHORT).show();
		removeUploadingPhotoView(req_code);
	}
	
	@Override
	public void uploading(int progress, int req_code) {
		Log.e("zuoye", "uploading progress = " + progress);
		displayUploadingPhotoProgress(progress, req_code);
	}

}
