package com.caltelix.warframe.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/**
 * Everything the codex, the calculators and the lists show by name. Sorting is by name.
 */
public abstract class NamedObject implements Serializable, Comparable<NamedObject> {
	private static final long serialVersionUID = 1L;

	public String name;

	/**
	 * The name used for image files and lookups. Subclasses with a translated name return the
	 * English one.
	 */
	public String getName() {
		return name;
	}

	public abstract View getView(Activity activity, ViewGroup root);

	@Override
	public int compareTo(NamedObject another) {
		return name.compareTo(another.name);
	}
}
