// Stand-in for the android-wheel library's WheelView: a vertical picker showing the adapter's items around the current one, moved by dragging.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
	private int visibleItems = 5;
	private int currentItem;
	private WheelViewAdapter adapter;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private boolean scrolling;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// with wrap_content every row takes the tallest row's height
		setMeasureWithLargestChildEnabled(true);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		adapter = viewAdapter;
		currentItem = clamp(currentItem);
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index out of range is moved to the first or last item here, where the library's WheelView
	 * leaves the current item as it is unless the wheel is cyclic, when it wraps the index round.
	 */
	public void setCurrentItem(int index) {
		index = clamp(index);
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int clamp(int index) {
		return Math.max(0, Math.min(index, count() - 1));
	}

	/** Lays out visibleItems rows with the current item in the middle; the others are dimmed. */
	private void rebuild() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			View item = i >= 0 && i < count() ? adapter.getItem(i, null, this) : adapter.getEmptyItem(null, this);
			if (item == null) {
				item = new TextView(getContext());
			}
			item.setAlpha(i == currentItem ? 1f : 0.35f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	/** Each drag of one row's height moves the current item by one. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The current item moves only while the finger drags here, with no fling after release and
		// no animated settling onto a row, unlike the library's WheelView.
		int rowHeight = getHeight() / visibleItems;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			int steps = rowHeight == 0 ? 0 : (int) ((event.getY() - lastY) / rowHeight);
			if (steps != 0) {
				if (!scrolling) {
					scrolling = true;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				lastY += steps * rowHeight;
				setCurrentItem(currentItem - steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
