/*
 * Holds one forum post and builds its list row. The author goes into one of three name views
 * chosen by authorType, and the HTML content is rendered with clickable links. ImageDownloader
 * fetches images in the content: it hands Html an empty placeholder at once and fills it from a
 * background GetterThread. That thread then has the main thread size the placeholder and lay the
 * text out again.
 */
package com.caltelix.warframe.forum;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltelix.warframe.AlertDialogBuilder;
import com.caltelix.warframe.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Post {
	/**
	 * authorType is null for ordinary members, "dev" for the app's developer, and any other value
	 * for staff.
	 */
	String author, authorType, content;
	
	public Post(String author, String authorType, String content) {
		this.author = author;
		this.authorType = authorType;
		this.content = content;
	}

	/**
	 * Each call inflates a new row and starts one download per image in the content, since no view
	 * is reused.
	 */
	View getView(final Activity a, ViewGroup parent) {
		View v = a.getLayoutInflater().inflate(R.layout.post, parent, false);
		
		// Exactly one of name, devName and staffName stays visible; the dev and staff names also
		// open a dialog on tap.
		if (authorType == null) {
			v.findViewById(R.id.devName).setVisibility(View.GONE);
			v.findViewById(R.id.staffName).setVisibility(View.GONE);

			((TextView) v.findViewById(R.id.name)).setText(author);
		} else if (authorType.equals("dev")) {
			((TextView) v.findViewById(R.id.devName)).setText(author);
			v.findViewById(R.id.staffName).setVisibility(View.GONE);
			v.findViewById(R.id.name).setVisibility(View.GONE);

			v.findViewById(R.id.devName).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialogBuilder(a).setMessage(author + " is the developer of this app, Warframe Utility").show();
				}
			});
		} else {
			v.findViewById(R.id.devName).setVisibility(View.GONE);
			((TextView) v.findViewById(R.id.staffName)).setText(author);
			v.findViewById(R.id.name).setVisibility(View.GONE);

			v.findViewById(R.id.staffName).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialogBuilder(a).setMessage(author + " is a staff member at Digital Extremes").show();
				}
			});
		}
		
		final TextView content = (TextView) v.findViewById(R.id.content);
		// Html calls the getter for each img tag with its src, and the getter keeps this TextView
		// so it can be refreshed once the image arrives.
		content.setText(Html.fromHtml(this.content, new ImageDownloader(a, content), null));
		// LinkMovementMethod makes taps on links in the rendered HTML open them.
		content.setMovementMethod(new LinkMovementMethod());
		
		return v;
	}
	
	class ImageDownloader implements Html.ImageGetter {
		Context ctx;
		View container;
		
		public ImageDownloader(Context ctx, View container) {
			this.ctx = ctx;
			this.container = container;
		}
		
		@Override
		public Drawable getDrawable(String source) {
			// Returned with empty bounds, so the image takes no space until the thread sets its
			// size.
			URLDrawable ud = new URLDrawable();
			new GetterThread(ud, source).start();
			return ud;
		}
		
		class URLDrawable extends BitmapDrawable {
			protected Bitmap bitmap;
			
			@Override
			public void draw(Canvas canvas) {
				// Draws nothing until the GetterThread assigns bitmap.
				if (bitmap != null) {
					Log.w("", "" + getBounds());
					Paint p = new Paint();
					p.setColor(0xFF00FF00);
					p.setStyle(Paint.Style.FILL_AND_STROKE);
					canvas.drawRect(getBounds(), p);
					canvas.drawBitmap(bitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), getPaint());
				}
			}
		}
		
		class GetterThread extends Thread {
			URLDrawable ud;
			String url;
			Bitmap b = null;
			
			public GetterThread(URLDrawable ud, String url) {
				this.ud = ud;
				this.url = url;
			}

			@Override
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setAllowUserInteraction(false);
					con.setInstanceFollowRedirects(true);
					con.setRequestMethod("GET");
					con.connect();
					// A 304 or 404 ends the attempt and leaves the placeholder empty; any other
					// code but 200 falls through with b still null.
					if (con.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED || con.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
						con.disconnect();
						return;
					}
					
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = con.getInputStream();
						// decodeStream returns null for data it cannot decode, which skips the
						// update below.
						b = BitmapFactory.decodeStream(in);
						in.close();
					}
					
					con.disconnect();
					
					if (b != null) {
						ud.bitmap = b;
						Log.i("", b.getWidth() + ", " + b.getHeight());
						
						// Bounds and the TextView may only be changed on the main thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// Bounds equal the bitmap's pixel size, e.g. a 640 by 480 image
								// takes 640 by 480 in the text.
								ud.setBounds(0, 0, b.getWidth(), b.getHeight());
								container.invalidate();
								// The text is laid out again, so that the span takes the image's size.
								((TextView) container).setText(((TextView) container).getText());
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
