/*
 * Fills a list with a question at row 0, its answers at rows 1 through the answer count, and a
 * load-more footer after them, and plays the voice clip attached to any of those rows. getView
 * binds each row through a reusable ViewHolder, resetting recycled holders first because the same
 * view can show either the question or an answer. Tapping a clip row calls playRecord, which shows
 * a loading icon and starts the GXAudioDownloader service with a Messenger. The service's reply
 * arrives in handler, which starts the shared GXAudioRecorder only if the reply belongs to the row
 * last tapped. The fields currentID, currentHolder, isPlaying and recordFileName carry that
 * playback state between getView, playRecord, handler and the recorder's completion callback.
 */
package com.landedor.xue.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.landedor.xue.activity.CommentsActivity;
import com.landedor.xue.activity.ImagePagerActivity;
import com.landedor.xue.activity.UserInfoActivity;
import com.landedor.xue.component.AddEgg;
import com.landedor.xue.component.AddFlower;
import com.landedor.xue.component.CancelFollowQuestion;
import com.landedor.xue.component.FollowQuestion;
import com.landedor.xue.component.GXAudioDownloader;
import com.landedor.xue.component.GXAudioRecorder;
import com.landedor.xue.component.GXAudioRecorderInterface;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.model.CircleAnswerItem;
import com.landedor.xue.model.CircleQuestionItem;
import com.landedor.xue.utils.AlertDialogUtil;
import com.landedor.xue.utils.DateTimeUtils;
import com.landedor.xue.utils.FaceUtils;
import com.landedor.xue.utils.StorageUtils;
import com.landedor.xue.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * The context passed in must be a CircleQuestionDtailActivity, because getView and the comments
 * button cast it to that type and would throw ClassCastException otherwise; setItems must be
 * called before the list first asks for views, since getView reads items.size() directly.
 */
public class CircleQuestionDetailAdapter extends BaseAdapter implements GXAudioRecorderInterface {
	// record
	public GXAudioRecorder audioRecorder;
	/**
	 * Frame animation of the playing row's icon; it is assigned only when handler starts playback,
	 * so it is non-null whenever isPlaying is true.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Started on the tapped row's icon while its clip downloads, and cleared by handler as soon as
	 * any reply arrives.
	 */
	public Animation play_loading_anim;

	private boolean isClicked = false;
	/**
	 * True from the moment handler starts playback until the clip ends in didCompleteAudioPlay or
	 * a tap stops it; it stays false while a download is still pending.
	 */
	private boolean isPlaying = false;
	/**
	 * Row count stored only by getCount's branch with a question and at least one answer; other
	 * branches that reach the end return this stored value, which is 0 until that branch has run
	 * once.
	 */
	private int counter = 0;
	/**
	 * List position of the row whose clip was last requested: 0 for the question, n for the answer
	 * at items index n - 1, and -1 before any tap. Download replies carrying another position do
	 * not start playback.
	 */
	private int currentID = -1;

