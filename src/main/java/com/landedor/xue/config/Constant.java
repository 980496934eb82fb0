/*
 * Domain suffixes offered, in order, by the email address autocomplete.
 */
package com.landedor.xue.config;

public class Constant {
	// 邮箱自动补全的域名
	public static final String[] autoEmails = { "qq.com", "163.com", "126.com", "sina.com",
			"sohu.com", "gmail.com", "hotmail.com", "yahoo.com" };
}
