/*
 * Feeds a list with one answer at row 0, its comments below it, and a load-more footer as the last
 * row, and plays each row's voice record. A record click goes through playRecord, which asks the
 * GXAudioDownloader service for the file and passes it a Messenger wrapping handler. handler
 * starts playback through the GXAudioRecorder once the file is on disk. currentID, currentHolder,
 * isPlaying and animationDrawable are shared by getView, playRecord, handler and
 * didCompleteAudioPlay, and together track which row is loading or playing. setItems must run
 * before the list asks for rows, since getView and getItem read items and aItem.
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
import com.landedor.xue.activity.CommentsActivity;
import com.landedor.xue.activity.ImagePagerActivity;
import com.landedor.xue.component.AddEgg;
import com.landedor.xue.component.AddFlower;
import com.landedor.xue.component.GXAudioDownloader;
import com.landedor.xue.component.GXAudioRecorder;
import com.landedor.xue.component.GXAudioRecorderInterface;
import com.landedor.xue.model.CircleAnswerItem;
import com.landedor.xue.model.Comment;
import com.landedor.xue.utils.AlertDialogUtil;
import com.landedor.xue.utils.DateTimeUtils;
import com.landedor.xue.utils.FaceUtils;
import com.landedor.xue.utils.StorageUtils;
import com.landedor.xue.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Implements the recorder interface so it can act as the recorder's delegate; only the
 * playback-complete callback does any work.
 */
public class CommentAdapter extends BaseAdapter implements GXAudioRecorderInterface {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the most recently constructed adapter, because every constructor call overwrites it.
     */
    public static CommentAdapter list_adapter;
    private ImageLoader imageLoader;
    private CircleAnswerItem aItem;
    private FaceUtils faceUtils;
    private List<Comment> items;
    /**
     * Row count cached by getCount and returned when the current data gives no new count; it
     * starts at 0, so an adapter with no data shows no rows.
     */
    private int counter = 0;
    /**
     * Position of the row whose record was last requested, or -1 before any; handler plays a
     * finished download only if its position still equals this.
     */
    private int currentID = -1;
    /**
     * Last path segment of the record URL from the latest handler message; playing and stopping
     * both use this name under the cache dir's zuoye/record/ folder.
     */
    private String recordFileName;

