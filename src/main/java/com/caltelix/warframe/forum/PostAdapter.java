/*
 * Feeds a Post array to a list and lets Post.getView build each row; the context must be an
 * Activity, because it is cast to one for inflation.
 */
package com.caltelix.warframe.forum;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class PostAdapter extends ArrayAdapter<Post> {
	Context ctx;
	int resId;
	Post[] data;
	
	public PostAdapter(Context context, int resource, Post[] objects) {
		super(context, resource, objects);
		ctx = context;
		resId = resource;
		data = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return data[position].getView((Activity) ctx, parent);
	}
}
