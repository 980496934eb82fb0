// Stand-in for the push SDK's UrlMessage: a message that opens its url.
package cn.jpush.android.message;

public abstract class UrlMessage extends BasePushMessage {
}
