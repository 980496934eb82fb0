/*
 * Holds one question record as a flat set of string fields plus two booleans, filled either all at
 * once by the 28-argument constructor or one field at a time through setters. Nothing is parsed or
 * validated: counts, times and ids stay exactly as the caller supplied them. The class implements
 * Serializable, so a whole record can be written out by Java serialization, for example as an
 * Intent or Bundle extra. toString prints every field, with the image array expanded item by item,
 * for logging.
 */
package com.landedor.xue.model;

import java.io.Serializable;
import java.util.Arrays;

public class CircleQuestionItem implements Serializable {
	private String id;
	private String subject_id;
	private String course_id;
	private String course; // 科目name
	private String uid;
	private String nickname;
	private String content;
	private String record;
	/**
	 * The image paths are kept in the caller's own array, not a copy, so later changes to that
	 * array show up here.
	 */
	private String[] image;
	/**
	 * The counts are stored as text; a caller must parse them before doing arithmetic and must
	 * handle null or non-numeric values itself.
	 */
	private String hit_count; // 点击数
	private String attention_count; // 关注数
	private String answer_count;
	private String come_from;
	private String emerg;
	private String school_id;
	private String school;
	private String grade;
	private String classs;
	private String status;
	private String unread;
	private String last_answer_time;
	private String create_time;
	private String tctime;
	private String actime;
	private String avatar ;
	private String follow_count;
	/**
	 * The only two non-string fields; both default to false if a record is built any way other
	 * than through the constructor.
	 */
	private boolean follow_status;
	private boolean is_closed ;

	/**
	 * Arguments are positional and most are adjacent Strings, so swapping two of them still
	 * compiles; the order must match the field list exactly.
	 */
	public CircleQuestionItem(String id, String subject_id, String course_id, String course, String uid,
			String nickname, String content, String record, String[] image, String hit_count,
			String attention_count, String answer_count, String come_from, String emerg,
			String school_id, String school, String grade, String classs, String status,
			String unread, String last_answer_time, String create_time, String tctime, String actime, String avatar,
			String follow_count, boolean follow_status , boolean is_closed) {
		super();
		this.id = id;
		this.subject_id = subject_id;
		this.course_id = course_id;
		this.course = course;
		this.uid = uid;
		this.nickname = nickname;
		this.content = content;
		this.record = record;
		this.image = image;
		this.hit_count = hit_count;
		this.attention_count = attention_count;
		this.answer_count = answer_count;
		this.come_from = come_from;
		this.emerg = emerg;
		this.school_id = school_id;
		this.school = school;
		this.grade = grade;
		this.classs = classs;
		this.status = status;
		this.unread = unread;
		this.last_answer_time = last_answer_time;
		this.create_time = create_time;
		this.tctime = tctime;
		this.actime = actime;
		this.avatar = avatar;
		this.follow_count = follow_count;
		this.follow_status = follow_status;
		this.is_closed = is_closed;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject_id() {
		return subject_id;
	}
	
	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}
	
	public String getCourse_id() {
		return course_id;
	}
	
	public void setSubject_id(String subject_id) {
		this.subject_id = subject_id;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this record.
	 */
	public String[] getImage() {
		return image;
	}

	/**
	 * Stores the reference as given; null is accepted, and toString then prints "null" for it.
	 */
	public void setImage(String[] image) {
		this.image = image;
	}

	public String getHit_count() {
		return hit_count;
	}

	public void setHit_count(String hit_count) {
		this.hit_count = hit_count;
	}

	public String getAttention_count() {
		return attention_count;
	}

	public void setAttention_count(String attention_count) {
		this.attention_count = attention_count;
	}

	public String getAnswer_count() {
		return answer_count;
	}

	public void setAnswer_count(String answer_count) {
		this.answer_count = answer_count;
	}

	public String getCome_from() {
		return come_from;
	}

	public void setCome_from(String come_from) {
		this.come_from = come_from;
	}

	public String getEmerg() {
		return emerg;
	}

	public void setEmerg(String emerg) {
		this.emerg = emerg;
	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getClasss() {
		return classs;
	}

	public void setClasss(String classs) {
		this.classs = classs;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}

	public String getLast_answer_time() {
		return last_answer_time;
	}

	public void setLast_answer_time(String last_answer_time) {
		this.last_answer_time = last_answer_time;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getTctime() {
		return tctime;
	}

	public void setTctime(String tctime) {
		this.tctime = tctime;
	}

	public String getActime() {
		return actime;
	}

	public void setActime(String actime) {
		this.actime = actime;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	/**
	 * These last three fields use camelCase accessor names (getFollowCount, getFollowStatus,
	 * getIsClose) that do not match their snake_case field names, unlike every other accessor
	 * here.
	 */
	public String getFollowCount() {
		return follow_count;
	}
	
	public void setFollowCount(String follow_count) {
		this.follow_count = follow_count;
	}
	
	public boolean getFollowStatus() {
		return follow_status;
	}
	
	public void setFollowStatus(boolean follow_status) {
		this.follow_status = follow_status;
	}
	
	public boolean getIsClose() {
		return is_closed;
	}
	
	public void setIsClose(boolean is_closed) {
		this.is_closed = is_closed;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the image contents as "[a, b]" instead of an array identity hash;
		// the label for course_id is spelled "cource_id" in the output.
		return "CircleQuestionItem [id=" + id + ", subject_id=" + subject_id
				+ ",cource_id = "+ course_id + ", course=" + course + ", uid=" + uid + ", nickname="
				+ nickname + ", content=" + content + ", record=" + record + ", image="
				+ Arrays.toString(image) + ", hit_count=" + hit_count + ", attention_count="
				+ attention_count + ", answer_count=" + answer_count + ", come_from=" + come_from
				+ ", emerg=" + emerg + ", school_id=" + school_id + ", school=" + school
				+ ", grade=" + grade + ", classs=" + classs + ", status=" + status + ", unread="
				+ unread + ", last_answer_time=" + last_answer_time + ", create_time="
				+ create_time + ", tctime=" + tctime + ", actime = "+actime
				+ ", avatar = "+avatar+", follow_count =" + follow_count
				+ ", follow_status =" + follow_status + ", is_closed ="+ is_closed+"]";
	}

}
