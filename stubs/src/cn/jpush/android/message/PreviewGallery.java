// Stand-in for the push SDK's PreviewGallery: the Gallery of a GalleryPopup.
package cn.jpush.android.message;

import android.content.Context;
import android.widget.Gallery;

final class PreviewGallery extends Gallery {
	PreviewGallery(GalleryPopup owner, Context context) {
		super(context);
	}
}
