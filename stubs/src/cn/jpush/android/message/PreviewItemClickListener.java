// Stand-in for the push SDK's PreviewItemClickListener: a tap on an image acts as the action button when there
// is one.
package cn.jpush.android.message;

import android.view.View;
import android.widget.AdapterView;

final class PreviewItemClickListener implements AdapterView.OnItemClickListener {
	private final GalleryPopup owner;
	private final boolean action;

	PreviewItemClickListener(GalleryPopup owner, boolean action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (action) {
			new ActionClickListener(owner).onClick(view);
		}
	}
}
