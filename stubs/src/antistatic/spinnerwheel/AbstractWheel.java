/*
 * Stand-in for the android-spinnerwheel library's wheel, which no package registry serves. It
 * shows the adapter's current item between a previous and a next control; tapping one moves to
 * that item and tells the listeners.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

public abstract class AbstractWheel extends LinearLayout {
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private final FrameLayout itemHolder;
	private NumericWheelAdapter adapter;
	private int currentItem;

	public AbstractWheel(Context context, AttributeSet attrs, int orientation) {
		super(context, attrs);
		setOrientation(orientation);
		setGravity(Gravity.CENTER);
		Button previous = new Button(context);
		previous.setText("-");
		previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(currentItem - 1);
			}
		});
		Button next = new Button(context);
		next.setText("+");
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(currentItem + 1);
			}
		});
		itemHolder = new FrameLayout(context);
		addView(previous);
		addView(itemHolder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		addView(next);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		showItem();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to item index, kept within the adapter's items, and tells the listeners of a change. */
	public void setCurrentItem(int index) {
		if (adapter == null) return;
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index == currentItem) return;
		int old = currentItem;
		currentItem = index;
		showItem();
		for (OnWheelChangedListener listener : listeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	private void showItem() {
		itemHolder.removeAllViews();
		if (adapter != null && adapter.getItemsCount() > 0) {
			itemHolder.addView(adapter.getItem(currentItem, itemHolder));
		}
	}
}