    /**
     * Holder of the row that currentID refers to; handler and getView change its icon, so
     * playRecord sets it before starting a download.
     */
    private ViewHolder currentHolder;
    /**
     * Holder that was current before the latest playRecord call.
     */
    private ViewHolder oldHolder;
    public GXAudioRecorder audioRecorder;
    /**
     * Spinning animation shown on the play icon while a record is being fetched; handler clears it
     * when any reply arrives.
     */
    public Animation play_loading_anim;
    /**
     * Frame animation of the play icon that is running; it is stopped on pause, when switching
     * rows, and when playback completes.
     */
    private AnimationDrawable animationDrawable;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so
     * download replies arrive on that thread and can touch views. Each message carries recordURL,
     * status and position.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // Example: a record URL a/b/c.amr gives recordFileName c.amr.
            String[] recordURLPaths = data.getString("recordURL").split("/");
            recordFileName = recordURLPaths[recordURLPaths.length - 1];
            // The loading spin stops for every status; after a failure the icon keeps its loading
            // image.
            currentHolder.ivPlaying.clearAnimation();
            switch (data.getInt("status")) {
                case -1:
                    Log.e("zuoye", "downloadFail");
                    Toast.makeText(context, context.getString(R.string.record_download_fail),Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Log.e("zuoye", "downloadSucess");
                    // A reply for a row the user has since left is dropped, so only the latest
                    // click plays. Row 0, the answer, gets a different animation drawable from the
                    // comment rows.
                    if (data.getInt("position") == currentID) {
                        // 已经下载好，直接开始播放
                        if(currentID==0){
                            currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound_animation);
                        }else {
                            currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound_animation_red);
                        }
                        animationDrawable = (AnimationDrawable) currentHolder.ivPlaying.getDrawable();
                        animationDrawable.start();
                        audioRecorder.startPlaying(StorageUtils.getCacheDir(context)+"zuoye/record/"+ recordFileName, true, null);
                        isPlaying = true;
                    }
                    break;
                // Status 1 means the file was already cached; it plays exactly as a fresh download
                // does.
                case 1:
                    Log.e("zuoye", "dowanloadFileIsExists");
                    if (data.getInt("position") == currentID) {
                        if(currentID==0){
                            currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound_animation);
                        }else {
                            currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound_animation_red);
                        }
                        animationDrawable = (AnimationDrawable) currentHolder.ivPlaying.getDrawable();
                        animationDrawable.start();
                        audioRecorder.startPlaying(StorageUtils.getCacheDir(context)+"zuoye/record/"+ recordFileName, true, null);
                        isPlaying = true;
                    }
                    break;
            }
        }
    };

    /**
     * True from when handler starts playback until a pause or didCompleteAudioPlay; playRecord and
     * getView branch on it.
     */
    private boolean isPlaying = false;

    /**
     * Also re-initialises the global ImageLoader with this context's config and makes this adapter
     * the delegate of the recorder from getInstance, so completion callbacks reach the newest
     * adapter.
     */
    public CommentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(Utils.initConfig(context));
        faceUtils = new FaceUtils();
        faceUtils.context = context;
        audioRecorder = GXAudioRecorder.getInstance();
        audioRecorder.delegate = this;
        play_loading_anim = AnimationUtils.loadAnimation(context, R.anim.play_loading);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the loading spin at a constant speed.
        play_loading_anim.setInterpolator(lin);
        list_adapter = this;
    }

    /**
     * Only stores the references; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setItems(List<Comment> items, CircleAnswerItem aItem) {
        this.items = items;
        this.aItem = aItem;
    }

    /**
     * Rows are the answer, each comment and the footer, so three comments give 3 + 2 = 5 rows: 0
     * is the answer, 1 to 3 are comments, 4 is the footer. With an answer and no comments it
     * returns 2 without updating counter; with neither it returns the cached counter.
     */
    @Override
    public int getCount() {
        if (items == null || items.size() == 0) {
            if (aItem == null) {
                return counter;
            }
        }
        if (items.size() == 0 && aItem != null) {
            return items.size() + 2;
        } else if (items.size() > 0 && aItem != null) {
            counter = items.size() + 2;
            return counter;
        }
        return counter;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 is the answer, and the footer row has no item.
        return position == 0 ? aItem : position <= items.size() ? items.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    /**
     * Positions map as in getCount: items.size() + 1 is the footer, 0 is the answer, and anything
     * in between is the comment at position - 1.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (position == items.size() + 1) {
            // The footer is inflated fresh and carries no tag. A recycled footer view therefore
            // fails the tag check below, and a new comment view is inflated in its place.
            convertView = inflater.inflate(R.layout.list_load_bottom, null);
            // 是否显示加载更多条
            if (((CommentsActivity) context).getIsMore()) {
                ((LinearLayout) convertView.findViewById(R.id.list_item_bottom_ll_loadmore)).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) convertView.findViewById(R.id.list_item_bottom_ll_loadmore)).setVisibility(View.INVISIBLE);
            }
        } else {
            // A recycled view may come from a comment row, which hides the counts, divider and
            // photos and swaps the background. Those are restored here before rebinding, and the
            // time is blanked until it is set again.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
                holder.ivDevider.setVisibility(View.VISIBLE);
                holder.llPlayRecord.setVisibility(View.VISIBLE);
                holder.llPhotos.setVisibility(View.VISIBLE);
                holder.llBody.setBackgroundResource(R.drawable.bg_txt_bent1);
                holder.tvAnswerEgg.setVisibility(View.VISIBLE);
                holder.tvAnswerFlower.setVisibility(View.VISIBLE);
                holder.tvCommentNum.setVisibility(View.VISIBLE);
                holder.tvTime.setText("");
                holder.index = position;
                // 如果是正在播放的录音
                if (isPlaying) {
                    if (currentID == currentHolder.index) {
                        currentHolder.ivPlaying.setImageResource(R.drawable.ico_sound_animation_red);
                        animationDrawable = (AnimationDrawable) currentHolder.ivPlaying.getDrawable();
                        animationDrawable.start();
                    }
                }
            } else {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.comment_item, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_nick_name);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvCommentNum = (TextView) convertView.findViewById(R.id.tv_comment_num);
                holder.tvAnswerFlower = (TextView) convertView.findViewById(R.id.answer_flower_num);
                holder.tvAnswerEgg = (TextView) convertView.findViewById(R.id.answer_egg_num);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.ivPhoto1 = (ImageView) convertView.findViewById(R.id.iv_photo1);
                holder.ivPhoto2 = (ImageView) convertView.findViewById(R.id.iv_photo2);
                holder.ivPhoto3 = (ImageView) convertView.findViewById(R.id.iv_photo3);
                holder.llPhotos = (LinearLayout) convertView.findViewById(R.id.ll_photos);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                holder.llBody = (LinearLayout) convertView.findViewById(R.id.ll_body);
                holder.llBody.setClickable(false);
                holder.llPlayRecord = (LinearLayout) convertView.findViewById(R.id.ll_play_record);
                holder.ivDevider = (ImageView) convertView.findViewById(R.id.iv_devider);
                holder.ivPlaying = (ImageView) convertView.findViewById(R.id.iv_playing);
                holder.tvPlayDesc = (TextView) convertView.findViewById(R.id.tv_play_desc);
                holder.index = position;
                // The holder is stored as the view's tag so the reuse branch above can pick it up.
                convertView.setTag(holder);
            }
            if (position == 0) {
                // A long click offers to copy the answer text to the clipboard; returning false
                // leaves the event unconsumed.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String options[] = {"复制回答"};
                        AlertDialogUtil.showAlertDialog(context, "注意", options, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    ClipboardManager clipboard = (ClipboardManager) context
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(aItem.getContent());
                                    Toast.makeText(context, "成功复制", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        return false;
                    }
                });
                holder.tvName.setText(aItem.getNickname());
                holder.tvTime.setText(DateTimeUtils.getReadableTime(aItem.getCreate_time()));
                // comment_count must be a numeric string or parseInt throws. Counts above 99 show
                // as 99+, so 150 reads 99+ while 42 reads 42 followed by the commit label.
                if (Integer.parseInt(aItem.getComment_count()) > 99) {
                    holder.tvCommentNum.setText("99+" + context.getString(R.string.commit));
                } else {
                    holder.tvCommentNum.setText(aItem.getComment_count() + context.getString(R.string.commit));
                }
                System.out.println("aitem=====" + aItem.getComment_count());
                holder.tvAnswerFlower.setText(aItem.getFlower_count());
                AddFlower.action(context, this, aItem, holder.tvAnswerFlower);
                holder.tvAnswerEgg.setText(aItem.getEgg_count());
                AddEgg.action(context, this, aItem, holder.tvAnswerEgg);
                final Spanned spanned = faceUtils.getContentHasFace(aItem.getContent());
                if (spanned != null && spanned.length() != 0) {
                    holder.tvContent.setVisibility(View.VISIBLE);
                    holder.tvContent.setText(spanned);
                } else {
                    holder.tvContent.setVisibility(View.GONE);
                }
                // The divider under the answer shows only when comments follow it.
                if (items == null || items.size() == 0) {
                    holder.ivDevider.setVisibility(View.GONE);
                }

                // getImage may hold at most three URLs, one per photo view. Each view opens the
                // pager at its own index, held in the final j because the anonymous listener can
                // only capture final locals.
                if (aItem.getImage().length == 0) {
                    holder.llPhotos.setVisibility(View.GONE);
                } else {
                    final String imageUrls[] = aItem.getImage();
                    int length = aItem.getImage().length;
                    ImageView imageViews[] = {holder.ivPhoto1, holder.ivPhoto2, holder.ivPhoto3};
                    for (int i = 0; i < length; i++) {
                        final int j = i;
                        imageViews[i].setVisibility(View.VISIBLE);
                        imageLoader.displayImage(imageUrls[i], imageViews[i], Utils.initOptions());
                        imageViews[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startImagePagerActivity(j, imageUrls);
                            }
                        });
                    }
                }
                imageLoader.displayImage(aItem.getAvatar(), holder.ivAvatar, Utils.initOptions());
                // A record equal to the string "null", or empty, means there is none, and the play
                // bar is hidden.
                if (aItem.getRecord().equals("null") || aItem.getRecord().equals("")) {
                    holder.llPlayRecord.setVisibility(View.GONE);
                } else {
                    // holder is copied to a final local so the listener can capture it; a click
                    // passes this row's position and holder to playRecord.
                    final ViewHolder holder1 = holder;
                    holder.llPlayRecord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playRecord(position, holder1);
                        }
                    });
                }
            } else {
                // Comment rows copy the comment at position - 1 on a long click.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String options[] = {"复制讨论"};
                        AlertDialogUtil.showAlertDialog(context, "注意", options, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    ClipboardManager clipboard = (ClipboardManager) context
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(items.get(position - 1).getContent());
                                    Toast.makeText(context, "成功复制", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        return false;
                    }
                });
                holder.tvName.setText(items.get(position - 1).getNickname());
                holder.tvTime.setText(DateTimeUtils.getReadableTime(items.get(position - 1).getCreate_time()));
                // Comment rows hide the answer-only parts; the reuse branch restores them when the
                // view is rebound as the answer.
                holder.tvCommentNum.setVisibility(View.GONE);
                holder.tvAnswerEgg.setVisibility(View.GONE);
                holder.tvAnswerFlower.setVisibility(View.GONE);
                holder.ivDevider.setVisibility(View.GONE);
                holder.llPhotos.setVisibility(View.GONE);
                holder.llBody.setBackgroundResource(R.drawable.bg_txt_bent2);
                final Spanned spanned = faceUtils.getContentHasFace(items.get(position - 1).getContent());
                if (spanned != null && spanned.length() != 0) {
                    holder.tvContent.setVisibility(View.VISIBLE);
                    holder.tvContent.setText(spanned);
                } else {
                    holder.tvContent.setVisibility(View.GONE);
                }
                imageLoader.displayImage(items.get(position - 1).getAvatar(), holder.ivAvatar, Utils.initOptions());
                if (items.get(position - 1).getRecord().equals("") || items.get(position - 1).getRecord().equals("null")) {
                    holder.llPlayRecord.setVisibility(View.GONE);
                } else {
                    final ViewHolder holder1 = holder;
                    holder.llPlayRecord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playRecord(position, holder1);
                        }
                    });
                }
            }
        }
        return convertView;
    }

    /**
     * Toggles playback for row id using holder's views. If nothing is playing, it shows the
     * spinner and requests the record. If the same row is playing, it stops it and shows the
     * static icon. If another row is playing, it stops the old animation and requests the new
     * record; isPlaying stays true until handler or didCompleteAudioPlay changes it. Row 0 reads
     * aItem, and other rows read items.get(id - 1).
     */
    public void playRecord(int id, ViewHolder holder) {
        if (!isPlaying) {
            // 如果当前没有播放，则立即播放
            currentID = id;
            holder.ivPlaying.setImageResource(R.drawable.loading_r);
            if (play_loading_anim != null) {
                holder.ivPlaying.startAnimation(play_loading_anim);
            }
            // currentHolder must point at this row before the download starts, because handler
            // updates currentHolder's icon.
            oldHolder = currentHolder;
            currentHolder = holder;

            Bundle bundle = new Bundle();
            if (id == 0) {
                bundle.putString("recordURL", aItem.getRecord());
                bundle.putString("questionID", aItem.getId().trim());
            } else {
                bundle.putString("recordURL", items.get(id - 1).getRecord());
                // Comment ids must be numeric strings and are sent as an int, while the answer id
                // is sent as a trimmed string.
                bundle.putInt("questionID", Integer.parseInt(items.get(id - 1).getId().trim()));
            }
            bundle.putInt("position", id);

            startDownload(bundle);

        } else {
            if (currentID == id) {
                // 暂停播放
                currentID = id;
                holder.ivPlaying.setImageResource(R.drawable.ico_sound_r);
                holder.tvPlayDesc.setTextColor(context.getResources().getColor(R.color.fenhong_play));
                oldHolder = currentHolder;
                currentHolder = holder;
                // isPlaying becomes true only after handler has assigned animationDrawable, so it
                // is non-null here.
                animationDrawable.stop();
                audioRecorder.stopPlaying(StorageUtils.getCacheDir(context) + "zuoye/record/" + recordFileName, true);
                isPlaying = false;
                return;
            } else {
                // 暂停当前，然后播放
                currentID = id;
                holder.ivPlaying.setImageResource(R.drawable.loading_r);
                if (play_loading_anim != null) {
                    holder.ivPlaying.startAnimation(play_loading_anim);
                }
                oldHolder = currentHolder;
                currentHolder = holder;

                animationDrawable.stop();
                Bundle bundle = new Bundle();
                if (id == 0) {
                    bundle.putString("recordURL", aItem.getRecord());
                    bundle.putString("questionID", aItem.getId().trim());
                } else {
                    bundle.putString("recordURL", items.get(id - 1).getRecord());
                    bundle.putInt("questionID", Integer.parseInt(items.get(id - 1).getId().trim()));
                }

                bundle.putInt("position", id);

                startDownload(bundle);
            }
        }
    }

    /**
     * Views of one comment_item row, plus index, the position the row was last bound to, which
     * getView compares with currentID.
     */
    public class ViewHolder {
        TextView tvName;
        TextView tvTime;
        TextView tvCommentNum;
        TextView tvAnswerFlower;
        TextView tvAnswerEgg;
        ImageView ivAvatar;
        ImageView ivPhoto1;
        ImageView ivPhoto2;
        ImageView ivPhoto3;
        LinearLayout llPhotos;
        TextView tvContent;
        LinearLayout llBody;
        LinearLayout llPlayRecord;
        ImageView ivDevider;
        ImageView ivPlaying;
        TextView tvPlayDesc;
        int index;

        RelativeLayout rlItemHeader;
        TextView tvFollowNumBtn;
        TextView tvFollowCancelBtn;
        TextView tvCommentsBtn;
        ImageView ivAnswerNew;
    }

    /**
     * Wraps handler in a Messenger and passes it to the GXAudioDownloader service along with the
     * bundle; handler reads recordURL, status and position from the messages it receives.
     */
    public void startDownload(Bundle bundle) {
        Intent intent = new Intent(context, GXAudioDownloader.class);
        intent.putExtras(bundle);
        intent.putExtra("com.landedor.xue.component.GXAudioDownloader.EXTRA_MESSENGER", new Messenger(handler));
        context.startService(intent);
    }

    /**
     * Opens the image pager on all of the answer's URLs, starting at the tapped image's index.
     */
    private void startImagePagerActivity(int position, String[] imageUrls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
        context.startActivity(intent);
    }


    /**
     * The recorder's upload callbacks need no action in this adapter.
     */
    @Override
    public void didStartUploadRawAudioFileToRemote() {
    }

    @Override
    public void didSuccessUploadRawAudioFileToRemote(File audioFile, String remoteFileURL) {
    }

    @Override
    public void didFailureUploadRawAudioFileToRemote(File audioFile, String errorMessage) {
    }

    /**
     * Called when the recorder finishes playing. It stops the icon animation and clears isPlaying
     * so the next click starts a new playback; the null check covers a completion before any
     * animation has started.
     */
    @Override
    public void didCompleteAudioPlay() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        isPlaying = false;
    }
}
