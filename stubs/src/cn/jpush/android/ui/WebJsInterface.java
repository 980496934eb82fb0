// Stand-in for the push SDK's WebJsInterface: the object a message's web page sees; it offers the page nothing.
package cn.jpush.android.ui;

import android.content.Context;

import cn.jpush.android.message.BasePushMessage;

public class WebJsInterface {
	public WebJsInterface(Context context, BasePushMessage message) {
	}
}
