/*
 * Immutable system message holding only its id and text, both set at construction.
 */
package com.landedor.xue.model;

/**
 * 一条系统消息
 */
public class CenterMsg {
	private String id;
	private String content;

	public CenterMsg(String id, String content) {
		this.id = id;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}
}
