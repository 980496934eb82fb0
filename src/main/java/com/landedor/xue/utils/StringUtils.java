/*
 * Input checks by whole-string regex match, plus a linear search of an array for the first element
 * equal to a string.
 */
package com.landedor.xue.utils;

public class StringUtils {

	// 11位大陆手机号
	public static boolean isCellPhoneNum(String str) {
		// That is a 1, a digit from 3 to 9, then nine more digits.
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	public static boolean isNum(String str) {
		return str != null && str.matches("\\d+");
	}

	// 密码为6-16位字母、数字或下划线
	public static boolean isPassword(String str) {
		return str != null && str.matches("\\w{6,16}");
	}

	// 返回数组中与str相等的元素下标，没有时返回-1
	public static int findIndexInObjectArray(Object[] array, String str) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(str)) {
				return i;
			}
		}
		return -1;
	}
}
