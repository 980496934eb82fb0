/*
 * Pairs a subject's id and name with its grade's id and name in public mutable fields; each
 * constant holds the matching field name.
 */
package com.landedor.xue.model;

public class Subject {
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String GRADE_ID = "grade_id" ;
	public static final String GRADE_NAME ="grade_name";

	public String id;
	public String name;
	public String grade_id;
	public String grade_name;

	public Subject(String id, String name, String grade_id, String grade_name) {
		this.id = id;
		this.name = name;
		this.grade_id = grade_id;
		this.grade_name = grade_name;
	}
}
