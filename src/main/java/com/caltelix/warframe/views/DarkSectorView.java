/*
 * Plain LinearLayout subclass that adds no behaviour, only the constructors the framework calls
 * when it inflates the view from layout XML.
 */
package com.caltelix.warframe.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DarkSectorView extends LinearLayout {

	public DarkSectorView(Context context) {
		super(context);
	}

	public DarkSectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public DarkSectorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
