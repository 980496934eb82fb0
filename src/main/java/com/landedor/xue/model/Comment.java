/*
 * Serializable comment on an answer, built once through the constructor and read through getters;
 * it has no setters, so a changed comment means a new object.
 */
package com.landedor.xue.model;

import java.io.Serializable;

/**
 * 回答下的一条评论，字段与接口返回的 clist 一一对应
 */
public class Comment implements Serializable {
	private String id;
	private String answer_id;
	private String question_id;
	private String subject_id;
	private String uid;
	private String nickname;
	private String content;
	private String record;
	private String come_from;
	private String status;
	private String ip;
	private String create_time;
	private String avatar;

	/**
	 * Thirteen positional arguments, every one a String, so their order must match the declaration
	 * exactly; a swap would compile silently.
	 */
	public Comment(String id, String answer_id, String question_id, String subject_id,
			String uid, String nickname, String content, String record, String come_from,
			String status, String ip, String create_time, String avatar) {
		this.id = id;
		this.answer_id = answer_id;
		this.question_id = question_id;
		this.subject_id = subject_id;
		this.uid = uid;
		this.nickname = nickname;
		this.content = content;
		this.record = record;
		this.come_from = come_from;
		this.status = status;
		this.ip = ip;
		this.create_time = create_time;
		this.avatar = avatar;
	}

	public String getId() {
		return id;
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

	public String getCreate_time() {
		return create_time;
	}

	public String getAvatar() {
		return avatar;
	}
}
