// Stand-in for the push SDK's PrevClickListener: the previous-image button of a GalleryPopup.
package cn.jpush.android.message;

import android.view.View;

class PrevClickListener implements View.OnClickListener {
	private final GalleryPopup owner;
	private final PreviewGallery gallery;
	private final int step;

	PrevClickListener(GalleryPopup owner, PreviewGallery gallery) {
		this(owner, gallery, -1);
	}

	PrevClickListener(GalleryPopup owner, PreviewGallery gallery, int step) {
		this.owner = owner;
		this.gallery = gallery;
		this.step = step;
	}

	@Override
	public void onClick(View view) {
		int position = owner.position + step;
		if (position >= 0 && position < owner.count) {
			gallery.setSelection(position, true);
		}
	}
}