	private List<CircleAnswerItem> items;
	private CircleQuestionItem qItem;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	public FaceUtils faceUtils;
	/**
	 * File name of the clip named in the downloader's last reply; starting and stopping playback
	 * both build the cached file path from it.
	 */
	private String recordFileName;
	/**
	 * currentHolder is the holder of the row last tapped, whose icon handler and playRecord
	 * change; oldHolder takes the previous value on each tap.
	 */
	private ViewHolder oldHolder,currentHolder;
	// 问题在列表中的位置
	public int question_item_position;
	/**
	 * Receives the downloader's replies through the Messenger made in startDownload. The file name
	 * is the text after the last '/', so a recordURL ending in "a/b/clip.amr" gives "clip.amr",
	 * which is then read from the zuoye/record/ folder under the cache directory. Status 0 and
	 * status 1 both start playback when the reply's position equals currentID; status -1 restores
	 * the static icon and shows a toast.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String url = bundle.getString("recordURL");
			String[] array = url.split("/");
			recordFileName = array[array.length - 1];
			// The loading animation is cleared on every reply, including one for a row that is no
			// longer current.
			currentHolder.ivPlaying.clearAnimation();
			int status = bundle.getInt("status");
			switch (status) {
			case 0:
				Log.e("zuoye", "downloadSucess");
				int downloadPosition = bundle.getInt("position");
				
				// After a quick tap on another row, currentID has already moved on; this check
				// keeps an older reply from starting audio under the newly tapped row.
				if(downloadPosition==currentID){
				
					// The question row uses ico_sound_animation and answer rows the red variant,
					// matching the static icons getView chooses for each kind of row.
					if (currentID == 0) {
						currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound_animation);
					} else {
						currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound_animation_red);
					}
					animationDrawable = (AnimationDrawable) currentHolder.ivPlaying.getDrawable();
					animationDrawable.start();
					// isPlaying becomes true only here or in the matching line of status 1, after
					// the file is known to be on disk.
					audioRecorder.startPlaying(StorageUtils.getCacheDir(context) + "zuoye/record/" + recordFileName, true, null);
					isPlaying = true;
				}
				break;
			case 1:
				Log.e("zuoye", "dowanloadFileIsExists");
				int existPosition = bundle.getInt("position");
				
				if(existPosition==currentID){
				if (currentID == 0) {
					currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound_animation);
				} else {
					currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound_animation_red);
				}
				animationDrawable = (AnimationDrawable) currentHolder.ivPlaying.getDrawable();
				animationDrawable.start();
				audioRecorder.startPlaying(StorageUtils.getCacheDir(context) + "zuoye/record/" + recordFileName, true, null);
				isPlaying = true;
				}
				break;
			case -1:
				Log.e("zuoye", "downloadFail");
				// This branch does not compare positions, so whichever row is current gets its
				// static icon back and the toast shows.
				showStaticIcon(currentHolder);
				Toast.makeText(context, context.getString(R.string.record_download_fail), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Prepares the shared image loader, the shared audio recorder and the face-text helper that
	 * getView uses for every row.
	 */
	public CircleQuestionDetailAdapter(Context context) {
		this.context = context;

		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// ImageLoader.getInstance returns a process-wide singleton, so this configuration applies
		// to every user of that loader.
		imageLoader.init(Utils.initConfig(context));

		// record
		audioRecorder = GXAudioRecorder.getInstance();
		// Assigning the delegate replaces whatever delegate the shared recorder held, so
		// completion callbacks reach the adapter constructed last.
		audioRecorder.delegate = this;
		this.play_loading_anim = AnimationUtils.loadAnimation(context, R.anim.play_loading);
		// A linear interpolator makes the loading animation run at a constant rate instead of
		// easing in and out.
		play_loading_anim.setInterpolator(new LinearInterpolator());

		// 表情
		faceUtils = new FaceUtils();
		faceUtils.context = context;
	}

	/**
	 * Only the references are stored; the list is not redrawn until the caller notifies it, and
	 * later changes to the same list object show up on the next bind.
	 */
	public void setItems(List<CircleAnswerItem> items, CircleQuestionItem item) {
		this.items = items;
		this.qItem = item;
	}

	@Override
	public int getCount() {
		// The count is the answers plus two rows, one for the question and one for the footer: 3
		// answers give 5 rows, with the question at 0, answers at 1 to 3 and the footer at 4. With
		// a question but no answers the result is 2 and counter is left unchanged; when qItem is
		// null the value last stored in counter is returned.
		if (items == null || items.size() == 0) {
			if (qItem == null) {
				return counter;
			}
		}
		if (items.size() == 0 && qItem != null) {
			return items.size() + 2;
		} else if (items.size() > 0 && qItem != null) {
			return counter = items.size() + 2;
		}
		return counter;

	}

