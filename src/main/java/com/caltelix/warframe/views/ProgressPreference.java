/*
 * Shows a preference row with a title, summary and progress bar whose state lives in fields rather
 * than in the row's views. Each setter stores its value and, once getView has bound a row, pushes
 * it straight into that row. In turn, getView copies every stored value into the row it returns,
 * so a recreated or recycled row shows the current state. Setters may therefore be called before
 * any row exists.
 */
package com.caltelix.warframe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.caltelix.warframe.R;

public class ProgressPreference extends Preference {
	private CharSequence title = "";
	private CharSequence summary = "";
	private int progress = 0;
	private int max = 0;
	/**
	 * The defaults are max and progress 0, and a bar that is indeterminate and hidden until
	 * setProgressVisible(true) is called.
	 */
	private boolean progressVisible = false;
	private boolean indeterminate = true;

	/**
	 * The row most recently returned by getView, and null until then, which is why every setter
	 * checks it before touching widgets.
	 */
	private View view;

	public ProgressPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.preference_progress);
	}

	public ProgressPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_progress);
	}

	public ProgressPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.preference_progress);
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		if (view != null) {
			((ProgressBar) view.findViewById(R.id.progress)).setMax(max);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		if (view != null) {
			((TextView) view.findViewById(R.id.title)).setText(title);
		}
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}

	@Override
	public void setSummary(CharSequence summary) {
		this.summary = summary;
		if (view != null) {
			((TextView) view.findViewById(R.id.summary)).setText(summary);
		}
	}

	@Override
	public CharSequence getSummary() {
		return summary;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		if (view != null) {
			((ProgressBar) view.findViewById(R.id.progress)).setProgress(progress);
		}
	}

	public int getProgress() {
		return progress;
	}

	public void setProgressVisible(boolean progressVisible) {
		this.progressVisible = progressVisible;
		if (view != null) {
			view.findViewById(R.id.progress).setVisibility(progressVisible ? View.VISIBLE : View.GONE);
		}
	}

	public boolean isProgressVisible() {
		return progressVisible;
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
		if (view != null) {
			((ProgressBar) view.findViewById(R.id.progress)).setIndeterminate(indeterminate);
		}
	}

	public boolean isIndeterminate() {
		return indeterminate;
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// Keeps the returned row so later setter calls update it live, then rebinds all six stored
		// values onto it.
		view = super.getView(convertView, parent);
		((TextView) view.findViewById(R.id.title)).setText(title);
		((TextView) view.findViewById(R.id.summary)).setText(summary);
		// The maximum first, so that the progress is not clamped to the old one.
		((ProgressBar) view.findViewById(R.id.progress)).setMax(max);
		((ProgressBar) view.findViewById(R.id.progress)).setProgress(progress);
		// GONE rather than INVISIBLE, so a hidden bar takes no space in the row.
		view.findViewById(R.id.progress).setVisibility(progressVisible ? View.VISIBLE : View.GONE);
		((ProgressBar) view.findViewById(R.id.progress)).setIndeterminate(indeterminate);
		return view;
	}
}
