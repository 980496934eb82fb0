// Stand-in for the push SDK's PopupListener: told when the user acts on a popup.
package cn.jpush.android.message;

public interface PopupListener {
	void onClick();
}
