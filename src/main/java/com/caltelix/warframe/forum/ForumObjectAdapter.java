/*
 * Adapts an array of forum nodes to a list by letting each node build its own view.
 */
package com.caltelix.warframe.forum;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class ForumObjectAdapter extends ArrayAdapter<ForumObject> {
	private Context ctx;
	private int resId;
	private ForumObject[] data;
	
	public ForumObjectAdapter(Context context, int resource, ForumObject[] objects) {
		super(context, resource, objects);
		this.ctx = context;
		this.resId = resource;
		this.data = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every row inflates a fresh view tree; the stored context
		// must be an Activity for this cast to succeed.
		return data[position].getView((Activity) ctx, parent);
	}
}
