/*
 * Plain grade record with public, mutable id, name and count strings.
 */
package com.landedor.xue.model;

/**
 * 可订阅的年级圈子
 */
public class Grade {
	public String id;
	public String name;
	public String count;

	public Grade(String id, String name, String count) {
		this.id = id;
		this.name = name;
		this.count = count;
	}
}
