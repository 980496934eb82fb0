/*
 * An Android screen where the user writes a new question, an answer or a comment, picked by the
 * "enter_from" intent extra; the entry can hold text, up to three photos from the camera or the
 * album, and one audio record. onCreate finds the views and creates the PublishNewQuestion
 * component, which handles display, upload and submission. onResume then rebuilds the navigation
 * bar, which reads the intent extras into fields before any send. Photos and records come back
 * through onActivityResult by request code, and the handler takes upload progress and the uploaded
 * photo's remote src. The send button collects everything through setInputNotEmptyValue and calls
 * one of three submit methods on the component.
 */
package com.landedor.xue.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.landedor.xue.R;
import com.landedor.xue.component.Camera;
import com.landedor.xue.component.GXAudioRecorderInterface;
import com.landedor.xue.component.PublishNewQuestion;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.utils.AppUtils;
import com.landedor.xue.utils.FileUtils;
import com.landedor.xue.utils.ImageUtils;
import com.landedor.xue.view.UINavigationView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class PubishNewQuestionActivity extends AuthActivity implements GXAudioRecorderInterface {
    public Context context;

	/**
	 * Photos added so far. Both photo buttons refuse at 3, and onActivityResult uses the current
	 * value as the upload slot index.
	 */
	public int addedPhotoCount = 0;
    /**
     * Records added so far; the record button refuses once this reaches 1.
     */
    public int addedRecordCount = 0;
    /**
     * Text of the entry, refreshed by setInputNotEmptyValue just before send or close reads it.
     */
    String content_str = "";
    /**
     * True when the text, the photo srcs or the record srcs are non-empty; recomputed by
     * setInputNotEmptyValue before each use.
     */
    public boolean input_not_empty;

    public EditText content;

    public LinearLayout add_content_btn;
    public LinearLayout add_photo_btn;
    public LinearLayout take_photo_btn;
    public LinearLayout add_record_btn;
    public UINavigationView nav;

    public LinearLayout photoContainer;
    public LinearLayout recordContainer;
    public ImageView photo_border_dott;
    public ImageView record_border_dott;
    public PublishNewQuestion component;

    /**
     * While this view is visible the send button refuses to submit again.
     */
    public LinearLayout progress;
    public AnimationDrawable animationDrawable;
    /**
     * The JPG most recently written by onActivityResult. The handler's case 2 reads it, so it
     * always names the last photo stored, not necessarily the one whose upload just finished.
     */
    public File uploadFile;

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * may touch views and the component directly.
     */
    @SuppressLint("HandlerLeak") final Handler handler = new Handler(){
		@SuppressLint("DefaultLocale")
		@Override
		public void handleMessage(Message msg) {
			// Case 1 reports upload progress and case 2 delivers the remote src of an uploaded
			// photo in msg.obj; any other value only reaches super.handleMessage.
			switch (msg.what) {
			case 1:
				msg.what = 1;
				int length = msg.arg1;  // arg1 为总长度，arg2 为已传输的长度
				int transferred_len = msg.arg2;  
				float progress_percent = 0;
				if (length != 0) {
					progress_percent = (float) (transferred_len / length* 100);  
					String pstr = progress_percent + "";
				}
				
				// Only the transferred byte count and a fixed 0 are passed on; the percentage
				// above is not used for display.
				component.displayUploadingPhotoProgress(transferred_len, 0);
				String P = Float.toString(progress_percent);  
				break;
        case 2:
            String src = (String) msg.obj;
              Log.e("zuoye", "src = " + src);

            // On a null or empty src a failure toast is shown, but the photo is still displayed
            // below with that src.
            if ((null == src) || (src.equals(""))) {
                Toast.makeText(PubishNewQuestionActivity.this, R.string.info_upload_image_fail, Toast.LENGTH_SHORT).show();
            }

            component.displayNewPhotoWithFile(uploadFile, src, 0);
            break;
			}
		 
			super.handleMessage(msg);
		}
	};



    public int getTransferredLen() {
        return 0;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are found first because buildControlBtn and the click binders dereference them;
        // the component is built after them and takes the application context together with this
        // activity.
        super.onCreate(savedInstanceState);
        // Enables error reporting in the Umeng analytics SDK for this activity.
        MobclickAgent.onError(this);
        context = getApplicationContext();
        setContentView(R.layout.activity_pubish_new_question);
        photoContainer = (LinearLayout) findViewById(R.id.photo);
        // Both containers start hidden and are shown only after a photo or a record has been
        // added.
        photoContainer.setVisibility(View.GONE);
        recordContainer = (LinearLayout) findViewById(R.id.record);
        recordContainer.setVisibility(View.GONE);
        progress = (LinearLayout) findViewById(R.id.progress);

        rlAskToUid = (RelativeLayout) findViewById(R.id.ask_to_uid);
        tvAskToUidDesc = (TextView) findViewById(R.id.ask_to_uid_desc);
        btAskToUidCancel = (Button) findViewById(R.id.ask_to_uid_cancel);

        rlAnonymityToggle = (RelativeLayout)findViewById(R.id.rl_anonymity_toggle);
        tbAnonymityBtn = (ToggleButton)findViewById(R.id.tb_anonymity);
        tvAnonymityDesc = (TextView)findViewById(R.id.tv_anonymity_desc);


        add_content_btn = (LinearLayout) findViewById(R.id.add_content_btn);
        addContentClick(add_content_btn);
        content = (EditText) findViewById(R.id.content);
        add_photo_btn = (LinearLayout) findViewById(R.id.add_photo);
        addPhotoClick(add_photo_btn);
        take_photo_btn = (LinearLayout) findViewById(R.id.take_photo);
        takePhotoClick(take_photo_btn);
        add_record_btn = (LinearLayout) findViewById(R.id.add_record);
        addRecordClick(add_record_btn);

        buildControlBtn();

        component = new PublishNewQuestion(context, this);
        component.buildAddPhotoBtn();

        // The field starts as null, so the first creation always asks Camera for a temp path; the
        // camera button later writes its capture there.
        if (temp_file_path_for_save_camera_image == null) {
            temp_file_path_for_save_camera_image = Camera.getTempFilePathForSaveCameraImage(this);
        }

        // Nothing has been entered yet, so the close button may finish without asking.
        input_not_empty = false;
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_pubish_new_question, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume this re-reads the intent extras and rebinds the listeners. A to_uid
        // cleared with the cancel button stays cleared.
        buildNavigationBar();

        // Asks UserInfo to route on login status, then reads uid from Preferences, which the
        // submit calls pass on.
        UserInfo userinfo = new UserInfo();
        userinfo.userRouteWithLoginStatus(this, 0, false);
        uid = new Preferences(context).uid();

        // Refreshes the send button's state on every resume.
        component.checkSendBtnDesplay();

        // grade_id is set by setActivityTitle inside buildNavigationBar, so that call has to come
        // first. Only grade "18" shows the anonymity toggle, and it starts checked; a later resume
        // keeps the user's choice.
        if (null != grade_id && grade_id.equals("18")) {
            if (rlAnonymityToggle.getVisibility() != View.VISIBLE) {
                tbAnonymityBtn.setChecked(true);
            }
            rlAnonymityToggle.setVisibility(View.VISIBLE);
        }else {
            rlAnonymityToggle.setVisibility(View.GONE);
        }

        // Paired with MobclickAgent.onPause so the analytics SDK can time this screen.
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
        super.onDestroy();
    }

    /**
     * Each of the four action layouts holds a child ImageButton with id img and a TextView with id
     * text; this fills in the icon and label of each. It needs the layout fields set, as onCreate
     * does first.
     */
    public void buildControlBtn() {
        ImageButton content_icon = (ImageButton) add_content_btn.findViewById(R.id.img);
        content_icon.setImageResource(R.drawable.act_ico3);
        TextView content_text_desc = (TextView) add_content_btn.findViewById(R.id.text);
        content_text_desc.setText(R.string.add_text_desc);

        ImageButton camera_icon = (ImageButton) take_photo_btn.findViewById(R.id.img);
        camera_icon.setImageResource(R.drawable.act_ico1);
        TextView camera_text_decs = (TextView) take_photo_btn.findViewById(R.id.text);
        camera_text_decs.setText(R.string.take_photo);

        ImageButton photo_album_icon = (ImageButton) add_photo_btn.findViewById(R.id.img);
        photo_album_icon.setImageResource(R.drawable.act_ico2);
        TextView photo_album_text_desc = (TextView) add_photo_btn.findViewById(R.id.text);
        photo_album_text_desc.setText(R.string.get_image_from_photo_album);

        ImageButton record_icon = (ImageButton) add_record_btn.findViewById(R.id.img);
        record_icon.setImageResource(R.drawable.act_ico4);
        TextView record_text_desc = (TextView) add_record_btn.findViewById(R.id.text);
        record_text_desc.setText(R.string.add_record_desc);
    }

	@SuppressLint("NewApi")
	public void buildNavigationBar() {
        // Runs on every resume, so the send and close listeners below are replaced each time with
        // fresh ones.
        nav = (UINavigationView) findViewById(R.id.navigation);
        ImageButton close_image_btn = (ImageButton) findViewById(R.id.nav_left_btn);
        ImageButton send_image_btn = (ImageButton) ((RelativeLayout) findViewById(R.id.nav_right_btn)).findViewById(R.id.list_sel);

        LinearLayout change_grade_subject_btn = (LinearLayout) nav.findViewById(R.id.change_grade_subject_btn);
        // The grade and subject switch is disabled on this screen, and the arrow hinting at it is
        // hidden.
        change_grade_subject_btn.setClickable(false);

        send_image_btn.setImageResource(R.drawable.btn_send_selector);
        send_image_btn.setContentDescription(getString(R.string.send));
        ImageButton arrow_down_imgBtn = (ImageButton) findViewById(R.id.arrow_down);
        nav.setClickable(false);
        arrow_down_imgBtn.setVisibility(View.GONE);


        // Must come before setAskToUid, which reads the to_uid and to_nickname fields that
        // setActivityTitle fills.
        setActivityTitle();
        setAskToUid();

        send_image_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.hiddenKeyboard(PubishNewQuestionActivity.this);
                String answer_type;
                // While the progress view is visible a submission is treated as already running,
                // so only a toast is shown.
                if(progress.getVisibility() == View.VISIBLE) {
                    Toast.makeText(PubishNewQuestionActivity.this, R.string.repeat_publish_question_info, Toast.LENGTH_SHORT).show();
                } else {
                    setInputNotEmptyValue();
                    if (input_not_empty) {
                        // Anonymous mode, answer_type "2", needs grade_id "18" and a checked
                        // toggle; anything else sends "1". For example, grade "18" with the toggle
                        // off sends "1".
                        if (null != grade_id && grade_id.equals("18") && tbAnonymityBtn.isChecked()) {
                            answer_type = "2";
                        }else {
                            answer_type = "1";
                        }

                        // enter_from 0 and every unlisted value, including 2 and the -1 given when
                        // the extra is missing, submit a new question; 1 submits an answer; 4
                        // submits a comment, which gets no photo srcs to match the hidden photo
                        // buttons.
                        switch (enter_from) {
                        case 0:
                            component.submitNewQuestion(uid, to_uid, answer_type, grade_id, subject_id, grade, subject, content_str, photos_src, record_src);
                            break;
                        case 1:
                            component.submitAnswers(uid, answer_type, grade_id, question_id, content_str, photos_src, record_src);
                            break;
                        case 4:
                            component.submitComment(question_id, grade_id, answer_id, content_str, record_src, answer_type);
                            break;
                        default:
                            component.submitNewQuestion(uid, to_uid, answer_type, grade_id, subject_id, grade, subject, content_str, photos_src, record_src);
                            break;
                        }

                    } else {
                        Toast.makeText(PubishNewQuestionActivity.this, R.string.empty_publish_question_info, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        close_image_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PubishNewQuestionActivity.this);
                // Only enter_from 1 gets the answer wording; every other value uses the question
                // wording.
                switch (enter_from) {
                case 0:
                    builder.setTitle(R.string.cancel_public_question_confirm_title);
                    break;
                case 1:
                    builder.setTitle(R.string.cancel_public_answer_confirm_title);
                    break;
                default:
                    builder.setTitle(R.string.cancel_public_question_confirm_title);
                    break;
                }

                // A null listener lets the negative button just dismiss the dialog and keep the
                // screen.
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PubishNewQuestionActivity.this.finish();
                    }
                });

                // The dialog is shown only when something was entered; with empty text, photos and
                // record the screen finishes at once.
                setInputNotEmptyValue();
                if (input_not_empty == true) {
                    builder.show();
                } else {
                    PubishNewQuestionActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Read by setActivityTitle from the intent: 0 new question, 1 answer, 4 comment; 2 only
     * changes the anonymity text, and -1 means the extra was absent.
     */
    public int enter_from;
    public String grade;
    public String grade_id;
    public String subject;
    public String subject_id;
    public String question_id;
    public String answer_id;
    /**
     * Recipient of a directed question. null means not read yet, and "" means the user cancelled
     * it with the banner's button.
     */
    public String to_uid = null;
    public String to_nickname = null;
    public String uid;

    public RelativeLayout rlAnonymityToggle;
    public ToggleButton tbAnonymityBtn;
    public TextView tvAnonymityDesc;

    public RelativeLayout rlAskToUid;
    public TextView tvAskToUidDesc;
    public Button btAskToUidCancel;

    // 修改页面标题显示
    public void setActivityTitle() {
        // Reads all extras again on each call and overwrites the fields, except to_uid as noted
        // below.
        Intent intent = getIntent();
        grade = intent.getStringExtra("grade");
        grade_id = intent.getStringExtra("grade_id");

        subject = intent.getStringExtra("subject");
        subject_id = intent.getStringExtra("subject_id");

        enter_from = intent.getIntExtra("enter_from", -1);
        question_id = intent.getStringExtra("question_id");
        answer_id = intent.getStringExtra("answer_id");

        // A recipient cancelled with the banner's button ("") is not read back from the intent.
        if (null == to_uid) {
            to_uid = intent.getStringExtra("to_uid");
        }
        to_nickname = intent.getStringExtra("to_nickname");



        // Each case sets the title and the anonymity label for its mode; case 2 sets no title, so
        // the navigation bar keeps whatever title it already shows.
        switch (enter_from) {
            case 0:
                nav.setNavTitle(R.string.title_activity_pubish_new_question);
                break;
            case 1:
                nav.setNavTitle(R.string.answer_question);

                tvAnonymityDesc.setText(R.string.anonymity_answer);
                break;
            case 2:
                tvAnonymityDesc.setText(R.string.anonymity_ask);
                break;
            case 4:
                nav.setNavTitle(R.string.title_comment);

                tvAnonymityDesc.setText(R.string.anonymity_commit);

                // Comments take text and audio only, so both photo entry points are hidden.
                add_photo_btn.setVisibility(View.GONE);
                take_photo_btn.setVisibility(View.GONE);
                break;
            default:
                nav.setNavTitle(R.string.title_activity_pubish_new_question);
                break;
        }
    }

    public void setAskToUid() {
        // Needs both the id and the nickname non-empty; otherwise nothing is changed and the
        // banner keeps the visibility it already has.
        if (null != to_uid && !to_uid.equals("") && null != to_nickname && !to_nickname.equals("")) {
            rlAskToUid.setVisibility(View.VISIBLE);
            tvAskToUidDesc.setText("你正在向 \"" + to_nickname + "\" 提问");

            btAskToUidCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting "" instead of null stops setActivityTitle from reading to_uid back
                    // on a later resume, and fails the check above, so the banner stays hidden.
                    rlAskToUid.setVisibility(View.GONE);
                    to_uid = "";
                    to_nickname = "";
                }
            });
        }
    }

    // 添加文字
    public void addContentClick(final LinearLayout add_content_btn) {
        // The listener reveals the text field only once, while the button is still shown: it hides
        // the button, shows and focuses the EditText, and opens the keyboard.
        if (add_content_btn != null) {
            add_content_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((content != null) && add_content_btn.isShown()) {
                        add_content_btn.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        content.requestFocus();
                        AppUtils.openKeyboard(PubishNewQuestionActivity.this);
                        component.checkSendBtnDesplay();
                    }
                }
            });
        }
    }

    // 相册选图
    public void addPhotoClick(final LinearLayout add_photo_btn) {
        if (add_photo_btn != null) {
            add_photo_btn.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
                    // Request code 1 is handled in onActivityResult as an album pick; at the limit
                    // the toast builds its text from two string resources around the literal "3".
                    if (addedPhotoCount < 3) {
                        startActivityForResult(component.getPhotoAlbumIntent(), 1);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.info_max_add) + "3" + getString(R.string.images),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Runs whether or not the picker was started.
                    component.checkSendBtnDesplay();
                }
            });
        }
    }

    /**
     * File the camera intent writes its capture to. onCreate sets it and onActivityResult's case 0
     * reads it back.
     */
    public String temp_file_path_for_save_camera_image = null;

    // 相机拍照
    @SuppressLint("SdCardPath")
    public void takePhotoClick(final LinearLayout take_photo_btn) {
        if (take_photo_btn != null) {
            take_photo_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 0 sends the capture to the temp file; any exception while
                    // building or starting the camera intent is only logged.
                    if (addedPhotoCount < 3) {
                        try {
                            startActivityForResult(Camera.getCameraIntent(new File(temp_file_path_for_save_camera_image)), 0);
                        } catch(Exception ex) {
                            Log.i("zuoye",ex.getMessage());
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.info_max_add) + "3" + getString(R.string.images), Toast.LENGTH_SHORT).show();
                    }
                    component.checkSendBtnDesplay();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap image = null;

        // Codes 0, 1 and 2 may leave a decoded bitmap in image for the shared upload step after
        // the switch; code 3 handles the audio record on its own.
        switch (requestCode) {
        case 0:
            if (resultCode == RESULT_OK) {
                // The camera wrote to the temp file; Camera copies it to media storage and returns
                // a path, which is parsed as a Uri and decoded.
                String file_savepath = Camera.savePhotoToMediaWithPath(this, temp_file_path_for_save_camera_image);
                Uri uri = Uri.parse(file_savepath);
                image = ImageUtils.createBitmapWithUri(this, uri);            
            }
            break;
        case 1:
            // Only the presence of data is checked here; the result code is not consulted for
            // album picks.
            if (data != null) {
                getContentResolver();
                Uri uri = data.getData();
                image = ImageUtils.createBitmapWithUri(this, uri);
             }
            break;
        case 3:
            // With no data, even on RESULT_OK, nothing is added and only a warning is logged.
            if (data == null) {
                Log.w("zuoye", "waring: data is null");
            } else {
                if (resultCode == RESULT_OK) {
                    // Once a record is accepted its entry button is hidden and the component shows
                    // the record from the returned local path and remote src.
                    add_record_btn.setVisibility(View.GONE);

                    String audio_src = data.getStringExtra("audio_src");
                    String file_path = data.getStringExtra("file_path");
                    component.displayNewRecordWithFile(file_path, audio_src);

                    recordContainer.setVisibility(View.VISIBLE);
                }
            }
            break;
        case 2:
            if (data != null) {
                // Code 2 returns the slot index, a file path and whether the image was rotated. On
                // RESULT_OK with a rotation, the old photo at that index is removed and the file
                // is decoded again, so it is stored and uploaded anew below. On RESULT_CANCELED
                // the photo at that index is removed.
                int image_index = data.getIntExtra("image_index", 0);
                String image_uri = data.getStringExtra("image_uri");
                Boolean image_is_rotater = data.getBooleanExtra("image_is_rotater", false);
                File image_file = new File(image_uri);
                switch (resultCode) {
                case RESULT_OK:
                    if (image_is_rotater) {
                        component.removeLocalPhotoFileWithIndex(image_index, null);
                        image = ImageUtils.createBitmapWithPath(image_uri);
                        component.buildAddPhotoBtn();
                    }
                    break;
                case RESULT_CANCELED:
                    component.removeLocalPhotoFileWithIndex(image_index, image_file);
                    component.buildAddPhotoBtn();
                    break;
                }
            }
            break;
        }

        // Every decoded bitmap is written as a JPG under the app's private files directory with a
        // name from FileUtils. uploadFile is rebuilt with the ".jpg" suffix so it names that same
        // file for the upload call and for the handler. For example, with addedPhotoCount 1 the
        // upload goes to slot 1.
        if (((requestCode == 0) || (requestCode == 1) || (requestCode == 2)) && (image != null)) {
              Log.e("zuoye", "image != null is run");
              String photo_name = FileUtils.getFileName();
              Context context = this.getApplicationContext();
              File file = context.getFilesDir();
              FileUtils.storeJpgInSD(image, file.getAbsolutePath(), photo_name);

              uploadFile = new File(file.getAbsolutePath(), photo_name + ".jpg");
              int index = addedPhotoCount;
            Log.e("zuoye", "uploadPhotoToRemote index = " + index);

              component.uploadPhotoToRemote(uploadFile, index);

            // 显示加载视图
            component.displayUploadingPhotoView(index);
            // After a photo is added both photo entry buttons are hidden, and the photo container
            // takes over.
            take_photo_btn.setVisibility(View.GONE);
            add_photo_btn.setVisibility(View.GONE);
            this.photoContainer.setVisibility(View.VISIBLE);
        } else {
            Log.e("zuoye", "image can't be null");
        }

        // Runs for every request code and result, so the send button reflects whatever this result
        // changed.
        component.checkSendBtnDesplay();
    }

    public void addRecordClick(LinearLayout add_record_btn) {
        if (add_record_btn != null) {
            add_record_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 3 opens the recorder from the component; one record is the
                    // limit, and the toast uses the literal "1".
                    if (addedRecordCount < 1) {
                        startActivityForResult(component.getAudioRecordIntent(), 3);
                    } else {
                        Log.e("zuoye", "error: max record count = 1");
                        Toast.makeText(getApplicationContext(), getString(R.string.info_max_add) + "1" + getString(R.string.records), Toast.LENGTH_SHORT).show();
                    }

                    component.checkSendBtnDesplay();
                }
            });
        }
    }

    /**
     * Looks up the content view again instead of using the content field; both read R.id.content.
     * The photo and record srcs are built by the component from the containers' current children.
     */
    public void setInputNotEmptyValue() {
        EditText inputContent = (EditText) findViewById(R.id.content);
        content_str = inputContent.getText().toString();

        photos_src = component.buildPhotoSrcs(this.photoContainer);
        record_src = component.buildRecordSrcs(this.recordContainer);

        // The entry counts as empty only when all three strings are empty; for example, one
        // uploaded photo with no text and no record makes it non-empty.
        if (content_str.equals("") && photos_src.equals("") && record_src.equals("")) {
            input_not_empty = false;
        } else {
            input_not_empty = true;
        }
    }

    /**
     * Play state flipped each time a playback completes while an animation is set.
     */
    public boolean mStartPlaying = true;
    String photos_src = "";
    String record_src = "";


    @Override
    public void didCompleteAudioPlay() {
        // With no animation set, a completed playback changes neither the animation nor
        // mStartPlaying.
        if (animationDrawable != null) {
            animationDrawable.stop();
            mStartPlaying = !mStartPlaying;
        }
    }
    /**
     * The raw audio upload callbacks of the recorder interface have empty bodies; this activity
     * takes no action on them.
     */
    public void didStartUploadRawAudioFileToRemote() {
    }
    public void didSuccessUploadRawAudioFileToRemote(File file, String src) {
    }
    public void didFailureUploadRawAudioFileToRemote(File file, String error) {
    }
}
