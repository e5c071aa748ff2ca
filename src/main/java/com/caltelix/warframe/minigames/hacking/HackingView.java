/*
 * Draws a rotating-hex puzzle and detects when it is solved. init scales the nine piece images to
 * the display, setAllHexs builds the table of hand-placed layouts around the view centre, and
 * create picks a random layout from the difficulties the hosting activity allows. A tap turns the
 * touched hex by 60 degrees in the direction given by Hacking.rotateLeft. Once every hex reports
 * complete, a dialog shows the elapsed time, and its button starts a new puzzle. Layouts are
 * placed from the view size, so onSizeChanged runs create again to rebuild the hexes at the real
 * size.
 */
package com.caltelix.warframe.minigames.hacking;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.caltelix.warframe.AlertDialogBuilder;
import com.caltelix.warframe.R;

import java.util.ArrayList;
import java.util.Collections;

public class HackingView extends View {
	/**
	 * Indexed easy, medium, hard, matching the first dimension of all; the activity's menu toggles
	 * write to it.
	 */
	final boolean[] allowed = {true, true, true};

	/**
	 * Piece images indexed by Hex.arrayID; all of them share one size, so index 0 supplies the hex
	 * width and height everywhere.
	 */
	private final Bitmap[] hexImages = new Bitmap[9];

	private Hex[] hexs;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * all[difficulty][layout] is one puzzle: easy has three layouts, medium two and hard three.
	 */
	private Hex[][][] all;
	private AlertDialog alertDialog = null;
	/**
	 * Set when a puzzle is created and read when it is solved to report the seconds taken.
	 */
	private static long startTime;
	private int taps = 0;

	public HackingView(Context context) {
		super(context);
		init();
	}

