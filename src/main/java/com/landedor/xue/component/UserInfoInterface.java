/*
 * Callbacks UserInfo uses to report login start, success and failure, and user-info fetch results
 * as raw response text.
 */
package com.landedor.xue.component;

public interface UserInfoInterface {

	public void didStartUserLogin();
	
	public void didSuccessUserLogin(String content);
	
	public void didFailureUserLogin(String content);
	
	public void didSuccessGetUserInfo(String content);
	
	public void didFailureGetUserInfo(String content);
	
}
