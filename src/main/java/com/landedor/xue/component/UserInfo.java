/*
 * Fetches user info and logs users in over HTTP, handing the raw responses to a delegate. It also
 * caches user-info JSON in an internal-storage file named after the uid and answers questions from
 * that cache. saveUserInfoToFile takes such raw text, validates it, writes the file, and updates
 * the push alias and the welcome-circle preference. Every getter reads and validates the file
 * again through getUserInfo, and the count setters edit one field and write back through
 * saveUserInfoToFile. Login routing combines LoginService status with the uid held in Preferences.
 */
package com.landedor.xue.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.landedor.xue.activity.ChooseGradeSubjectActivity;
import com.landedor.xue.activity.PubishNewQuestionActivity;
import com.landedor.xue.activity.QuicklyAnswerActivity;
import com.landedor.xue.activity.UserLoginActivity;
import com.landedor.xue.activity.WelcomeActivity;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.utils.FileUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	
	/**
	 * Receives the network callbacks. When it is null, results are dropped and failures are only
	 * logged, so set it before starting a request.
	 */
	public UserInfoInterface delegate;
	
//	获取用户信息
	public void asyncPullUserInfo(Context mContext, String uid) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		// appendBaseUrl is false because a full URL is given. The uid travels as a query
		// parameter, which RestClient.get also logs.
		RestClient.get(mContext, "http://zuoye.api.example/api/user/myinfo", false, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(String content) {
				if(delegate != null) {
					delegate.didSuccessGetUserInfo(content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if(delegate != null) {
					delegate.didFailureGetUserInfo(content);
				}
				if(error != null) {
					Log.e("zuoye", error.toString());
				}
				if(content != null) {
					Log.e("zuoye", content);
				}
			}

			@Override
			public void onFinish() {
				
			}
			
		});
	}
	
//	登录操作
	public void asyncUserLogin(Context mContext, String email, String password) {
		Log.i("zuoye", "asyncUserLogin is run");
		
		RequestParams params = new RequestParams();
		params.put("dataType", "json");
		params.put("email", email);
		params.put("password", password);
		
		// Sent as POST, so unlike the GET path the credentials are not written to the log. Any
		// cookies the response sets stay in the shared cookie store for later requests.
		RestClient.post(mContext, "http://sso.api.example/login/zyMobileLogin", false, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if(delegate != null) {
					delegate.didStartUserLogin();
				}
			}

			@Override
			public void onFinish() {
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if(delegate != null) {
					delegate.didFailureUserLogin(content);
				}
				if(error != null) {
					Log.e("zuoye", error.toString());
				}
				if(content != null) {
					Log.e("zuoye", content);
				}
			}

			@Override
			public void onSuccess(String content) {
				if(delegate != null) {
					delegate.didSuccessUserLogin(content);
				}
			}
			
		});
	}
	
