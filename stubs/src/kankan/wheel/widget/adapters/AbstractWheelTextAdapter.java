// Stand-in for the android-wheel library's AbstractWheelTextAdapter: shows each item's text in a TextView, from a layout or built in code.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	private int itemResource;
	private int itemTextResource;
	private int textSize = 24;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, 0, 0);
	}

	/** itemResource 0 builds a TextView in code; itemTextResource 0 means the item's root is the TextView. */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/** In sp, for the TextViews built in code. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		return bind(cachedView, parent, getItemText(index));
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		return bind(cachedView, parent, "");
	}

	private View bind(View view, ViewGroup parent, CharSequence text) {
		if (view == null && itemResource != 0) {
			view = LayoutInflater.from(context).inflate(itemResource, parent, false);
		} else if (view == null) {
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			textView.setPadding(0, 8, 0, 8);
			view = textView;
		}
		TextView textView = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		textView.setText(text);
		return view;
	}

	/** Overridden by the app's adapters; the wheel registers no observer, it shows the items again in setViewAdapter. */
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
