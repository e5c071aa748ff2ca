/*
 * Models one node of a forum index tree and builds its view. Each node holds a name rendered as
 * HTML, a target url, a depth and its child nodes. getView inflates the node and recursively adds
 * each child's view into a nested, indented container. Touching a node with children expands or
 * collapses that container, while touching a leaf opens Forums with its url.
 */
package com.caltelix.warframe.forum;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.core.NamedObject;

import java.util.ArrayList;

public class ForumObject extends NamedObject {
	private static final long serialVersionUID = 1L;
	String url;
	/**
	 * Depth 0 marks a top-level node, the only kind that keeps the bar visible.
	 */
	int depth = -1;
	boolean pinned = false;
	ArrayList<ForumObject> children = new ArrayList<ForumObject>();
	
	public ForumObject() {}

	public ForumObject(String name, String url, int depth) {
		this.name = name;
		this.url = url;
		this.depth = depth;
	}
	
	public ForumObject(String name, String url, int depth, boolean pinned) {
		this(name, url, depth);
		this.pinned = pinned;
	}
	
	void addChild(ForumObject child) {
		children.add(child);
	}
	
	public View getView(Activity activity) {
		return getView(activity, null);
	}

	@Override
	public View getView(final Activity activity, ViewGroup root) {
		View v = activity.getLayoutInflater().inflate(R.layout.forum_object, root, false);
		((TextView) v.findViewById(R.id.name)).setText(Html.fromHtml(name));
		if (depth != 0) v.findViewById(R.id.bar).setVisibility(View.GONE);
		if (children.size() > 0) {
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.sub);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
			// Children are indented by (depth+1)*15 dp, so depth 0 gives 15 dp and depth 1 gives
			// 30 dp.
			lp.leftMargin = Data.dpToPixels((depth+1)*15);
			ll.setLayoutParams(lp);
			for (int i = 0; i < children.size(); i++) {
				View v2 = children.get(i).getView(activity, null);
				ll.addView(v2);
				// The first child loses its top margin and the last child loses its bottom
				// margin. With one child, index 0 is both, but only its top margin is cleared.
				if (i == 0 || i == children.size()-1) {
					LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) v2.getLayoutParams();
					if (i == 0) {
						lp2.topMargin = 0;
					}
					else lp2.bottomMargin = 0;
					v2.setLayoutParams(lp2);
				}
			}
		}
		else v.findViewById(R.id.sub).setVisibility(View.GONE);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN highlights the name. ACTION_UP has no break, so after toggling or
				// opening it falls through to restore the white text, just as a cancel does.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((TextView) v.findViewById(R.id.name)).setTextColor(0xFF33B5E5);
					break;
					case MotionEvent.ACTION_UP:
						if (children.size() > 0) {
							if (v.findViewById(R.id.sub).getVisibility() == View.GONE)
								v.findViewById(R.id.sub).setVisibility(View.VISIBLE);
							else v.findViewById(R.id.sub).setVisibility(View.GONE);
						}
						if (children.size() == 0) {
							activity.startActivity(new Intent(activity, Forums.class)
							.putExtra("url", url));
						}
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						((TextView) v.findViewById(R.id.name)).setTextColor(0xFFFFFFFF);
					break;
				}
				// Returning true consumes every touch event for this view.
				return true;
			}
		});
		return v;
	}
}