	public HackingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HackingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init() {
		if (!isInEditMode()) {
			// The base art is 245 by 213. For example, a 1080 pixel wide portrait display gives
			// ratio 2, and 2 times 0.6 is 1.2, so each piece is scaled to 294 by 255.
			double ratio = getRatio() * 0.6;
			hexImages[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.hex1), (int) (245 * ratio), (int) (213.0 * ratio), true);
			hexImages[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.hex12), (int) (245.0 * ratio), (int) (213.0 * ratio), true);
			hexImages[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.hex124), (int) (245.0 * ratio), (int) (213.0 * ratio), true);
			hexImages[3] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.hex126), (int) (245.0 * ratio), (int) (213.0 * ratio), true);
			hexImages[4] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.hex1246), (int) (245.0 * ratio), (int) (213.0 * ratio), true);
			hexImages[5] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.hex1245), (int) (245.0 * ratio), (int) (213.0 * ratio), true);
			hexImages[6] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.hex1234), (int) (245.0 * ratio), (int) (213.0 * ratio), true);
			hexImages[7] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.hex24), (int) (245.0 * ratio), (int) (213.0 * ratio), true);
			hexImages[8] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.hex12356), (int) (245.0 * ratio), (int) (213.0 * ratio), true);
			// During construction the view has no size yet, so this first table is laid out around
			// (0, 0); onSizeChanged rebuilds it once the size is known.
			setAllHexs();
		}
	}

	@SuppressLint("DrawAllocation") protected void onDraw(Canvas c) {
		if (!isInEditMode()) {
			int hexWidth = hexImages[0].getWidth();
			int hexHeight = hexImages[0].getHeight();
			for (Hex h : hexs) {
				Matrix matrix = new Matrix();
				// Rotation pivots on the bitmap centre, and the translate puts that centre on
				// (h.x, h.y), so turning a hex never shifts it on screen.
				matrix.postRotate(h.rotation, hexWidth * 0.5f, hexHeight * 0.5f);
				c.save();
				c.translate(h.x - hexWidth * 0.5f, h.y - hexHeight * 0.5f);
				c.drawBitmap(hexImages[h.arrayID], matrix, paint);
				c.restore();
			}
		}
	}

	void create() {
		if (!isInEditMode()) {
			setAllHexs();
			// Gathers every layout of every allowed difficulty into one list, so each allowed
			// layout is equally likely, not each difficulty.
			ArrayList<Hex[]> allow = new ArrayList<Hex[]>();
			for (int i = 0; i < all.length; i++)
				if (allowed[i]) Collections.addAll(allow, all[i]);
			double randomValue = Math.random();
			// Math.random is below 1, so the index always falls inside the list; the list has
			// entries only while at least one difficulty is allowed.
			int index = (int) (allow.size() * randomValue);
			hexs = allow.get(index);
			// setAllHexs ran first and built fresh Hex objects with new random starting rotations,
			// so drawing the same layout again still starts scrambled.
			taps = 0;
			invalidate();
			startTime = System.currentTimeMillis();
		}
	}

	/**
	 * Euclidean distance truncated to an int; for example (0, 0) to (3, 4) gives 5.
	 */
	int distance(int ax, int ay, int bx, int by) {
		return (int) Math.sqrt(Math.pow(bx - ax, 2) + Math.pow(by - ay, 2));
	}

	@SuppressLint("NewApi") double getRatio() {
		Point point = new Point();
		Display d = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		point.set(d.getWidth(), d.getHeight());
		// Scales by the display width in portrait and by its height otherwise, each measured
		// against a 540 pixel reference.
		return ((getResources().getConfiguration().orientation == Configuration
				.ORIENTATION_PORTRAIT)) ? point.x / 540f : point.y / 540f;
	}

	void notifyAndReset() {
		double time = (System.currentTimeMillis() - startTime) / 1000.0;
		// Elapsed seconds are counted from startTime, which create sets; pressing Okay dismisses
		// the dialog and calls create for a new random puzzle.
		alertDialog = new AlertDialogBuilder(getContext()).setTitle("Hack Complete").setMessage
				("You took " + time + " seconds").setPositiveButton("Okay",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				create();
			}
		}).create();
		alertDialog.show();
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Rebuilds the layouts at the new size and starts a new puzzle, which also restarts the
		// timer.
		create();
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				int hexHeight = hexImages[0].getHeight();
				for (Hex h : hexs) {
					// A tap counts when it lands within half a hex height of a centre; only the
					// first matching hex in array order turns.
					if (distance(h.x, h.y, x, y) < hexHeight / 2) {
						// While the activity's rotate-left button is held the hex turns by -60
						// degrees, otherwise by 60; Hex.rotate keeps the angle between 0 and 359.
						h.rotate(Hacking.rotateLeft ? -60 : 60);
						taps++;
						invalidate();
						break;
					}
				}
				// Completion is checked on every press, including one that hit no hex.
				boolean fullyComplete = true;
				for (Hex h : hexs) if (!h.complete) {
					fullyComplete = false;
					break;
				}
				if (fullyComplete) {
					notifyAndReset();
				}
				break;
		}
		return true;
	}

	@SuppressWarnings("SuspiciousNameCombination") void setAllHexs() {
		if (!isInEditMode()) {
			int hexHeight = hexImages[0].getHeight(), hexWidth = hexImages[0].getWidth();
			// Horizontal step between neighbouring columns. For a 294 by 255 piece, 255 / (2√3) is
			// about 73.6, which truncates to 73, so the offset is 221. Neighbours sit one
			// hexHeight above or below, or one offset left or right and half a hexHeight up or
			// down.
			int offset = hexWidth - (int) (hexHeight / (2 * Math.sqrt(3)));
			// Each Hex is (x, y, index into hexImages, target rotation in degrees). The outer
			// index is the difficulty, matching allowed, and each inner array is one layout
			// centred on the view.
			all = new Hex[][][]{//Easy
					{{new Hex(getWidth() / 2, getHeight() / 2, 2, 0), new Hex(getWidth() / 2,
							getHeight() / 2 + hexHeight, 0, 0), new Hex(getWidth() / 2, getHeight
							() / 2 - hexHeight, 1, 120), new Hex(getWidth() / 2 + offset,
							getHeight() / 2 - hexHeight + (hexHeight / 2), 1, 240)},
							{new Hex(getWidth() / 2, getHeight() / 2, 7, 120), new Hex(getWidth
									() / 2, getHeight() / 2 + hexHeight, 0, 0), new Hex
									(getWidth() / 2 - offset, getHeight() / 2 - (hexHeight / 2),
									0, 120)},
							{new Hex(getWidth() / 2, getHeight() / 2 - hexHeight, 0, 120),
									new Hex(getWidth() / 2 + offset, getHeight() / 2 - (hexHeight
											/ 2), 0, 300), new Hex(getWidth() / 2, getHeight() / 2
									+ hexHeight, 0, 300), new Hex(getWidth() / 2 - offset,
									getHeight() / 2 + (hexHeight / 2), 0, 120)}},
					//Medium
					{{new Hex(getWidth() / 2, getHeight() / 2, 5, 300), new Hex(getWidth() / 2,
							getHeight() / 2 + hexHeight, 1, 0), new Hex(getWidth() / 2, getHeight
							() / 2 - hexHeight, 1, 180), new Hex(getWidth() / 2 + offset,
							getHeight() / 2 + (hexHeight / 2), 1, 240), new Hex(getWidth() / 2
							- offset, getHeight() / 2 - (hexHeight / 2), 1, 60)},
							{new Hex(getWidth() / 2, getHeight() / 2, 6, 180), new Hex(getWidth
									() / 2, getHeight() / 2 + hexHeight, 1, 300), new Hex
									(getWidth() / 2, getHeight() / 2 - hexHeight, 1, 180),
									new Hex(getWidth() / 2 - offset, getHeight() / 2 + (hexHeight
											/ 2), 3, 60), new Hex(getWidth() / 2 - offset,
									getHeight() / 2 - (hexHeight / 2), 3, 120)}},
					//Hard
					{{new Hex(getWidth() / 2, getHeight() / 2, 8, 240), new Hex(getWidth() / 2,
							getHeight() / 2 - hexHeight, 1, 180), new Hex(getWidth() / 2, getHeight
							() / 2 + hexHeight, 1, 0), new Hex(getWidth() / 2 - offset,
							getHeight() / 2 - (hexHeight / 2), 3, 120), new Hex(getWidth() / 2
							- offset, getHeight() / 2 + (hexHeight / 2), 1, 0), new Hex(getWidth
							() / 2 + offset, getHeight() / 2 + (hexHeight / 2), 1, 240)},
							{new Hex(getWidth() / 2, getHeight() / 2, 6, 300), new Hex
									(getWidth() / 2, getHeight() / 2 - hexHeight, 3, 180),
									new Hex(getWidth() / 2 + offset, getHeight() / 2 - (hexHeight
											/ 2), 3, 240), new Hex(getWidth() / 2 + offset,
									getHeight() / 2 + (hexHeight / 2), 1, 300), new Hex
									(getWidth() / 2 - offset, getHeight() / 2 - (hexHeight / 2),
											3, 120), new Hex(getWidth() / 2 - offset,
									getHeight() / 2 + (hexHeight / 2), 0, 0)},
							{new Hex(getWidth() / 2, getHeight() / 2, 5, 60), new Hex(getWidth() /
									2, getHeight() / 2 + hexHeight, 1, 60), new Hex(getWidth() / 2,
									getHeight() / 2 + hexHeight * 2, 7, 240),
									new Hex(getWidth() / 2, getHeight() / 2 - hexHeight, 8, 0),
									new Hex(getWidth() / 2, getHeight() / 2 - hexHeight * 2, 0,
											180), new Hex(getWidth() / 2 - offset,
									getHeight() / 2 - hexHeight * 3 / 2, 0, 120),
									new Hex(getWidth() / 2 - offset, getHeight() / 2 - (hexHeight
											/ 2), 3, 120), new Hex(getWidth() / 2 - offset,
									getHeight() / 2 + (hexHeight / 2), 2, 0),
									new Hex(getWidth() / 2 - offset, getHeight() / 2 + hexHeight *
											3 / 2, 7, 300), new Hex(getWidth() / 2 + offset,
									getHeight() / 2 - hexHeight * 5 / 2, 0, 180),
									new Hex(getWidth() / 2 + offset, getHeight() / 2 - hexHeight *
											3 / 2, 2, 180), new Hex(getWidth() / 2 + offset,
									getHeight() / 2 - (hexHeight / 2), 6, 180),
									new Hex(getWidth() / 2 + offset, getHeight() / 2 + (hexHeight /
											2), 6, 180), new Hex(getWidth() / 2 + offset,
									getHeight() / 2 + hexHeight * 3 / 2, 3, 300)}}};
		}
	}
}
