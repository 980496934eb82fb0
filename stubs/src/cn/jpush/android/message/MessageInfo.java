// Stand-in for the push SDK's MessageInfo: the icon and image of a promotion message, as files or URLs.
package cn.jpush.android.message;

public class MessageInfo {
	public String iconPath, iconUrl, imagePath, imageUrl;
}
