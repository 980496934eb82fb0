/*
 * One leaderboard row built from nine strings; only uid, count, nickname and avatar have getters
 * here.
 */
package com.landedor.xue.model;

/**
 * 排行榜的一行
 */
public class RankItem {
	private String uid;
	private String cnt;
	private String nickname;
	private String school;
	private String grade;
	private String clazz;
	private String areas;
	private String avatar;
	private String type;

	public RankItem(String uid, String cnt, String nickname, String school, String grade,
			String clazz, String areas, String avatar, String type) {
		this.uid = uid;
		this.cnt = cnt;
		this.nickname = nickname;
		this.school = school;
		this.grade = grade;
		this.clazz = clazz;
		this.areas = areas;
		this.avatar = avatar;
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * The count stays a string, so any numeric sort or sum must parse it first.
	 */
	public String getCnt() {
		return cnt;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}
}
