// Stand-in for the push SDK's NextClickListener: the next-image button of a GalleryPopup.
package cn.jpush.android.message;

final class NextClickListener extends PrevClickListener {
	NextClickListener(GalleryPopup owner, PreviewGallery gallery) {
		super(owner, gallery, 1);
	}
}
