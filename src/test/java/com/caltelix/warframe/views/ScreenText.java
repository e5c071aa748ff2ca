package com.caltelix.warframe.views;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts a person sees in a view tree, in drawing order: text views, and the labels that the
 * app's own views draw themselves (the title and the home grid's buttons).
 */
public class ScreenText {
	public static List<String> of(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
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
