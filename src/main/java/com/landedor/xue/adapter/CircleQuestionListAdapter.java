/*
 * Binds a list of circle question items to rows and adds one footer row for loading more. Each
 * question row shows the nickname, answer count, question text with faces, a photo strip, the
 * time, the avatar, an unread marker and a voice-record player. To play a record, the row calls
 * startDownload, which starts the GXAudioDownloader service with a Messenger around handler. The
 * handler's reply sets recordFileName and starts playback on the GXAudioRecorder. The fields
 * currentID, currentHolder, isPlaying and animationDrawable track the one playing row across
 * getView, the click and touch listeners, the handler and didCompleteAudioPlay.
 */
package com.landedor.xue.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.activity.CircleQuestionDtailActivity;
import com.landedor.xue.activity.ImagePagerActivity;
import com.landedor.xue.activity.UserInfoActivity;
import com.landedor.xue.component.FollowQuestion;
import com.landedor.xue.component.GXAudioDownloader;
import com.landedor.xue.component.GXAudioRecorder;
import com.landedor.xue.component.GXAudioRecorderInterface;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.model.CircleQuestionItem;
import com.landedor.xue.utils.DateTimeUtils;
import com.landedor.xue.utils.FaceUtils;
import com.landedor.xue.utils.StorageUtils;
import com.landedor.xue.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/*
 * 圈子问题列表的Adapter
 */
@SuppressLint("ResourceAsColor")
public class CircleQuestionListAdapter extends BaseAdapter implements View.OnTouchListener, GXAudioRecorderInterface {

	public LayoutInflater inflater;
	public LoginService loginService;
	public Context context;
	/**
	 * Compared with "myattention" in getView to choose the unread-marker rule; the empty default
	 * selects the owner-only rule.
	 */
	public String action = "";

	public ImageLoader imageLoader;
	public FaceUtils faceUtils;
	/**
	 * The constructor sets this adapter as the recorder's delegate, so didCompleteAudioPlay
	 * receives the end of playback.
	 */
	public GXAudioRecorder audioRecorder;
	/**
	 * Frame animation of the playing row's sound icon, taken from the icon's drawable in getView
	 * and in handler; null until the first playback.
	 */
	public AnimationDrawable animationDrawable;
	/**
	 * Spinner shown on a row's icon while its record downloads; the handler clears it when the
	 * service replies.
	 */
	public Animation play_loading_anim;
	/**
	 * Position of the row whose record was last requested; -1 means none yet. The handler starts
	 * playback only when a reply's position equals this, so a late reply for an earlier tap is
	 * ignored.
	 */
	public int currentID = -1;
	/**
	 * Points to the most recently constructed adapter, set at the end of the constructor.
	 */
	public static CircleQuestionListAdapter list_adapter;
	/**
	 * Last path segment of the record URL, set by handler; start and stop both build the cache
	 * path from it.
	 */
	public String recordFileName;
	/**
	 * Holder of the row that shows the loading or playing icon; the handler changes this row's
	 * icon.
	 */
	public ViewHolder currentHolder;
	//添加加载更多ProgressBar
	public LinearLayout lladapterPro;
	public List<CircleQuestionItem> items;
	public GestureDetector detector;

	/**
	 * The context must be an Activity, because getView casts it to read the screen width for the
	 * photo size.
	 */
	public CircleQuestionListAdapter(Context c) {
		context = c;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(Utils.initConfig(context));

		audioRecorder = GXAudioRecorder.getInstance();
		audioRecorder.delegate = this;
		play_loading_anim = AnimationUtils.loadAnimation(c, R.anim.play_loading);

		play_loading_anim.setInterpolator(new LinearInterpolator());

		faceUtils = new FaceUtils();
		faceUtils.context = context;

		loginService = new LoginService(context);

		list_adapter = this;
	}

	/**
	 * Only stores the reference and does not refresh the list.
	 */
	public void setItems(List<CircleQuestionItem> items) {
		this.items = items;
	}

	/**
	 * Example: 10 items give 11 rows, with the footer at position 10. A null or empty list gives
	 * 0, so no footer is shown either.
	 */
	@Override
	public int getCount() {
		//多一项作为底部加载更多
		if (items == null  || items.size() == 0)
		{
			return 0;
		}else {
			return items.size()+1;
		}
	}

