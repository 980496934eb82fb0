// Stand-in for the push SDK's MessageWebViewClient: keeps the links of a message's web page in its WebView.
package cn.jpush.android.ui;

import android.webkit.WebViewClient;

import cn.jpush.android.message.BasePushMessage;

public class MessageWebViewClient extends WebViewClient {
	public MessageWebViewClient(BasePushMessage message) {
	}
}
