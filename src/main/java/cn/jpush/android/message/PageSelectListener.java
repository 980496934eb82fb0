/*
 * Keeps the gallery popup's page index and arrow buttons in step with the gallery's selection.
 */
package cn.jpush.android.message;

import android.view.View;
import android.widget.AdapterView;

/*package*/ final class PageSelectListener implements AdapterView.OnItemSelectedListener {
	
	final GalleryPopup owner;
	
	/*package*/ PageSelectListener(GalleryPopup owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void onItemSelected(AdapterView adapterview, View view, int realpos, long l) {
		owner.position = realpos;
		// With count 3, position 0 hides prev, 2 hides next and 1 shows both. With count 1, both
		// arrows hide.
		if (realpos <= 0) {
			owner.prevButton.setVisibility(View.GONE);
		} else {
			owner.prevButton.setVisibility(View.VISIBLE);
		}
		if (realpos >= owner.count - 1) {
			owner.nextButton.setVisibility(View.GONE);
		} else {
			owner.nextButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public final void onNothingSelected(AdapterView adapterview) {
		
	}
}
