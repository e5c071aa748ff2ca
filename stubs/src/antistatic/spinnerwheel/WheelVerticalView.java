/*
 * Stand-in for the android-spinnerwheel library's vertical wheel, which no package registry
 * serves: the items stack from previous (top) to next (bottom).
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs, VERTICAL);
	}
}
