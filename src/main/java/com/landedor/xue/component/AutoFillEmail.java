/*
 * Builds email suggestions: the text before the first @ is kept as the user name and paired with
 * every given domain that starts with the text after it.
 */
package com.landedor.xue.component;

import com.landedor.xue.adapter.AutoFillEmailAdapter;

/**
 * 邮箱自动补全：按已输入的内容给出 用户名@域名 的候选
 */
public class AutoFillEmail {
	public static void autoAddEmails(String input, AutoFillEmailAdapter adapter, String[] emails) {
		if (input.length() == 0) {
			return;
		}
		int at = input.indexOf("@");
		String name = at < 0 ? input : input.substring(0, at);
		// With no @ the domain is empty, which every entry starts with, so "li" yields "li@" plus
		// each domain in order.
		String domain = at < 0 ? "" : input.substring(at + 1);
		for (String email : emails) {
			if (email.startsWith(domain)) {
				adapter.mList.add(name + "@" + email);
			}
		}
	}
}