//	格式化用户信息
	public JSONObject parseUserInfo(String content) {
		// content must be non-null. An empty string returns null at once; malformed JSON also
		// yields null, after its stack trace is printed.
		if(content.equals("")) return null;
		
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
	
//	检查反馈信息
	public boolean checkResponse(JSONObject jsonObj) {
		// Returns true only when result reads "true" and data holds both a gexinginfo and an
		// eduinfo object. getJSONObject throws for a missing or non-object key, and each catch
		// returns false. A null argument, which parseUserInfo gives for empty or bad text, is
		// rejected first.
		if(jsonObj == null) return false;
		
		try {
			if(!jsonObj.getString("result").equals("true")) return false;
			
			JSONObject data = jsonObj.getJSONObject("data");
			if(data.equals(null)) return false;
			
			try {
				JSONObject gexinginfo = data.getJSONObject("gexinginfo");
				JSONObject eduinfo = data.getJSONObject("eduinfo");
				if(gexinginfo.equals(null) && eduinfo.equals(null)) return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
//	用户信息文件名
	public String getUserInfoFileName(String uid) {
		// uid must be non-null. "123" maps to "123.userinfo", while an empty uid gives "", which
		// callers treat as no file.
		if(uid.equals("")) return "";
		
		return uid + ".userinfo";
	}
	
//	保存用户信息
	public boolean saveUserInfoToFile(Context mContext, String userInfo) {
		// Order matters: the file is written before addCircleOnWelcome, because getUserInfo reads
		// the grade back from that file rather than from the string in hand. The return value
		// reports only the write.
		boolean res = false;
		
		JSONObject userInfoObj = parseUserInfo(userInfo);
		if(!checkResponse(userInfoObj)) return res;
		
		try {
			// The uid comes from gexinginfo, which checkResponse has already required. It names
			// both the push alias and the cache file.
			String uid = userInfoObj.getJSONObject("data").getJSONObject("gexinginfo").getString("uid");
			
//			极光推送信息
			JPushInterface.setAliasAndTags(mContext, uid, null);
			Log.d("zuoye", "setAliasAndTags :" + uid);
			
			String fileName = getUserInfoFileName(uid);
			if(fileName.equals("")) return res;
			
			res = FileUtils.saveFileOnDeviceInternalStorage(mContext, fileName, userInfo);
			
//			将用户年级作为在首页期望添加的圈子
			addCircleOnWelcome(getUserInfo(mContext, uid, true), mContext);
		} catch (JSONException e) {
			e.printStackTrace();
			return res;
		}
		
		return res;
	}
	
//	将用户年级保存在被期望圈子列表
	public void addCircleOnWelcome(Map<String, String> userInfoMap, Context mContext) {
		// Preferences hold grade ids as a comma-terminated list such as "3,7,". Prefixing a comma
		// and searching for ",grade," matches whole ids only. Grade "7" is found in ",3,7," and
		// nothing changes, while grade "17" is not found, so the list becomes "3,7,17,".
		if(userInfoMap == null) return;
		
		Preferences prefs = new Preferences(mContext);
		
		String addedIndexGradeIds = prefs.addedIndexGradeIds();
		if(!("," + addedIndexGradeIds).contains("," + userInfoMap.get("grade") + ",") && userInfoMap.containsKey("grade")) {
			String newAddedIndexGradeIds = addedIndexGradeIds + userInfoMap.get("grade") + ",";
			prefs.setAddedIndexGradeIds(newAddedIndexGradeIds);
		}
	}
	
//	获取用户信息
	public Map<String, String> getUserInfo(Context mContext, String uid, boolean fromNet) {
		// Returns null for an empty uid, a missing or empty file, a response that checkResponse
		// rejects, or an empty eduinfo object. uid must be non-null.
		if(uid.equals("")) return null;
		
		Map<String, String> userInfoMap = null;
		
		String fileName = getUserInfoFileName(uid);
		if(fileName.equals("")) return userInfoMap;
		
		String userInfo = FileUtils.readFileOnDeviceInternalStorage(mContext, fileName);
		if(userInfo == null || userInfo.equals("")) return userInfoMap;
		
		try {
			
			JSONObject userInfoObj = new JSONObject(userInfo);
			if(!checkResponse(userInfoObj)) return userInfoMap;
			JSONObject eduinfo = userInfoObj.getJSONObject("data").getJSONObject("eduinfo");
			if(eduinfo.length() <= 0) return userInfoMap;
			
			// All 24 eduinfo fields are copied as strings. If any one is absent, getString throws
			// and the catch discards the partial map, so callers get either every key or null.
			userInfoMap = new HashMap<String, String>();
			userInfoMap.put("uid", eduinfo.getString("uid"));
			userInfoMap.put("email", eduinfo.getString("email"));
			userInfoMap.put("nickname", eduinfo.getString("nickname"));
			userInfoMap.put("realname", eduinfo.getString("realname"));
			userInfoMap.put("gender", eduinfo.getString("gender"));
			userInfoMap.put("birthday", eduinfo.getString("birthday"));
			userInfoMap.put("province", eduinfo.getString("province"));
			userInfoMap.put("city", eduinfo.getString("city"));
			userInfoMap.put("area", eduinfo.getString("area"));
			userInfoMap.put("school_id", eduinfo.getString("school_id"));
			userInfoMap.put("school", eduinfo.getString("school"));
			userInfoMap.put("grade", eduinfo.getString("grade"));
			userInfoMap.put("class", eduinfo.getString("class"));
			userInfoMap.put("entry", eduinfo.getString("entry"));
			userInfoMap.put("question", eduinfo.getString("question"));
			userInfoMap.put("answer", eduinfo.getString("answer"));
			userInfoMap.put("attention", eduinfo.getString("attention"));
			userInfoMap.put("flower", eduinfo.getString("flower"));
			userInfoMap.put("new_answer", eduinfo.getString("new_answer"));
			userInfoMap.put("interest_answer", eduinfo.getString("interest_answer"));
			userInfoMap.put("new_msg", eduinfo.getString("new_msg"));
			userInfoMap.put("new_school_question", eduinfo.getString("new_school_question"));
			userInfoMap.put("status", eduinfo.getString("status"));
			userInfoMap.put("create_time", eduinfo.getString("create_time"));
		} catch (JSONException e) {
			e.printStackTrace();
			userInfoMap = null;
		}
		return userInfoMap;
	}
	
//	来源判断用户须登录提示页
	public void userRouteWithLoginStatus(Context mContext, int enter_from, boolean is_jump) {
		// A false login state or an empty stored uid sends the user to the login screen with
		// enter_from attached. When the user is logged in, is_jump decides whether to open the
		// screen chosen by enter_from.
		LoginService loginService = new LoginService(mContext);
		Preferences prefs = new Preferences(mContext);
		
		boolean isLogin = loginService.isLogin();
		String uid = prefs.uid();
		
		if(!isLogin || uid.equals("")) {
			Intent intent = new Intent(mContext, UserLoginActivity.class);
			intent.putExtra("enter_from", enter_from);
			mContext.startActivity(intent);
		} else {
			if(is_jump) {
				Intent intent = new Intent();
			
				switch (enter_from) {
				// Values 0 to 3 each select one activity class. For case 1, the target receives
				// its own enter_from of 0.
				case 0:
					intent.setClass(mContext, PubishNewQuestionActivity.class);
					break;
				case 1:
					intent.setClass(mContext, QuicklyAnswerActivity.class);
					intent.putExtra("enter_from", 0);
					break;
				case 2:
					intent.setClass(mContext, ChooseGradeSubjectActivity.class);
					break;
				case 3:
					intent.setClass(mContext, WelcomeActivity.class);
					break;
				default:
					Log.e("zuoye", "Error: user Route With LoginStatus error. enter_from can't be empty");
					break;
				}

				mContext.startActivity(intent);
			}
		}
	}
	
//	检查年级是否存在
	public boolean checkGradeIsExists(Context mContext, String uid) {
		return checkUserInfoIsExistWithKey(mContext, uid, "grade");
	}
	
//	获取用户年级信息
	public String getUserGrade(Context mContext, String uid) {
		String grade = "";
		// getUserInfo is only reached after the check found a non-empty grade in the same file, so
		// the map read here is expected to be non-null. Without a grade the result stays "".
		boolean isExistsGrade = checkGradeIsExists(mContext, uid);
		
		if(isExistsGrade) {
			Map<String, String> userInfoMap = null;
			userInfoMap = getUserInfo(mContext, uid, false);
			grade = userInfoMap.get("grade");
		}
		
		return grade;
	}
	
//	检查地区是否存在
	public boolean checkAreaIsExists(Context mContext, String uid) {
		return checkUserInfoIsExistWithKey(mContext, uid, "province");
	}
	
//	检查学校是否存在
	public boolean checkSchoolIsExists(Context mContext, String uid) {
		return checkUserInfoIsExistWithKey(mContext, uid, "school");
	}
	
	@SuppressLint("NewApi")
	public boolean checkUserInfoIsExistWithKey(Context mContext, String uid, String key) {
		// A null or empty uid or key returns false without reading the file.
		if(uid == null || uid.equals("") || key == null || key.equals("")) {
			Log.e("zuoye", "Error: checkUserInfoIsExistWithKey's param uid or key can't be empty");
			return false;
		}
		
		boolean res = false;
		Map<String, String> userInfoMap = null;
		userInfoMap = getUserInfo(mContext, uid, false);
		
		// True only when the cached map exists and the value under key is non-empty. A key name
		// outside the 24 copied fields yields false.
		if(userInfoMap != null && userInfoMap.containsKey(key)) {
			if(!userInfoMap.get(key).equals("")){
				res = true;
			}
		}
		return res;
	}
	
//	删除用户信息文件
	public boolean delUserInfoFile(Context mContext, String uid) {
		// Deletes uid.userinfo from the app's private files and returns false when no such file
		// exists.
		return mContext.deleteFile(getUserInfoFileName(uid));
	}
	
//	获取用户新回答数
	public int getUserNewAnswerCount(Context mContext, String uid) {
		// Returns 0 when the map is missing or new_answer is "0" or "". Any other value must parse
		// as an int, or Integer.parseInt throws NumberFormatException.
		int userNewAnswerNum = 0;
		Map<String, String> userInfoMap = getUserInfo(mContext, uid, false);
		if(userInfoMap != null && userInfoMap.containsKey("new_answer") && userInfoMap.containsKey("new_answer")) {
			if(!userInfoMap.get("new_answer").equals("0") && !userInfoMap.get("new_answer").equals("")) {
				userNewAnswerNum = Integer.parseInt(userInfoMap.get("new_answer"));
			}
		} else {
			Log.e("zuoye", "error: user info is empty");
		}
		return userNewAnswerNum;
	}
	
//	设置用户新回答数
	public boolean setUserNewAnswerCount(Context mContext, String uid, String new_answer) {
		// Edits the cached JSON in place. JSONObject.put returns the same object, so the nested
		// chain sets only eduinfo.new_answer, for example to "0", and leaves every other field as
		// it was. Saving through saveUserInfoToFile validates the text again and repeats its side
		// effects along with the write: the push alias and the welcome-circle update.
		boolean res = false;
		
		String fileName = getUserInfoFileName(uid);
		if(fileName.equals("")) return res;
		
		String userInfo = FileUtils.readFileOnDeviceInternalStorage(mContext, fileName);
		if(userInfo == null || userInfo.equals("")) return res;
		
		try {
			JSONObject userInfoObj = new JSONObject(userInfo);
			if(!checkResponse(userInfoObj)) return res;
			
			userInfoObj = userInfoObj.put("data", userInfoObj.getJSONObject("data").put("eduinfo", userInfoObj.getJSONObject("data").getJSONObject("eduinfo").put("new_answer", new_answer)));
			res = saveUserInfoToFile(mContext, userInfoObj.toString());
		} catch (JSONException e) {
			res = false;
			e.printStackTrace();
		}
		
		return res;
	}
	
//	获取用户感兴趣问题更新数
	public int getUserInterestAnswerCount(Context mContext, String uid) {
		// Same rules as the new-answer count: "0", "" or a missing map give 0, and other values
		// are parsed as ints.
		int user_interest_answer = 0;
		Map<String, String> userInfoMap = getUserInfo(mContext, uid, false);
		if(userInfoMap != null && userInfoMap.containsKey("interest_answer")) {
			if(!userInfoMap.get("interest_answer").equals("0") && !userInfoMap.get("interest_answer").equals("")) {
				user_interest_answer = Integer.parseInt(userInfoMap.get("interest_answer"));
			}
		} else {
			Log.e("zuoye", "Error: user info can't contains key interest_answer");
		}
		
		return user_interest_answer;
	}
	
//	设置用户感兴趣问题更新数
	public boolean setUserInterestAnswerCount(Context mContext, String uid, String interest_answer) {
		// Mirrors setUserNewAnswerCount, replacing eduinfo.interest_answer and writing through
		// saveUserInfoToFile.
		boolean res = false;
		
		String fileName = getUserInfoFileName(uid);
		if(fileName.equals("")) return res;
		
		String userInfo = FileUtils.readFileOnDeviceInternalStorage(mContext, fileName);
		if(userInfo == null || userInfo.equals("")) return res;
		
		try {
			JSONObject userInfoObj = new JSONObject(userInfo);
			if(!checkResponse(userInfoObj)) return res;
			
			userInfoObj = userInfoObj.put("data", userInfoObj.getJSONObject("data").put("eduinfo", userInfoObj.getJSONObject("data").getJSONObject("eduinfo").put("interest_answer", interest_answer)));
			res = saveUserInfoToFile(mContext, userInfoObj.toString());
		} catch (JSONException e) {
			res = false;
			e.printStackTrace();
		}
		
		return res;
	}
	
//	获取用户收件箱未读信息数
	public int getUserNewMsgCount(Context mContext, String uid) {
		// Gives 0 for a missing map, "0" or "". Otherwise it returns Integer.parseInt of new_msg.
		int user_new_msg = 0;
		Map<String, String> userInfoMap = getUserInfo(mContext, uid, false);
		if(userInfoMap != null && userInfoMap.containsKey("new_msg")) {
			if(!userInfoMap.get("new_msg").equals("0") && !userInfoMap.get("new_msg").equals("")) {
				user_new_msg = Integer.parseInt(userInfoMap.get("new_msg"));
			}
		} else {
			Log.e("zuoye", "error: get user info is empty");
		}
		
		return user_new_msg;
	}
	
//	获取用户未读消息总数
	public int getUserUnreadCount(Context mContext, String uid) {
		// Sums the three counters, each read from the file separately. For example, new_answer
		// "2", interest_answer "0" and new_msg "5" give 7. A missing file gives 0 and logs three
		// errors.
		int unreadNums = 0;
		
		unreadNums += getUserNewAnswerCount(mContext, uid);
		unreadNums += getUserInterestAnswerCount(mContext, uid);
		unreadNums += getUserNewMsgCount(mContext, uid);
		
		return unreadNums;
	}
	
//	获取用户UID
	public static String getUID(Context mContext) {
		// Static and independent of the cache file: the uid comes only from Preferences.
		Preferences prefs = new Preferences(mContext);
		return prefs.uid();
	}
}
