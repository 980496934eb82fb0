/*
 * Wraps one private SharedPreferences file holding the login account, a logged-out flag and the
 * home page's chosen grade ids; each getter falls back to a default when its key is missing.
 */
package com.landedor.xue.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户账号和首页圈子的本地设置，未设置时返回 ""
 */
public class Preferences {
	private SharedPreferences sp;

	public Preferences(Context context) {
		sp = context.getSharedPreferences("zuoye", Context.MODE_PRIVATE);
	}

	public String uid() {
		return sp.getString("uid", "");
	}

	public void setUID(String uid) {
		// commit writes synchronously, so the value is stored before the setter returns; every
		// setter here works the same way.
		sp.edit().putString("uid", uid).commit();
	}

	public String uname() {
		return sp.getString("uname", "");
	}

	public void setUname(String uname) {
		sp.edit().putString("uname", uname).commit();
	}

	public String passwd() {
		return sp.getString("passwd", "");
	}

	public void setPasswd(String passwd) {
		sp.edit().putString("passwd", passwd).commit();
	}

	public boolean isLogout() {
		return sp.getBoolean("is_logout", false);
	}

	public void setIsLogout(boolean isLogout) {
		sp.edit().putBoolean("is_logout", isLogout).commit();
	}

	// 首页已添加的圈子（年级id，以逗号分隔）
	public String addedIndexGradeIds() {
		return sp.getString("added_index_grade_ids", "");
	}

	public void setAddedIndexGradeIds(String ids) {
		sp.edit().putString("added_index_grade_ids", ids).commit();
	}
}
