/*
 * Stand-in for the android-spinnerwheel library's listener, which no package registry serves.
 */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
	/** Called when the wheel's current item moves from index oldValue to index newValue. */
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
