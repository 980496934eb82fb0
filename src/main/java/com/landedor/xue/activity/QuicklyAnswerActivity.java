/*
 * Screen where the user types a numeric serial and jumps straight to that question's detail
 * screen. onCreate only sets the layout, while onStart looks up the views and attaches the
 * listeners, so they are bound again each time the screen becomes visible. The confirm button
 * hides the keyboard, checks the text, and then either shows an error toast or starts
 * CircleQuestionDtailActivity with the text as the "id" extra.
 */
package com.landedor.xue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.utils.StringUtils;
import com.landedor.xue.view.UINavigationView;
import com.umeng.analytics.MobclickAgent;

public class QuicklyAnswerActivity extends AuthActivity {
	private UINavigationView navigationView;
	private ImageButton ibLeft;
	private ImageButton ibRight;
	private RelativeLayout rlRight;
	private Button btnSure;
	private EditText etQuestionNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_quick_answer);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The Umeng onPause and onResume calls are kept in pairs so analytics can time each visit.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		btnSure = (Button) findViewById(R.id.btn_sure);
		etQuestionNum = (EditText) findViewById(R.id.et_question_num);
		// The phone input type brings up a numeric keypad but still accepts symbols such as + or
		// #, which is why the text is checked again on confirm.
		etQuestionNum.setInputType(InputType.TYPE_CLASS_PHONE);

		navigationView = (UINavigationView) findViewById(R.id.navigation);
		ibLeft = (ImageButton) navigationView.findViewById(R.id.nav_left_btn);
		rlRight = (RelativeLayout) navigationView.findViewById(R.id.nav_right_btn);
		ibRight = (ImageButton) navigationView.findViewById(R.id.list_sel);

		navigationView.setNavTitle(R.string.quick_answer);
		// INVISIBLE hides the right navigation button but keeps the space it takes in the layout.
		rlRight.setVisibility(View.INVISIBLE);
		ibLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(etQuestionNum.getWindowToken(), 0);

				String id = etQuestionNum.getText().toString();
				// Both empty text and any text that StringUtils.isNum rejects lead to the toast,
				// and nothing is started in that case.
				if (id.equals("") || !StringUtils.isNum(id)) {
					Toast.makeText(QuicklyAnswerActivity.this, getString(R.string.please_enter_valid_serial_number), Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(QuicklyAnswerActivity.this, CircleQuestionDtailActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
