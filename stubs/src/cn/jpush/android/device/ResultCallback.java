// Stand-in for the push SDK's ResultCallback: told the result of an HttpUtil.requestAsync request.
package cn.jpush.android.device;

public interface ResultCallback {
	void onResult(boolean ok, String response);
}
