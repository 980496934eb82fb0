/*
 * Shows the number a code was sent to, checks the typed code, and offers a timed resend. onStart
 * binds views, reads the number from the launching intent and sets the countdown to 60. The
 * next-step button passes a six-character numeric code and the number on to EnterPassWordActivity.
 * The resend button hides itself, starts a one-second Timer whose ticks a main-thread Handler
 * turns into tip text, and sends the SMS request. A count of zero or a failed request runs
 * timerShouldCancel, which restores the button and the tip.
 */
package com.landedor.xue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.utils.ResponseUtils;
import com.landedor.xue.utils.StringUtils;
import com.landedor.xue.view.UINavigationView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 此类用于实现:
 * 		输入短信验证码
 * 主要功能
 * 	根据输入的手机号发送给用户手机一条验证码，要求用户输入验证码，此处指定验证码为 6 位
 *  规定时间之内无法收到验证码可以进行重新输入验证码操作
 */
public class EnterSecurityCodeActivity extends Activity {
	
	//标题栏标题
	private UINavigationView nav;
	//输入验证码
	private EditText etSecurityCode;
	//显示电话号码
	private TextView tvCellPhoneNumber;
	//提示要收到重新发送验证码的时间
	private TextView tvTipReEntry;
	//下一步
	private Button btNextStep;
	//重新输入验证码按钮
	private Button btReEntry;
	//保存电话号码
	private String cellPhoneNumber;
	//保存短信验证码
	private String securityCode;
	//数据请求的进度条
	private LinearLayout  process;
	//定时器，实现重新发送验证码的倒计时功能
	private Timer timer;
	//计数器
	private int timerExpire;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_enter_security_code);
		MobclickAgent.onError(this);
	}

	@Override
	public void onStart() {
		// Views are bound after super.onStart; acceptIntent writes into tvCellPhoneNumber, so it
		// must be called after the lookups.
		super.onStart();
		etSecurityCode = (EditText) findViewById(R.id.et_input_security_code);
		btNextStep = (Button) findViewById(R.id.bt_next_step);
		btReEntry = (Button) findViewById(R.id.bt_re_entry);
		tvTipReEntry = (TextView) findViewById(R.id.tv_tip_re_entry);
		tvCellPhoneNumber = (TextView) findViewById(R.id.tv_cell_phone_number);
		process = (LinearLayout) findViewById(R.id.progress);
		btNextStep.setOnClickListener(ibNextStepClickListener);
		btReEntry.setOnClickListener(reEntrySecurityCodeClickListener);
		buildNavigationBar();
		acceptIntent();
		// Each onStart restarts the countdown at 60, as timerShouldCancel does after a countdown.
		timerExpire = 60;
	}
	
	/**
	 * 自定义导航条
	 */
	@SuppressLint("NewApi")
	public void buildNavigationBar() {
		// Same navigation setup as the phone-number screen: menu icon and arrow hidden, title
		// fixed, left button finishes.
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
	 * 	接收上一个activity传递过来的参数
	 */
	private void acceptIntent() {
		Intent intent = getIntent();
		// Assumes the launching intent carries extras; the number is kept for resends and for the
		// next screen, and is inserted into the format string shown to the user.
		Bundle extras = intent.getExtras();
		cellPhoneNumber = extras.getString("cellPhoneNumber");
		tvCellPhoneNumber.setText(
				String.format(
						EnterSecurityCodeActivity.this.getString(R.string.already_send_security_code_to_cellphone_format), 
						cellPhoneNumber));
	}
	
	/**
	 *	下一步按钮的onclick事件侦听
	 */
	View.OnClickListener ibNextStepClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The check also stores the trimmed code in securityCode, so it must run before that
			// field is put into the intent.
			if(checkSecurityCodeInputIsValid()) {
				Intent intent = new Intent(EnterSecurityCodeActivity.this, EnterPassWordActivity.class);
				intent.putExtra("cellPhoneNumber", cellPhoneNumber);
				intent.putExtra("securityCode", securityCode);
				startActivity(intent);
			} else {
				Toast.makeText(EnterSecurityCodeActivity.this, 
						EnterSecurityCodeActivity.this.getString(R.string.security_code_not_invalid), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 *	重新输入验证码按钮的onclick事件侦听
	 */
	View.OnClickListener reEntrySecurityCodeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hiding the button keeps it from being pressed again while a countdown runs;
			// timerShouldCancel makes it visible again.
			btReEntry.setVisibility(View.INVISIBLE);
			startTimerAndResendSecurityCode();
		}
	};
	
	/**
	 * 	取消计时器 关闭正在发送的网络数据请求
	 */
	private void timerShouldCancel() {
		Log.i("zuoye", "info:timer will be cancel");
		// Cancelling stops further ticks; a java.util.Timer cannot be scheduled again after
		// cancel, which is why each resend builds a new one.
		timer.cancel();
		btReEntry.setVisibility(View.VISIBLE);
		tvTipReEntry.setText(R.string.can_not_receive_security_code);
		// Resetting to 60 lets the next resend count down the full minute again; any request still
		// tied to this activity is then cancelled.
		timerExpire = 60;
		RestClient.client.cancelRequests(EnterSecurityCodeActivity.this, true);
	}

	/**
	 * 	启动计时器，重新发送短信验证码
	 */
	private void startTimerAndResendSecurityCode() {
		
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				Log.i("zuoye", "info:timer hander is run");
				Log.i("zuoye", "info:hander msg what = " + msg.what);
				super.handleMessage(msg);
				// msg.what carries the remaining seconds: starting from 60, ticks show 59 down to
				// 1, and the tick that reaches 0 ends the countdown.
				if(msg.what != 0) {
					Log.i("zuoye", "info:timer hander is run");
					tvTipReEntry.setText(String.format(EnterSecurityCodeActivity.this.getString(R.string.receive_security_code_timer), msg.what));
				} else {
					timerShouldCancel();
				}
			}
     
        };
		timer = new Timer();
		// First tick after one second, then one every second; each tick decrements timerExpire
		// before posting it, so the count reaches 0 about 60 seconds after the press.
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = --timerExpire;
				handler.sendMessage(msg);
			}
			
		}, 1000, 1000);
		// The request goes out right after the timer starts, so the countdown runs while the SMS
		// call is in flight.
		sendSecurityCode(cellPhoneNumber);
	}
	
	/**
	 * 对输入的验证码进行格式验证
	 * @return true：验证码正确 false：验证码不正确
	 */
	private boolean checkSecurityCodeInputIsValid() {
		// Example: "12345" fails on length, and " 123456 " is trimmed to six characters before
		// StringUtils.isNum judges it.
		securityCode = etSecurityCode.getText().toString().trim();
		if(StringUtils.isNum(securityCode) && securityCode.length() == 6) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * 调用接口，重新发送短信验证码
	 * @param cellPhoneNumber 短信接受方手机号
	 */
	public void sendSecurityCode(final String cellPhoneNumber) {
		
		RequestParams params = new RequestParams();
		params.put("tel", cellPhoneNumber);
		params.put("application", "zyMobile");
		
		RestClient.get(EnterSecurityCodeActivity.this, 
				"http://sso.schoolapp.example/smsCode/SendSmsCode", false, params, 
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						process.setVisibility(View.VISIBLE);
						Log.d("zuoye", "sendSecurityCode request is start");
					}

					@Override
					public void onSuccess(String response) {
						Log.d("zuoye", "sendSecurityCode request is sucess"
								+ "response: " + response);
						process.setVisibility(View.INVISIBLE);
						boolean responseResult = ResponseUtils.getResponseResult(response);
						String responseDesc = ResponseUtils.getResponseDesc(response);
						if(responseDesc.length() == 0)
							responseDesc = EnterSecurityCodeActivity.this.getString(R.string.info_system_error);
						if(responseResult) {
							// On a positive result a new instance of this same screen is launched
							// with the number, which reads it again in acceptIntent.
							Intent intent = new Intent(EnterSecurityCodeActivity.this, EnterSecurityCodeActivity.class);
		            		intent.putExtra("cellPhoneNumber", cellPhoneNumber);
		            		startActivity(intent);
						} else {
							Toast.makeText(EnterSecurityCodeActivity.this, responseDesc, 
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Log.d("zuoye", "sendSecurityCode request is failure"
								+ "response: " + content);
						process.setVisibility(View.INVISIBLE);
						Toast.makeText(EnterSecurityCodeActivity.this, 
								EnterSecurityCodeActivity.this.getText(R.string.please_check_your_network_link),
			            		Toast.LENGTH_SHORT).show();
						// A failed resend stops the countdown at once and brings the resend button
						// back.
						timerShouldCancel();
					}

					@Override
					public void onFinish() {
						Log.d("zuoye", "sendSecurityCode request is finish");
						process.setVisibility(View.INVISIBLE);
					}
		});
	}
}
