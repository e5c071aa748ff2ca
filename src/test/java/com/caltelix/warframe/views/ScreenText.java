package com.caltelix.warframe.views;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts a person sees in a view tree, in drawing order: text views, and the labels that the
 * app's own views draw themselves (the title and the home grid's buttons). Also a tap on a home
 * grid button.
 */
public class ScreenText {
	public static List<String> of(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	/** Taps the home-grid button at this position, as a finger would. */
	public static void tapHomeButton(View root, int position) {
		List<HomeScreenButton> buttons = new ArrayList<>();
		findButtons(root, buttons);
		HomeScreenButton button = buttons.get(position);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static void findButtons(View view, List<HomeScreenButton> buttons) {
		if (view instanceof HomeScreenButton) buttons.add((HomeScreenButton) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findButtons(((ViewGroup) view).getChildAt(i), buttons);
	}

	/** The row on screen of a list whose texts include this one. */
	public static View row(android.widget.ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (of(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	/** The first view of this class in a view tree, or null. */
	public static <T extends View> T first(View view, Class<T> cls) {
		if (cls.isInstance(view)) return cls.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) return found;
			}
		return null;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof android.widget.TextView) {
			CharSequence text = ((android.widget.TextView) view).getText();
			if (text != null && text.length() > 0) texts.add(text.toString());
		} else if (view instanceof TitleView) {
			texts.add(((TitleView) view).text);
		} else if (view instanceof HomeScreenButton) {
			texts.add(((HomeScreenButton) view).text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
		}
	}
}