	@Override
	public Object getItem(int position) {
		// Valid only for positions 0 to size-1, because items has no entry for the footer.
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The footer is inflated fresh each time and gets no tag, so the tag check below never
		// reuses it as a question row.
		if(position == this.items.size()){
			View view = inflater.inflate(R.layout.list_load_bottom, null);
			lladapterPro = (LinearLayout) view.findViewById(R.id.list_item_bottom_ll_loadmore);
			lladapterPro.setVisibility(View.INVISIBLE);
			return view;
		}
		View rowView = convertView;
		final ViewHolder holder;
		// A recycled row still holds the previous item's photos, visibility and text color,
		// because status "0" turns the text pink. These are reset before rebinding.
		if (rowView != null && rowView.getTag() != null) {
			holder = (ViewHolder) rowView.getTag();
			holder.llPhotos.setVisibility(View.VISIBLE);
			holder.llPhotos.removeAllViews();
			holder.llPlayRecord.setVisibility(View.VISIBLE);
			holder.tvAnswerNum.setText("");
			holder.tvQuestion.setVisibility(View.GONE);
			holder.tvQuestion.setText("");
			holder.tvQuestion.setTextColor(context.getResources().getColorStateList(R.color.user_center));
			holder.index = position;
			// If the rebound row is the one whose record is playing, it becomes currentHolder and
			// the playing animation is shown again. Otherwise the static sound icon is shown.
			if (isPlaying && currentID == position) {
				this.currentHolder = holder;
				this.currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound_animation);
				animationDrawable = (AnimationDrawable) this.currentHolder.ivPlaying.getDrawable();
				animationDrawable.start();
			} else {
				holder.ivPlaying.setImageResource(R.drawable.ico_sound);
			}
		} else {
			rowView = inflater.inflate(R.layout.circle_question_list_item, null);
			holder = new ViewHolder();
			holder.rlItemHeader = (RelativeLayout) rowView.findViewById(R.id.item_header);
			holder.llItemBody = (LinearLayout) rowView.findViewById(R.id.item_body);
			holder.tvName = (TextView) rowView.findViewById(R.id.tv_nick_name);
			holder.tvAnswerNum = (TextView) rowView.findViewById(R.id.answer_num);
			holder.tvQuestion = (TextView) rowView.findViewById(R.id.tv_qustion);
			holder.llPlayRecord = (LinearLayout) rowView.findViewById(R.id.ll_play_record);
			holder.llPhotos = (LinearLayout) rowView.findViewById(R.id.ll_photos);
			holder.tvTime = (TextView) rowView.findViewById(R.id.tv_time);
			holder.ivAvatar = (ImageView) rowView.findViewById(R.id.iv_avatar);
			holder.ivPlaying = (ImageView) rowView.findViewById(R.id.iv_playing);
			holder.tvFollowNumBtn = (TextView) rowView.findViewById(R.id.follow_num);
			holder.ivAnswerNew = (ImageView) rowView.findViewById(R.id.answer_new);
			holder.index = position;
			rowView.setTag(holder);
		}

		// By default the marker needs login, the row's uid equal to the current user's uid, and
		// unread > 0. For "myattention", login and unread > 0 are enough. A non-numeric unread
		// value throws NumberFormatException.
		if (!action.equals("myattention")) {
			if (loginService.isLogin() && UserInfo.getUID(context).equals(items.get(position).getUid())
			&& Integer.parseInt(items.get(position).getUnread()) > 0) {
				holder.ivAnswerNew.setVisibility(View.VISIBLE);
			} else {
				holder.ivAnswerNew.setVisibility(View.INVISIBLE);
			}
		} else if (loginService.isLogin() 
		&& Integer.parseInt(items.get(position).getUnread()) > 0) {
			holder.ivAnswerNew.setVisibility(View.VISIBLE);
		} else {
			holder.ivAnswerNew.setVisibility(View.INVISIBLE);
		}
		holder.tvName.setText(items.get(position).getNickname());
		holder.tvAnswerNum.setText(items.get(position).getAnswer_count() + context.getString(R.string.answer));

