// Stand-in for the push SDK's SilentMessage: a message that shows nothing until its file is downloaded.
package cn.jpush.android.message;

public abstract class SilentMessage extends PushMessage2 {
	public String titleText, contentText, bodyText;
}
