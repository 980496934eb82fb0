// Stand-in for the push SDK's CloseClickListener: the close button of a GalleryPopup.
package cn.jpush.android.message;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	private final GalleryPopup owner;

	CloseClickListener(GalleryPopup owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.dialog.dismiss();
	}
}
