// Stand-in for the push SDK's ActionClickListener: the action button of a GalleryPopup closes it and tells
// its listener.
package cn.jpush.android.message;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
	private final GalleryPopup owner;

	ActionClickListener(GalleryPopup owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.dialog.dismiss();
		if (owner.listener != null) {
			owner.listener.onClick();
		}
	}
}
