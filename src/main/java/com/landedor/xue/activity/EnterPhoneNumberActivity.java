/*
 * Collects a phone number, checks its format, and asks the server to text a verification code to
 * it. Views and the navigation bar are set up in onStart, before the next-step listener can fire.
 * A click trims and validates the input, then sendSecurityCode issues an asynchronous GET. Its
 * callbacks drive the progress bar and, on a positive result, open EnterSecurityCodeActivity with
 * the number attached.
 */
package com.landedor.xue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.utils.ResponseUtils;
import com.landedor.xue.utils.StringUtils;
import com.landedor.xue.view.UINavigationView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

/**
 * 此类用于实现:
 * 		输入手机号
 * 主要功能
 * 	根据输入的手机号发送验证码
 */
public class EnterPhoneNumberActivity extends Activity {
	
	//标题栏标题
	private UINavigationView nav;
	//手机号
	private EditText etPhoneNumber;
	//下一步
	private Button btNextStep;
	//数据请求的进度条
	private LinearLayout process;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only inflates the layout and registers error reporting; view lookups wait until onStart.
		this.setContentView(R.layout.activity_enter_phone_number);
		MobclickAgent.onError(this);
	}

	@Override
	public void onStart() {
		// Views are looked up on every start; the click listener below reads etPhoneNumber only
		// when clicked, so it sees the instance bound here.
		etPhoneNumber = (EditText) findViewById(R.id.et_input_phone_number);
		btNextStep = (Button) findViewById(R.id.bt_next_step);
		process = (LinearLayout) findViewById(R.id.progress);
		btNextStep.setOnClickListener(ibNextStep_click_listener);
		buildNavigationBar();
		super.onStart();
	}
	
	/**
	 * 自定义导航条
	 */
	@SuppressLint("NewApi")
	public void buildNavigationBar() {
		// Reuses the shared navigation layout: the right-hand menu icon and the drop-down arrow
		// are hidden, the title is not clickable, and the left button closes this screen.
		nav = (UINavigationView) findViewById(R.id.navigation);
		ImageButton backButton = (ImageButton) findViewById(R.id.nav_left_btn);
		RelativeLayout menuButton = (RelativeLayout) findViewById(R.id.nav_right_btn);
		ImageButton image_menuButton = (ImageButton) menuButton.findViewById(R.id.list_sel);
		image_menuButton.setVisibility(View.INVISIBLE);
		ImageButton ImageView_arrowDown = (ImageButton) findViewById(R.id.arrow_down);
		nav.setClickable(false);
		ImageView_arrowDown.setVisibility(View.GONE);
		setActivityTitle();
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 	设置标题栏标题
	 */
	public void setActivityTitle() {
		nav.setNavTitle(R.string.title_activity_user_sign_in);
	}
	
	/**
	 * 	下一步按钮的onclick事件侦听
	 */
	View.OnClickListener ibNextStep_click_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Surrounding whitespace is trimmed before validation, so leading or trailing spaces
			// do not by themselves cause a rejection by StringUtils.isCellPhoneNum.
			String cellPhoneNumber = etPhoneNumber.getText().toString().trim();
			if(StringUtils.isCellPhoneNum(cellPhoneNumber)) {
				sendSecurityCode(cellPhoneNumber);
			} else {
				Toast.makeText(EnterPhoneNumberActivity.this, "请检查输入手机号是否正确.", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	/**
	 * 调用接口，发送短信验证码
	 * @param cellPhoneNumber 短信接受方手机号
	 */
	public void sendSecurityCode(final String cellPhoneNumber) {
		
		// The request carries the number as tel and a fixed application name; the resend in
		// EnterSecurityCodeActivity sends the same two parameters.
		RequestParams params = new RequestParams();
		params.put("tel", cellPhoneNumber);
		params.put("application", "zyMobile");
		
		RestClient.get(EnterPhoneNumberActivity.this, 
				"http://sso.schoolapp.example/smsCode/SendSmsCode", false, params, 
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// Shown when the request starts; onSuccess, onFailure and onFinish each
						// hide it again.
						process.setVisibility(View.VISIBLE);
						Log.d("zuoye", "sendSecurityCode request is start");
					}

					@Override
					public void onSuccess(String response) {
						Log.d("zuoye", "sendSecurityCode request is sucess"
								+ "response: " + response);
						process.setVisibility(View.INVISIBLE);
						// The result flag and the description are both parsed from the raw
						// response text; an empty description falls back to a generic system error
						// message for the toast.
						boolean responseResult = ResponseUtils.getResponseResult(response);
						String responseDesc = ResponseUtils.getResponseDesc(response);
						if(responseDesc.length() == 0)
							responseDesc = EnterPhoneNumberActivity.this.getString(R.string.system_error_msg);
						if(responseResult) {
							// The extra key cellPhoneNumber must match the key
							// EnterSecurityCodeActivity.acceptIntent reads.
							Intent intent = new Intent(EnterPhoneNumberActivity.this, EnterSecurityCodeActivity.class);
		            		intent.putExtra("cellPhoneNumber", cellPhoneNumber);
		            		startActivity(intent);
						} else {
							Toast.makeText(EnterPhoneNumberActivity.this, responseDesc, 
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Log.d("zuoye", "sendSecurityCode request is failure"
								+ "response: " + content);
						// A transport failure shows a check-your-network message, whatever content
						// the server returned.
						process.setVisibility(View.INVISIBLE);
						Toast.makeText(EnterPhoneNumberActivity.this, 
								EnterPhoneNumberActivity.this.getText(R.string.please_check_your_network_link),
			            		Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						Log.d("zuoye", "sendSecurityCode request is finish");
						// Hides the progress bar once the request ends, whichever of onSuccess or
						// onFailure ran.
						process.setVisibility(View.INVISIBLE);
					}
		});
	}
	
}