		// Faces in the content are converted to spans; a null or empty result hides the question.
		Spanned spanned = faceUtils.getContentHasFace(items.get(position).getContent());

		if (spanned == null || spanned.length() == 0) {
			holder.tvQuestion.setVisibility(View.GONE);
		} else {
			// Status "1" shows the text in the reset color and "0" shows it in pink. Any other
			// status keeps the visibility from the reset or from the layout.
			if (items.get(position).getStatus().equals("1")) {
				holder.tvQuestion.setVisibility(View.VISIBLE);
				holder.tvQuestion.setText(spanned);
			} else if (items.get(position).getStatus().equals("0")) {
				holder.tvQuestion.setVisibility(View.VISIBLE);
				holder.tvQuestion.setTextColor(context.getResources().getColorStateList(R.color.fenhong));
				holder.tvQuestion
				.setText(spanned);
			}
		}
		// Every image is added, with no cap on the count.
		if (items.get(position).getImage().length == 0) {
			holder.llPhotos.setVisibility(View.GONE);
		} else {
			holder.llPhotos.removeAllViews();
			final String[] photos = items.get(position).getImage();
			int length = items.get(position).getImage().length;
			DisplayMetrics dm = new DisplayMetrics();
			int width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
			DisplayMetrics dmImage = context.getResources().getDisplayMetrics();
			for (int i = 0; i < length; i++) {
				ImageView imageView = new ImageView(context);
				// The side is (screen width − 55dp) / 3. Example: 1080 px at density 3 gives (1080
				// − 165) / 3 = 305 px, and the right margin is (int) 7.5 = 7 px.
				int imgWidth = (int) ((width-(55*dmImage.density))/3);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth, imgWidth);
				lp.rightMargin=(int) (2.5 * dmImage.density);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setBackgroundResource(R.drawable.bg_load);

				imageLoader.displayImage(photos[i], imageView, Utils.initOptions());
				// Copies the loop index into a final variable so each thumbnail opens the pager at
				// its own image, with the full array.
				final int j = i;
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startImagePagerActivity(j, photos);
					}
				});
				holder.llPhotos.addView(imageView);
			}
		}
		holder.tvTime.setText(DateTimeUtils.getReadableTime(items.get(position).getCreate_time()));
		imageLoader.displayImage(items.get(position).getAvatar(), holder.ivAvatar, Utils.initOptions());
		// Captured at bind time for the avatar click extras.
		final String uid = items.get(position).getUid();
		final String nickname = items.get(position).getNickname();
		final String avatar = items.get(position).getAvatar();
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, UserInfoActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("nickname", nickname);
				intent.putExtra("avatar", avatar);
				context.startActivity(intent);

			}
		});

		// An empty record string hides the player; the reset step makes it visible again when a
		// row is reused.
		if (items.get(position).getRecord().equals("")) {
			holder.llPlayRecord.setVisibility(View.GONE);
		} else {
			holder.llPlayRecord.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap while idle starts the download and shows the loading spinner. A tap on
					// the row that is playing stops playback. A tap on another row stops that
					// row's playback, resets its icon and downloads the new record. Playback itself
					// begins only when the service replies to the handler.
					if (isPlaying == false) {
						currentID = position;
						holder.ivPlaying.setImageResource(R.drawable.loading);
						if (play_loading_anim != null) {
							holder.ivPlaying.startAnimation(play_loading_anim);
						}
						currentHolder = holder;

						Bundle bundle = new Bundle();
						// The id is trimmed and parsed as an int. The position lets the handler
						// compare the reply with currentID.
						bundle.putInt("questionID", Integer.parseInt(items.get(position).getId().trim()));
						bundle.putInt("position", position);
						bundle.putString("recordURL", items.get(position).getRecord());
						startDownload(bundle);
					} else {
						if (currentID == position) {
							currentID = position;
							holder.ivPlaying.setImageResource(R.drawable.ico_sound);
							currentHolder = holder;
							animationDrawable.stop();

							// Same cache path that handler used to start playback, so the file now
							// playing is the one stopped.
							audioRecorder.stopPlaying(StorageUtils.getCacheDir(context) + "zuoye/record/"
									+ recordFileName, true);
							isPlaying = false;
						} else {
							// Resets the old row's icon before currentHolder moves to the tapped
							// row.
							currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound);
							audioRecorder.stopPlaying(StorageUtils.getCacheDir(context) + "zuoye/record/"
									+ recordFileName, true);
							isPlaying = false;
							currentID = position;
							holder.ivPlaying.setImageResource(R.drawable.loading);
							if (play_loading_anim != null) {
								holder.ivPlaying.startAnimation(play_loading_anim);
							}
							currentHolder = holder;
							animationDrawable.stop();
							Bundle bundle = new Bundle();
							bundle.putInt("questionID", Integer.parseInt(items.get(position).getId().trim()));
							bundle.putInt("position", position);
							bundle.putString("recordURL", items.get(position).getRecord());
							startDownload(bundle);
						}
					}
				}
			});
		}
		// Returning true on DOWN is what lets UP and CANCEL reach this listener. UP stops any
		// playback, then opens the detail for status "1" or shows a toast for "0". It then falls
		// through to CANCEL, which resets both backgrounds.
		holder.rlItemHeader.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					System.out.println("adapter===down");
					holder.rlItemHeader.setBackgroundResource(R.drawable.answer_hover);
					holder.llItemBody.setBackgroundResource(R.drawable.bg_txt_bent_act);
					return true;
				case MotionEvent.ACTION_UP:
					System.out.println("adapter===up");
					holder.rlItemHeader.setBackgroundResource(R.drawable.answer);
					holder.llItemBody.setBackgroundResource(R.drawable.bg_txt_bent);
					if (isPlaying) {
						audioRecorder.stopPlaying(StorageUtils.getCacheDir(context) + "zuoye/record/"
								+ recordFileName, true);
						animationDrawable.stop();
						isPlaying = false;
					}
					// Guards against the list having shrunk since this row was bound.
					if (position < items.size()) {
						if (items.get(position).getStatus().equals("0")) {
							Toast.makeText(context, R.string.is_deleted, Toast.LENGTH_LONG).show();
						} else if (items.get(position).getStatus().equals("1")) {
							Intent intent = new Intent(context, CircleQuestionDtailActivity.class);
							intent.putExtra("id", items.get(position).getId());
							intent.putExtra("question_item_position", position);
							context.startActivity(intent);
						}
					} else {
						Log.e("zuoye", "error : index out of bounds");
					}
					// fall through to reset the backgrounds
				case MotionEvent.ACTION_CANCEL:
					System.out.println("adapter===cancel");
					holder.rlItemHeader.setBackgroundResource(R.drawable.answer);
					holder.llItemBody.setBackgroundResource(R.drawable.bg_txt_bent);
					break;
				}
				return true;
			}
		});
		// The body behaves the same as the header, so a press on either one highlights and opens
		// the whole item.
		holder.llItemBody.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					System.out.println("adapter===down");
					holder.rlItemHeader.setBackgroundResource(R.drawable.answer_hover);
					holder.llItemBody.setBackgroundResource(R.drawable.bg_txt_bent_act);
					return true;
				case MotionEvent.ACTION_UP:
					System.out.println("adapter===up");
					holder.rlItemHeader.setBackgroundResource(R.drawable.answer);
					holder.llItemBody.setBackgroundResource(R.drawable.bg_txt_bent);
					if (isPlaying) {
						audioRecorder.stopPlaying(StorageUtils.getCacheDir(context) + "zuoye/record/"
								+ recordFileName, true);
						animationDrawable.stop();
						isPlaying = false;
					}
					if (position < items.size()) {
						if (items.get(position).getStatus().equals("0")) {
							Toast.makeText(context, R.string.is_deleted, Toast.LENGTH_LONG).show();
						} else if (items.get(position).getStatus().equals("1")) {
							Intent intent = new Intent(context, CircleQuestionDtailActivity.class);
							intent.putExtra("id", items.get(position).getId());
							intent.putExtra("question_item_position", position);
							context.startActivity(intent);
						}
					} else {
						Log.e("zuoye", "error : index out of bounds");
					}
					// fall through to reset the backgrounds
				case MotionEvent.ACTION_CANCEL:
					System.out.println("adapter===cancel");
					holder.rlItemHeader.setBackgroundResource(R.drawable.answer);
					holder.llItemBody.setBackgroundResource(R.drawable.bg_txt_bent);
					break;
				}
				return true;
			}
		});

		// Hands the follow button to FollowQuestion together with this adapter and the bound item.
		FollowQuestion.action(context, this, items.get(position), holder.tvFollowNumBtn);

		return rowView;

	}

	/**
	 * Stored as the row's tag; its presence marks a view as a reusable question row. index holds
	 * the last bound position.
	 */
	public class ViewHolder implements Serializable {
		ImageView ivAnswerNew;
		ImageView ivPlaying;

		TextView tvName;
		TextView tvAnswerNum;
		TextView tvQuestion;
		TextView tvTime;
		TextView tvFollowNumBtn;

		LinearLayout llPhotos;
		LinearLayout llPlayRecord;
		LinearLayout llItemBody;

		RelativeLayout rlAll;
		RelativeLayout rlItemHeader;

		ImageView ivPhoto1;
		ImageView ivPhoto2;
		ImageView ivPhoto3;

		ImageView ivAvatar;

		int index;
	}

	/**
	 * Passes the whole image array and the tapped index under the two extra keys.
	 */
	private void startImagePagerActivity(int position, String[] images) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", images);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
		context.startActivity(intent);
	}

	/**
	 * The Messenger wraps handler, so the service's reply is delivered on it. Each tap starts the
	 * service again with a new bundle.
	 */
	public void startDownload(Bundle bundle) {
		Intent intent = new Intent(context, GXAudioDownloader.class);
		intent.putExtras(bundle);
		intent.putExtra("com.landedor.xue.component.GXAudioDownloader.EXTRA_MESSENGER", new Messenger(handler));
		context.startService(intent);
	}

	/**
	 * Each reply carries recordURL, position and status. The file name is the last segment of the
	 * URL, for example "a/b/rec.amr" gives "rec.amr". The spinner is cleared from currentHolder
	 * before the status is checked.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String recordURL = data.getString("recordURL");
			String[] recordURLPaths = recordURL.split("/");

			recordFileName = recordURLPaths[recordURLPaths.length - 1];

			currentHolder.ivPlaying.clearAnimation();
			switch (data.getInt("status")) {
			// Status 1 and status 0 both start the playing animation and playback when the reply
			// matches currentID; a reply for any other position is skipped.
			case 1:
				if (data.getInt("position") == currentID) {
					currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound_animation);
					animationDrawable = (AnimationDrawable) currentHolder.ivPlaying.getDrawable();
					animationDrawable.start();
					isPlaying = true;
					audioRecorder.startPlaying(StorageUtils.getCacheDir(context) + "zuoye/record/" + recordFileName,
							true, null);
				}
				break;
			case 0:
				if (data.getInt("position") == currentID) {
					currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound_animation);
					animationDrawable = (AnimationDrawable) currentHolder.ivPlaying.getDrawable();
					animationDrawable.start();
					audioRecorder.startPlaying(StorageUtils.getCacheDir(context) + "zuoye/record/" + recordFileName,
							true, null);
					isPlaying = true;
				}
				break;
			// Status -1 restores the static icon and shows a download-failure toast. Any other
			// status leaves the loading image in place without its spin.
			case -1:
				currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound);
				Toast.makeText(context, context.getString(R.string.record_download_fail), Toast.LENGTH_SHORT)
				.show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * True from the handler's playback start until a tap, a row press or didCompleteAudioPlay
	 * clears it.
	 */
	public boolean isPlaying = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the event is not consumed.
		return false;
	}

	@Override
	public void didCompleteAudioPlay() {
		// animationDrawable is null until a record has played once. Only the animation is stopped,
		// and the icon image is left as it is.
		if (animationDrawable != null)
			animationDrawable.stop();
		isPlaying = false;
	}

	@Override
	public void didStartUploadRawAudioFileToRemote() {

	}

	@Override
	public void didSuccessUploadRawAudioFileToRemote(File remoteFile, String fileName) {

	}

	@Override
	public void didFailureUploadRawAudioFileToRemote(File remoteFile, String fileName) {

	}

}
