package com.caltelix.warframe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A resource's icon in a planet's resource row: as tall as it is wide.
 */
public class ResourceImage extends ImageView {

	public ResourceImage(Context context) {
		super(context);
	}

	public ResourceImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
