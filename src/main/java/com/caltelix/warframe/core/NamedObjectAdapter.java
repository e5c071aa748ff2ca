/*
 * Adapts an array of named objects to list rows, each showing a label and an optional image.
 * getView reuses recycled rows through a ViewHolder kept in the row tag. It labels each row with
 * the object's name and loads an image found by getName under the folder chosen at construction.
 */
package com.caltelix.warframe.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;

import java.io.File;

public class NamedObjectAdapter extends ArrayAdapter<NamedObject> {

	Context ctx;
	NamedObject[] data;
	int resId;
	String folder;

	/**
	 * The image folder is the xmlTag of Data.updateableData at folderID. The context must be an
	 * Activity, because getView casts it in order to inflate rows.
	 */
	public NamedObjectAdapter(Context context, int resource, int folderID, NamedObject[] objects) {
		super(context, resource, objects);
		ctx = context;
		resId = resource;
		data = objects;
		folder = Data.updateableData[folderID].xmlTag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View row;

		if (convertView == null) {
			row = ((Activity) ctx).getLayoutInflater().inflate(resId, parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) row.findViewById(R.id.text);
			holder.iv = (ImageView) row.findViewById(R.id.image);
			row.setTag(holder);
		}
		else {
			row = convertView;
			holder = (ViewHolder) row.getTag();
		}

		holder.tv.setText(data[position].name);
		String path = Data.getDir() + "/Warframe Utility/images/" + folder + "/" + data[position].getName() + ".png";
		// A missing file makes the image INVISIBLE, which keeps its space; both branches set
		// visibility, so a recycled row never keeps a stale state.
		if (new File(path).exists()) {
			holder.iv.setVisibility(View.VISIBLE);
			Data.displayImage(path, holder.iv);
		}
		else holder.iv.setVisibility(View.INVISIBLE);

		return row;
	}

	private class ViewHolder {
		TextView tv;
		ImageView iv;
	}
}