	@Override
	public Object getItem(int position) {
		// Row 0 is the question, and the footer row has no item.
		return position == 0 ? qItem : position <= items.size() ? items.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so they change whenever rows are inserted above.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// tag copies position for the click listeners below, and size fixes the footer at position
		// size + 1.
		final int tag = position;
		final int size = items.size();
		new LoginService(context);
		// The footer is inflated fresh on every call and never tagged, so when it later comes back
		// as convertView it fails the getTag check below and a row layout is inflated instead of
		// reusing it.
		if (position == size + 1) {
			convertView = inflater.inflate(R.layout.list_load_bottom, null);
			// The activity reports whether more answers can load; INVISIBLE rather than GONE keeps
			// the footer's space when none remain.
			boolean isMore = ((CircleQuestionDtailActivity) context).getIsMore();
			if (isMore) {
				((LinearLayout) convertView.findViewById(R.id.list_item_bottom_ll_loadmore)).setVisibility(View.VISIBLE);
			} else {
				((LinearLayout) convertView.findViewById(R.id.list_item_bottom_ll_loadmore)).setVisibility(View.INVISIBLE);
			}
		} else {
			ViewHolder holder;
			// A recycled view may last have shown the question or an answer, so every field either
			// branch changes is put back to a neutral state before this row is bound.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
				holder.tvName.setTextColor(context.getResources().getColorStateList(R.color.nick_name));
				holder.tvAnswerNum.setVisibility(View.INVISIBLE);
				holder.tvAnswerNum.setText("");
				holder.ivPlaying.setImageResource(R.drawable.ico_sound);
				holder.tvQuestion.setTextColor(context.getResources().getColorStateList(R.color.user_center));
				holder.tvQuestion.setVisibility(View.VISIBLE);
				holder.tvQuestion.setText("");
				holder.llPhotos.setVisibility(View.VISIBLE);
				holder.ivPhoto1.setVisibility(View.GONE);
				holder.ivPhoto2.setVisibility(View.GONE);
				holder.ivPhoto3.setVisibility(View.GONE);
				holder.llPlayRecord.setVisibility(View.VISIBLE);
				holder.llPlayRecord.setBackgroundResource(R.drawable.btn_play_selector);
				holder.tvName.setText("");
				holder.ivDevider.setVisibility(View.VISIBLE);
				// index now names the row this holder shows; showStaticIcon and the playback check
				// below both read it.
				holder.index = position;

				holder.tvFollowNumBtn.setVisibility(View.INVISIBLE);
				holder.tvFollowNumBtn.setText("");
				
				holder.tvFollowCancelBtn.setVisibility(View.INVISIBLE);
				holder.tvAnswerFlowerBtn.setVisibility(View.INVISIBLE);
				holder.tvAnswerFlowerBtn.setText("");
				holder.tvAnswerEggBtn.setVisibility(View.INVISIBLE);
				holder.tvAnswerEggBtn.setText("");
				holder.tvCommentsBtn.setVisibility(View.INVISIBLE);
				holder.tvCommentsBtn.setText("");

				
				// The check reads currentHolder.index; when the recycled holder is the current
				// one, its index was just set to position, so the row still playing gets its
				// animated icon back after scrolling away and back.
				if (isPlaying && currentID == currentHolder.index) {
					if (currentID == 0) {
						currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound_animation);
					} else {
						currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound_animation_red);
					}
					animationDrawable = (AnimationDrawable) currentHolder.ivPlaying.getDrawable();
					animationDrawable.start();
				} else {
					// The second if/else overrides whatever the first one set, so the final icon
					// and colour depend only on whether this row is the question (tag 0).
					if (currentID == 0) {
						holder.ivPlaying.setImageResource(R.drawable.ico_sound);
						holder.tvPlayDesc.setTextColor(context.getResources().getColor(R.color.user_center));
					} else {
						holder.ivPlaying.setImageResource(R.drawable.ico_sound_r);
						holder.tvPlayDesc.setTextColor(context.getResources().getColor(R.color.fenhong_play));
					}

					if (tag == 0) {
						holder.ivPlaying.setImageResource(R.drawable.ico_sound);
						holder.tvPlayDesc.setTextColor(context.getResources().getColor(R.color.user_center));
					} else {
						holder.ivPlaying.setImageResource(R.drawable.ico_sound_r);
						holder.tvPlayDesc.setTextColor(context.getResources().getColor(R.color.fenhong_play));
					}

				}
			} else {
				// A new view stores its holder as its tag so later calls can reuse both.
				convertView = inflater.inflate(R.layout.circle_question_detail_list_item, null);
				holder = new ViewHolder();
				holder.rlItemHeader = (RelativeLayout) convertView.findViewById(R.id.item_header);
				holder.llItemBody = (LinearLayout) convertView.findViewById(R.id.item_body);
				holder.llItemBody.setClickable(false);
				holder.tvAnswerFlowerBtn = (TextView) convertView.findViewById(R.id.answer_flower_num);
				holder.tvAnswerEggBtn = (TextView) convertView.findViewById(R.id.answer_egg_num);
				holder.tvFollowNumBtn = (TextView) convertView.findViewById(R.id.follow_num);
				holder.tvFollowCancelBtn = (TextView) convertView.findViewById(R.id.follow_cancel);
				holder.tvCommentsBtn = (TextView) convertView.findViewById(R.id.comments_num);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_nick_name);
				holder.tvAnswerNum = (TextView) convertView.findViewById(R.id.answer_num);
				holder.tvQuestion = (TextView) convertView.findViewById(R.id.tv_qustion);
				holder.llPlayRecord = (LinearLayout) convertView.findViewById(R.id.ll_play_record);
				holder.llPhotos = (LinearLayout) convertView.findViewById(R.id.ll_photos);
				holder.ivPhoto1 = (ImageView) convertView.findViewById(R.id.iv_photo1);
				holder.ivPhoto2 = (ImageView) convertView.findViewById(R.id.iv_photo2);
				holder.ivPhoto3 = (ImageView) convertView.findViewById(R.id.iv_photo3);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.ivPlaying = (ImageView) convertView.findViewById(R.id.iv_playing);
				holder.tvPlayDesc = (TextView) convertView.findViewById(R.id.tv_play_desc);
				holder.ivDevider = (ImageView) convertView.findViewById(R.id.iv_devider);
				holder.ivAnswerNew = (ImageView) convertView.findViewById(R.id.answer_new);
				holder.index = position;
				convertView.setTag(holder);
			}

			if (position == 0) {

				// The listener is set on every bind, replacing the answer-row listener a recycled
				// view may carry; returning false reports the long press as not consumed.
				convertView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// This local array named items hides the answer list field inside the
						// listener, which reads only qItem.
						CharSequence[] items = new CharSequence[1];
						items[0] = "复制问题";

						AlertDialogUtil.showAlertDialog(context, "注意", items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
									cm.setText(qItem.getContent());
									Toast.makeText(context, "成功复制", Toast.LENGTH_LONG).show();
									break;

								}

							}
						});
						return false;
					}
				});

				// Only the follow button shows on the question row; comments is GONE while flower
				// and egg are INVISIBLE and keep their space.
				holder.tvFollowNumBtn.setVisibility(View.VISIBLE);
				holder.tvFollowCancelBtn.setVisibility(View.INVISIBLE);
				holder.tvAnswerFlowerBtn.setVisibility(View.INVISIBLE);
				holder.tvAnswerEggBtn.setVisibility(View.INVISIBLE);
				holder.tvCommentsBtn.setVisibility(View.GONE);

				holder.tvAnswerNum.setVisibility(View.VISIBLE);
				holder.tvName.setText(qItem.getNickname());
				holder.llItemBody.setBackgroundResource(R.drawable.bg_txt_selector);
				holder.tvAnswerNum.setText(qItem.getAnswer_count() + context.getString(R.string.answer));

				// New layout params are made on each bind because the answer branch places tvTime
				// differently and a recycled view keeps whichever params it had; here the time
				// sits right of the answer count, aligned to its top.
				RelativeLayout.LayoutParams time_rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				time_rp.addRule(RelativeLayout.ALIGN_TOP, holder.tvAnswerNum.getId());
				time_rp.addRule(RelativeLayout.RIGHT_OF, holder.tvAnswerNum.getId());
				holder.tvTime.setLayoutParams(time_rp);
				holder.tvTime.setTextColor(context.getResources().getColorStateList(R.color.huifu));
				holder.tvTime.setText(DateTimeUtils.getReadableTime(qItem.getCreate_time()));

				Spanned span = faceUtils.getContentHasFace(qItem.getContent());
				// LinkMovementMethod lets links inside the face-converted text respond to taps.
				holder.tvQuestion.setMovementMethod(LinkMovementMethod.getInstance());
				if (!(span == null || span.length() == 0)) {// 不为空,有文本内容
					holder.tvQuestion.setVisibility(View.VISIBLE);
					holder.tvQuestion.setText(span);// 显示提问文本
				} else {
					// 问题无文本内容
					holder.tvQuestion.setVisibility(View.GONE);
				}

				// The reset left llPhotos visible and the three photo views gone, so only views
				// given an image here become visible.
				if (qItem.getImage().length == 0) {
					holder.llPhotos.setVisibility(View.GONE);
				} else {

					final String[] imageUrls = qItem.getImage();
					final int length = qItem.getImage().length;
					// Image i goes into the i-th of three views; j is a final copy per iteration,
					// so tapping the second photo opens the pager at index 1.
					final ImageView[] ivs = { holder.ivPhoto1, holder.ivPhoto2, holder.ivPhoto3 };

					for (int i = 0; i < length; i++) {

						final int j = i;
						ivs[i].setVisibility(View.VISIBLE);
						imageLoader.displayImage(imageUrls[i], ivs[i], Utils.initOptions());
						ivs[i].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startImagePagerActivity(j, imageUrls);
							}
						});
					}
				}

				final String uid = qItem.getUid();
				final String nickname = qItem.getNickname();
				final String urlString = qItem.getAvatar();
				imageLoader.displayImage(urlString, holder.ivAvatar, Utils.initOptions());
				holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, UserInfoActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("nickname", nickname);
						intent.putExtra("avatar", urlString);
						context.startActivity(intent);
					}
				});
				// The question's clip counts as absent only when record is empty; answers below
				// also treat the text "null" as absent.
				if (qItem.getRecord().equals("")) {
					holder.llPlayRecord.setVisibility(View.GONE);
				} else {
					// tempHolder is a final copy so the listener can hand this row's holder to
					// playRecord.
					final ViewHolder tempHolder = holder;
					holder.llPlayRecord.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playRecord(tag, tempHolder);// 播放更组音频

						}
					});
				}
				// The divider under the question hides when there are no answers to separate it
				// from.
				if (items == null || items.size() == 0) {
					holder.ivDevider.setVisibility(View.GONE);
				}


				FollowQuestion.action(context, this, qItem, holder.tvFollowNumBtn);

				CancelFollowQuestion.action(context, this, qItem, holder.tvFollowCancelBtn);

			} else {

				// The options array is not named items, so items inside this listener is the
				// answer list field and position - 1 picks this row's answer.
				convertView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						CharSequence[] options = new CharSequence[1];
						options[0] = "复制回答";

						AlertDialogUtil.showAlertDialog(context, "注意", options, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
									cm.setText(items.get(position - 1).getContent());
									Toast.makeText(context, "成功复制", Toast.LENGTH_LONG).show();
									break;

								}

							}
						});
						return false;
					}
				});

				// Answer rows swap the follow buttons for flower, egg and comments buttons, each
				// tied to the answer at position - 1.
				holder.tvFollowNumBtn.setVisibility(View.INVISIBLE);
				holder.tvFollowCancelBtn.setVisibility(View.INVISIBLE);
				holder.tvAnswerFlowerBtn.setVisibility(View.VISIBLE);
				holder.tvAnswerFlowerBtn.setText(items.get(position - 1).getFlower_count()); //set flower count
				AddFlower.action(context, this, items.get(position-1), holder.tvAnswerFlowerBtn);
				
				holder.tvAnswerEggBtn.setVisibility(View.VISIBLE);
				holder.tvAnswerEggBtn.setText(items.get(position - 1).getEgg_count());
				AddEgg.action(context, this, items.get(position-1), holder.tvAnswerEggBtn);

				holder.tvCommentsBtn.setVisibility(View.VISIBLE);
				holder.tvCommentsBtn.setText(items.get(position - 1).getComment_count() + context.getString(R.string.commit));
				// Opens the comments screen for this answer with the question's id, subject and
				// course, and a title made by turning the navigation view's tag into text, which
				// gives "null" when the tag is null.
				holder.tvCommentsBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, CommentsActivity.class);
						intent.putExtra("answer_id", items.get(position - 1).getId());
						intent.putExtra("question_id", qItem.getId());
						intent.putExtra("subject_id", qItem.getSubject_id());
						intent.putExtra("course_id", qItem.getCourse_id());
						intent.putExtra("title", "" + ((CircleQuestionDtailActivity) context).navigationView.getTag());
						context.startActivity(intent);
					}
				});

				holder.tvAnswerNum.setVisibility(View.INVISIBLE);
				holder.tvAnswerNum.setText("");
				// Here tvTime sits below the nickname and right of the avatar, with a left margin
				// of 9, which setMargins takes in pixels.
				RelativeLayout.LayoutParams time_rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				time_rp.addRule(RelativeLayout.BELOW, holder.tvName.getId());
				time_rp.addRule(RelativeLayout.RIGHT_OF, holder.ivAvatar.getId());
				time_rp.setMargins(9, 0, 0, 0);
				holder.tvTime.setLayoutParams(time_rp);

				holder.tvName.setTextColor(context.getResources().getColorStateList(R.color.fenhong_nick_name));
				holder.tvName.setText(items.get(position - 1).getNickname());
				holder.rlItemHeader.setBackgroundResource(R.drawable.answer);
				holder.llItemBody.setBackgroundResource(R.drawable.bg_answer_txt_selector);

				Spanned span = faceUtils.getContentHasFace(items.get(position - 1).getContent());

				// Status "1" shows the answer in the fenhong colour and "0" in huifu; with any
				// other status neither branch runs and the answer text is not set.
				if (!(span == null || span.length() == 0)) {// 不为空,有文本内容
					if (items.get(position - 1).getStatus().equals("1")) {
						holder.tvQuestion.setVisibility(View.VISIBLE);
						holder.tvQuestion.setText(span);
						holder.tvQuestion.setTextColor(context.getResources().getColorStateList(R.color.fenhong));
					} else if (items.get(position - 1).getStatus().equals("0")) {
						holder.tvQuestion.setVisibility(View.VISIBLE);
						holder.tvQuestion.setTextColor(context.getResources().getColorStateList(R.color.huifu));
						holder.tvQuestion.setText(span);// 显示提问文本
					}
				} else {
					// 回答无文本内容
					holder.tvQuestion.setVisibility(View.GONE);
				}

				// Answer rows never show the divider.
				holder.ivDevider.setVisibility(View.GONE);

				// Photos follow the same rules as the question's photos above.
				if (items.get(position - 1).getImage().length == 0) {
					holder.llPhotos.setVisibility(View.GONE);
				} else {
					final String[] imageUrls = items.get(position - 1).getImage();
					final int length = items.get(position - 1).getImage().length;
					final ImageView[] ivs = { holder.ivPhoto1, holder.ivPhoto2, holder.ivPhoto3 };

					for (int i = 0; i < length; i++) {
						final int j = i;
						ivs[i].setVisibility(View.VISIBLE);
						imageLoader.displayImage(imageUrls[i], ivs[i], Utils.initOptions());
						ivs[i].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startImagePagerActivity(j, imageUrls);
							}
						});
					}
				}

				// Answer times use fenhong_time, while the question's time uses huifu.
				holder.tvTime.setTextColor(context.getResources().getColorStateList(R.color.fenhong_time));

				holder.tvTime.setText(DateTimeUtils.getReadableTime(items.get(position - 1).getCreate_time()));
				// These are final copies so the avatar listener opens UserInfoActivity with this
				// answerer's uid, nickname and avatar URL.
				final String uid = items.get(position - 1).getUid();
				final String nickname = items.get(position - 1).getNickname();
				final String urlString = items.get(position - 1).getAvatar();

				holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, UserInfoActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("nickname", nickname);
						intent.putExtra("avatar", urlString);
						context.startActivity(intent);
					}
				});
				imageLoader.displayImage(items.get(position - 1).getAvatar(), holder.ivAvatar, Utils.initOptions());
				// An answer's clip counts as absent when its record is empty or the literal text
				// "null".
				if (items.get(position - 1).getRecord().equals("null") || items.get(position - 1).getRecord().equals("")) {
					holder.llPlayRecord.setVisibility(View.GONE);
				} else {
					// Answer rows with a clip switch to btn_play1_selector and the red icon; the
					// reset puts btn_play_selector back when the view is reused.
					holder.llPlayRecord.setBackgroundResource(R.drawable.btn_play1_selector);
					holder.ivPlaying.setImageResource(R.drawable.ico_sound_r);
					holder.tvPlayDesc.setTextColor(context.getResources().getColor(R.color.fenhong_play));
					final ViewHolder tempHolder = holder;
					holder.llPlayRecord.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playRecord(tag, tempHolder);// 播放回答的音频
						}
					});
				}

			}
		}

		return convertView;
	}

	/**
	 * Views of one row layout, looked up once when the row is inflated; index is the list position
	 * the holder was last bound to, which playback compares with currentID.
	 */
	public class ViewHolder {
		int index;
		RelativeLayout rlItemHeader;
		LinearLayout llItemBody;
		TextView tvName;
		TextView tvAnswerFlowerBtn;
		TextView tvAnswerEggBtn;
		TextView tvFollowNumBtn;
		TextView tvFollowCancelBtn;
		TextView tvCommentsBtn;
		TextView tvTime;
		TextView tvQuestion;
		LinearLayout llPlayRecord;
		ImageView ivPhoto1;
		ImageView ivPhoto2;
		ImageView ivPhoto3;

		ImageView ivPlaying;
		TextView tvPlayDesc;
		TextView tvAnswerNum;
		LinearLayout llPhotos;
		ImageView ivAvatar;
		ImageView ivDevider;
		ImageView ivAnswerNew;
	}

	/**
	 * The extra keys must match the ones ImagePagerActivity reads. position selects which of imageUrls
	 * opens first.
	 */
	private void startImagePagerActivity(final int position, final String[] imageUrls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
		context.startActivity(intent);
	}

	/*
	 * audioRecorder functions
	 */
	public void playRecord(int tag, ViewHolder holder) {
		// Only idle or waiting states land here, since isPlaying stays false during a download; a
		// tap while a download is pending therefore sends a fresh request for the row just tapped,
		// even if it is the same row.
		if (!isPlaying) {
			// A row still waiting for its download gets its static icon back.
			if (currentHolder != null) {
				currentHolder.ivPlaying.clearAnimation();
				showStaticIcon(currentHolder);
			}
			currentID = tag;
			if (currentID == 0) {
				holder.ivPlaying.setImageResource(R.drawable.loading);
			} else {
				holder.ivPlaying.setImageResource(R.drawable.loading_r);
			}

			if (play_loading_anim != null) {
				holder.ivPlaying.startAnimation(play_loading_anim);
			}
			oldHolder = currentHolder;
			currentHolder = holder;
			// Tapping the answer at row 2, for example, sets currentID to 2 and requests the
			// record of items.get(1). The question sends its id as a String, while an answer sends
			// its id parsed to an int, which throws NumberFormatException if the id is not
			// numeric.
			Bundle data = new Bundle();
			if (currentID == 0) {
				data.putString("recordURL", qItem.getRecord());
				data.putString("questionID", qItem.getId().trim());
			} else {
				data.putString("recordURL", items.get(currentID - 1).getRecord());
				data.putInt("questionID", Integer.parseInt(items.get(currentID - 1).getId().trim()));
			}
			data.putInt("position", currentID);// 加载完是否是我想要加载的，防止列表滑动后播放虚位
			startDownload(data);

		} else {// 另一个在播放，或者一个在下载

			// Tapping the row that is already playing stops it. Tapping another row stops the
			// playing row, resets its icon and requests that row's audio.
			if (currentID == tag) {// 是自己

				// The same row was tapped while playing: its static icon returns and playback of
				// the current file stops; animationDrawable is non-null here because isPlaying is
				// set only after handler assigns it.
				currentID = tag;
				if (currentID == 0) {
					holder.ivPlaying.setImageResource(R.drawable.ico_sound);
					holder.tvPlayDesc.setTextColor(context.getResources().getColor(R.color.user_center));
				} else {
					holder.ivPlaying.setImageResource(R.drawable.ico_sound_r);
					holder.tvPlayDesc.setTextColor(context.getResources().getColor(R.color.fenhong_play));
				}
				oldHolder = currentHolder;
				currentHolder = holder;
				animationDrawable.stop();
				audioRecorder.stopPlaying(StorageUtils.getCacheDir(context) + "zuoye/record/" + recordFileName, true);
				isPlaying = false;
			} else {// 不是自己
				// Another row was tapped: the playing row gets its static icon and is stopped
				// first, then the new row is requested the same way as in the idle branch.
				showStaticIcon(currentHolder);
				audioRecorder.stopPlaying(StorageUtils.getCacheDir(context) + "zuoye/record/" + recordFileName, true);
				isPlaying = false;
				currentID = tag;
				if (currentID == 0) {
					holder.ivPlaying.setImageResource(R.drawable.loading);
				} else {
					holder.ivPlaying.setImageResource(R.drawable.loading_r);
				}

				if (play_loading_anim != null) {
					holder.ivPlaying.startAnimation(play_loading_anim);
				}
				oldHolder = currentHolder;
				currentHolder = holder;
				animationDrawable.stop();

				Bundle data = new Bundle();
				if (currentID == 0) {
					data.putString("recordURL", qItem.getRecord());
					data.putString("questionID", qItem.getId().trim());
				} else {
					data.putString("recordURL", items.get(currentID - 1).getRecord());
					data.putInt("questionID", Integer.parseInt(items.get(currentID - 1).getId().trim()));
				}
				data.putInt("position", currentID);// 加载完是否是我想要加载的，防止列表滑动后播放虚位
				startDownload(data);
			}
		}
	}

	// The static sound icon of a row: ico_sound for the question (row 0), ico_sound_r for an answer.
	private static void showStaticIcon(ViewHolder holder) {
		// index is the position this holder was last bound to, so a recycled holder gets the icon
		// of the row it now shows.
		holder.ivPlaying.setImageResource(holder.index == 0 ? R.drawable.ico_sound : R.drawable.ico_sound_r);
	}

	/**
	 * Merges the row's bundle into a service intent and adds a Messenger wrapping handler, through
	 * which the downloader sends its replies; the extra key must match the one the service reads.
	 */
	public void startDownload(Bundle data) {
		Intent intent = new Intent(context, GXAudioDownloader.class);

		intent.putExtras(data);
		intent.putExtra("com.landedor.xue.component.GXAudioDownloader.EXTRA_MESSENGER", new Messenger(handler));
		context.startService(intent);
	}

	/*
	 * audioRecorder delegate
	 */
	@Override
	public void didStartUploadRawAudioFileToRemote() {

	}

	@Override
	public void didCompleteAudioPlay() {
		// The null check covers the case where nothing has played yet. AnimationDrawable.stop
		// leaves the icon on its current frame, and the static icon returns on the next tap or
		// rebind.
		if (animationDrawable != null) {// 播放结束
			animationDrawable.stop();
		}
		isPlaying = false;

	}

	/**
	 * Upload callbacks required by GXAudioRecorderInterface; this adapter only plays clips, so
	 * they do nothing.
	 */
	@Override
	public void didFailureUploadRawAudioFileToRemote(File audioFile, String audioFileName) {
	}

	@Override
	public void didSuccessUploadRawAudioFileToRemote(File audioFile, String audioFileName) {
	}
}
