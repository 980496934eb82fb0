/*
 * Serializable answer record whose fields are all strings except the image list, so it can travel
 * in an Intent or Bundle. Values are set once through the constructor; only the flower and egg
 * counts can change afterwards, which lets a screen update them after a vote without rebuilding
 * the item.
 */
package com.landedor.xue.model;

import java.io.Serializable;

/**
 * 一条回答，字段与接口返回的 alist / ainfo 一一对应
 */
public class CircleAnswerItem implements Serializable {
	private String id;
	private String question_id;
	private String subject_id;
	private String course_id;
	private String q_last_answer_time;
	private String q_create_time;
	private String uid;
	private String nickname;
	private String content;
	private String record;
	/**
	 * Image addresses as an array; the getter hands back this same array.
	 */
	private String[] image;
	private String comment_count;
	private String flower_count;
	private String egg_count;
	private String come_from;
	private String status;
	private String ip;
	private String create_time;
	private String avatar;

	/**
	 * Nineteen positional arguments, almost all String, so swapping two of them still compiles;
	 * callers must pass them in declared order.
	 */
	public CircleAnswerItem(String id, String question_id, String subject_id, String course_id,
			String q_last_answer_time, String q_create_time, String uid, String nickname,
			String content, String record, String[] image, String comment_count,
			String flower_count, String egg_count, String come_from, String status, String ip,
			String create_time, String avatar) {
		this.id = id;
		this.question_id = question_id;
		this.subject_id = subject_id;
		this.course_id = course_id;
		this.q_last_answer_time = q_last_answer_time;
		this.q_create_time = q_create_time;
		this.uid = uid;
		this.nickname = nickname;
		this.content = content;
		this.record = record;
		this.image = image;
		this.comment_count = comment_count;
		this.flower_count = flower_count;
		this.egg_count = egg_count;
		this.come_from = come_from;
		this.status = status;
		this.ip = ip;
		this.create_time = create_time;
		this.avatar = avatar;
	}

	public String getId() {
		return id;
	}

	public String getSubject_id() {
		return subject_id;
	}

	public String getCourse_id() {
		return course_id;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getRecord() {
		return record;
	}

	public String[] getImage() {
		return image;
	}

	public String getComment_count() {
		return comment_count;
	}

	public String getFlower_count() {
		return flower_count;
	}

	/**
	 * Takes the count as text, so any arithmetic on it has to parse and reformat the value.
	 */
	public void setFlower_count(String flower_count) {
		this.flower_count = flower_count;
	}

	public String getEgg_count() {
		return egg_count;
	}

	public void setEgg_count(String egg_count) {
		this.egg_count = egg_count;
	}

	public String getStatus() {
		return status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getAvatar() {
		return avatar;
	}
}
