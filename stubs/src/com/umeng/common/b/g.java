// Stand-in for the Umeng common SDK's string helper (g): the call the feedback resend makes.
package com.umeng.common.b;

public class g {
	/** Whether s is null or empty. */
	public static boolean c(String s) {
		return s == null || s.length() == 0;
	}
}
