/*
 * Draws a mod card by scaling a 248x342 reference layout into a target rectangle: the rarity or
 * aura background, the mod picture, the polarity icon, the name, energy cost, description, target
 * and rarity labels, and the rank bars. onAttachedToWindow has to run before the first draw,
 * because it loads the bitmaps that every instance shares. setMod stores a clone of the mod, loads
 * its picture from the data directory and measures how much of it is transparent at the bottom.
 * draw then raises the text by that amount. The slot polarity from setPolarity sets the energy
 * colour and chooses the plain, blue or red polarity icon.
 */
package com.caltelix.warframe.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.core.Aura;
import com.caltelix.warframe.core.Mod;
import com.caltelix.warframe.core.Mod.Polarity;
import com.caltelix.warframe.core.Stance;
import com.caltelix.warframe.core.WarframeMod;

import java.util.Locale;

public class ModView extends View {
	public Mod mod;
	public Polarity polarity = Polarity.NONE;
	/**
	 * Milliseconds of wall-clock time spent in the last draw call, including any picture file
	 * decoded during it.
	 */
	public long renderTime = 0;

	TextPaint descPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	TextPaint energyPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	/**
	 * Reference card height; each position in draw is a coordinate in 248x342 space divided by
	 * width or height and multiplied by the target size, e.g. the name's x offset 18/248 of a 496
	 * px card is 36 px.
	 */
	float height = 342;
	TextPaint infoPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	TextPaint namePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

	Paint paint = new Paint();

	/**
	 * Fraction of the mod picture's height above its first transparent row; 1 when none is found,
	 * so the text below the picture is not shifted.
	 */
	float percentageHeight = 1;

	/**
	 * Static bitmaps are shared by all instances and decoded once, on the first attach.
	 */
	static Bitmap blank;
	Bitmap modImage;
	static Bitmap modAura, modCommon, modEmpty, modRare, modUncommon;
	/**
	 * Stays empty until onSizeChanged gives the real size, so onDraw before then draws into a zero
	 * rectangle.
	 */
	Rect bounds = new Rect();
	float width = 248;

	public ModView(Context ctx) {
		super(ctx);
	}

	public ModView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	@Override
	public void onAttachedToWindow() {
		// modEmpty doubles as the flag for the one-time load, so every static bitmap and
		// PolarityBitmaps are decoded together on the first attach only.
		if (modEmpty == null) {
			modEmpty = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mod_empty);
			modCommon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mod_common);
			modUncommon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mod_uncommon);
			modRare = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mod_rare);
			modAura = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mod_aura);
			blank = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mod_blank);
			PolarityBitmaps.init(getContext());
		}

		// Unlike the bitmaps, the font is loaded again on each attach.
		Typeface t = Typeface.createFromAsset(getContext().getAssets(), "fonts/verdana.ttf");
		namePaint.setTypeface(t);
		energyPaint.setTypeface(t);
		descPaint.setTypeface(t);

		infoPaint.setColor(0xFFFFFFFF);
		descPaint.setColor(0xFFD6D3D5);
	}

	@Override
	public void onDraw(Canvas c) {
		draw(c, bounds);
	}

	/**
	 * Takes an explicit rectangle so the card can be drawn at any size and position; every offset
	 * is scaled from the reference layout.
	 */
	void draw(Canvas c, Rect r) {
		long start = System.currentTimeMillis();

		RectF imageRect = new RectF();

		// Background
		if (mod == null) {
			c.drawBitmap(modEmpty, null, r, paint);
		} else {
			if (mod instanceof Aura) {
				c.drawBitmap(modAura, null, r, paint);
			} else {
				// There is no default case, so a rarity other than these three leaves the
				// background undrawn.
				switch (mod.rarity) {
					case COMMON:
						c.drawBitmap(modCommon, null, r, paint);
						break;
					case UNCOMMON:
						c.drawBitmap(modUncommon, null, r, paint);
						break;
					case RARE:
						c.drawBitmap(modRare, null, r, paint);
						break;
				}
			}

			/* Image */
			imageRect = new RectF(r.left + (8 / width * r.width()), r.top + (48 / height * r.height()),
					r.left + (8 / width * r.width()) + (230 / width * r.width()),
					r.top + (48 / height * r.height()) + (238 / height * r.height()));
			// The picture is decoded again if it was never loaded or has been recycled; when the
			// file fails to decode, the blank bitmap is drawn instead.
			if (modImage == null || modImage.isRecycled()) {
				modImage = BitmapFactory.decodeFile(Data.getDir() + "/Warframe Utility/images/mods/" + mod.getName() + ".png");
			}
			c.drawBitmap(modImage != null && !modImage.isRecycled() ? modImage : blank, null, imageRect, paint);
		}

		// Runs even when mod is null, so an empty slot still shows the slot's own polarity icon.
		Bitmap polarityImage = PolarityBitmaps.get(this, mod);
		if (polarityImage != null) {
			float x = r.width() * 0.8669354839f;
			float y = r.height() * 0.05847953216f;
			c.drawBitmap(polarityImage, null,
					new RectF(r.left + x, r.top + y, r.left + x + (18 / width * r.width()), r.top + y + (18 / height * r.height())),
					paint);
		}

		if (mod != null) {
			switch (mod.rarity) {
				case COMMON:
					namePaint.setColor(0xFF968B8B);
					break;
				case UNCOMMON:
					namePaint.setColor(0xFFd3d3d3);
					break;
				case RARE:
					namePaint.setColor(0xFFE5CD9E);
					break;
			}
			// Font sizes are 19 and 11 reference units; on a 342 px tall card they come out as 19
			// px and 11 px.
			namePaint.setTextSize(19 / height * r.height());
			energyPaint.setTextSize(namePaint.getTextSize());
			infoPaint.setTextSize(11 / height * r.height());
			descPaint.setTextSize(infoPaint.getTextSize());

			/* Name */
			StaticLayout name = new StaticLayout(mod.name, namePaint, (int) (160 / width * r.width()),
					Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
			c.save();
			c.translate(r.left + (18 / width * r.width()), r.top + (17 / height * r.height()));
			name.draw(c);
			c.restore();

			/* Description */
			StaticLayout desc = new StaticLayout(mod.getDesc(), descPaint, (int) ((width - 36) / width * r.width()),
					Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
			c.save();
			// The text rises by the transparent share of the picture: with percentageHeight 0.75
			// and a 238-unit picture rectangle, it moves up 59.5 units.
			c.translate(r.left + (11 / width * r.width()), r.top + ((height - 40) / height * r.height()) - (1 - percentageHeight) * imageRect.height());
			desc.draw(c);
			c.restore();

			/* Energy */
			if (polarity == Polarity.NONE) {
				energyPaint.setColor(0xFFD6D3D5);
			} else if (polarity == mod.polarity) {
				energyPaint.setColor(0xFF69FEFC);
			} else {
				energyPaint.setColor(0xFFF42724);
			}
			StaticLayout energy = new StaticLayout(mod.getEnergy(polarity) + "", energyPaint, (int) (40 / width * r.width()),
					Alignment.ALIGN_OPPOSITE, 1.0f, 1.0f, true);
			c.save();
			c.translate(r.left + (175 / width * r.width()), r.top + (17 / height * r.height()));
			energy.draw(c);
			c.restore();

			/* Works on */
			String wo = "";
			if (mod instanceof Aura) {
				wo = "AURA";
			} else if (mod instanceof WarframeMod) {
				wo = "WARFRAME";
			} else if (mod instanceof Stance) {
				switch (((Stance) mod).weaponClass) {
					case DAGGERS:
						wo = "DAGGERS";
						break;
					case DUAL_DAGGERS:
						wo = "DUAL DAGGERS";
						break;
					case DUAL_SWORDS:
						wo = "DUAL SWORDS";
						break;
					case GLAIVES:
						wo = "GLAIVES";
						break;
					case HAMMERS:
						wo = "HAMMERS";
						break;
					case HEAVY_SWORDS_AXES:
						wo = "AXES";
						break;
					case KATANAS:
						wo = "KATANAS";
						break;
					case MACHETES:
						wo = "MACHETES";
						break;
					case POLEARMS:
						wo = "POLEARMS";
						break;
					case SCYTHES:
						wo = "SCYTHES";
						break;
					case SPARRING_FISTS:
						wo = "SPARRING";
						break;
					case SPARRING_HANDS_FEET:
						wo = "SPARRING";
						break;
					case STAVES:
						wo = "STAVES";
						break;
					case SWORDS:
						wo = "SWORDS";
						break;
					case WHIPS:
						wo = "WHIPS";
						break;
				}
			} else if (mod.worksOn != null) {
				// More than one target gives "UNIQUE"; a single target's class simple name is
				// split into words and upper-cased, e.g. AssaultRifle splits before the R, because
				// the t before it is neither uppercase nor the start, giving "ASSAULT RIFLE".
				if (mod.worksOn.length > 1) {
					wo = "UNIQUE";
				} else {
					for (String w : mod.worksOn[0].getClass().getSimpleName().split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])")) {
						wo = wo + w.toUpperCase(Locale.UK) + " ";
					}
					// Drops the trailing space appended after the last word.
					wo = wo.substring(0, wo.length() - 1);
				}
			}

			StaticLayout worksOn = new StaticLayout(wo, infoPaint, (int) (120 / width * r.width()),
					Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
			c.save();
			c.translate(r.left + (11 / width * r.width()), r.top + ((height - 56) / height * r.height()) - (1 - percentageHeight) * imageRect.height());
			worksOn.draw(c);
			c.restore();

			/* Rarity */
			StaticLayout rarity = new StaticLayout(mod.rarity.toString(), infoPaint, (int) (100 / width * r.width()),
					Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
			c.save();
			c.translate(r.left + (140 / width * r.width()), r.top + ((height - 56) / height * r.height()) - (1 - percentageHeight) * imageRect.height());
			rarity.draw(c);
			c.restore();

			/* Rank */
			float barHeight = 8 / height * r.height();
			float totalHeight = ((mod.maxRank - 1) * 1.5f + 1) * barHeight;
			float startPoint = (r.height() / 2) - (totalHeight / 2f);

			for (int i = 0; i < mod.maxRank; i++) {
				// Bars fill from the bottom: with maxRank 5 and rank 2, only i = 3 and 4 satisfy
				// maxRank - i <= rank and are white.
				if (mod.maxRank - i > mod.rank) {
					paint.setColor(Color.BLACK);
				} else {
					paint.setColor(Color.WHITE);
				}

				int top = (int) (startPoint + (i * barHeight * 1.5));
				// Each bar sits on the card's left edge and is 8 reference units wide.
				Rect r2 = new Rect(r.left, r.top + top, r.left + (int) (8 / width * r.width()), r.top + (int) (top + barHeight));
				c.drawRect(r2, paint);
			}
		}
		renderTime = System.currentTimeMillis() - start;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The ratio equals 342/248, so the measured height keeps the reference aspect; the height
		// spec is ignored.
		int height = (int) (width * 1.3790322581f);
		setMeasuredDimension(width, height);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// onDraw draws into this rectangle.
		bounds = new Rect(0, 0, w, h);
	}

	/**
	 * Keeps modImage and percentageHeight and does not invalidate, so the caller must request a
	 * redraw.
	 */
	public void removeMod() {
		mod = null;
	}

	/**
	 * The picture path uses the argument's name, and no redraw is requested here.
	 */
	public void setMod(Mod mod) {
		this.mod = mod.clone();
		modImage = BitmapFactory.decodeFile(Data.getDir() + "/Warframe Utility/images/mods/" + mod.getName() + ".png");
		percentageHeight = 1;
		if (modImage != null) {
			// Scans the left column from the middle row down; e.g. in a 200-row picture whose
			// first transparent pixel there is at row 150, percentageHeight becomes 0.75.
			for (int i = modImage.getHeight() / 2; i < modImage.getHeight(); i++) {
				if (Color.alpha(modImage.getPixel(0, i)) == 0) {
					percentageHeight = (float) i / modImage.getHeight();
					break;
				}
			}
		} else {
			// A missing file leaves percentageHeight at 1 and uses the blank bitmap.
			modImage = blank;
		}
	}

	/**
	 * Requires a mod to have been set, and triggers no redraw.
	 */
	public void setModRank(int rank) {
		mod.rank = rank;
	}

	public void setPolarity(Polarity p) {
		polarity = p;
	}

	/**
	 * Holds a plain, a blue and a red icon for each of five polarities, decoded by init during the
	 * first attach.
	 */
	static class PolarityBitmaps {
		private static Bitmap bar, bar_blue, bar_red;
		private static Bitmap d, d_blue, d_red;
		private static Bitmap scratch, scratch_blue, scratch_red;
		private static Bitmap v, v_blue, v_red;
		private static Bitmap ward, ward_blue, ward_red;

		static void init(Context ctx) {
			bar = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bar);
			bar_blue = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bar_blue);
			bar_red = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bar_red);
			d = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.d);
			d_blue = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.d_blue);
			d_red = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.d_red);
			scratch = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.scratch);
			scratch_blue = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.scratch_blue);
			scratch_red = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.scratch_red);
			v = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.v);
			v_blue = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.v_blue);
			v_red = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.v_red);
			ward = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ward);
			ward_blue = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ward_blue);
			ward_red = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ward_red);
		}

		/**
		 * Returns null for a polarity with no icon, such as NONE, and draw then skips the icon.
		 */
		static Bitmap get(ModView mv, Mod mod) {
			Bitmap image;
			// With no mod, the slot polarity selects a plain icon; with no slot polarity, the
			// mod's own polarity does. Otherwise it is blue when the two match and red when they
			// don't.
			if (mv.polarity == Polarity.NONE || mod == null) {
				switch (mod == null ? mv.polarity : mod.polarity) {
					case BAR:
						image = bar;
						break;
					case D:
						image = d;
						break;
					case SCRATCH:
						image = scratch;
						break;
					case V:
						image = v;
						break;
					case WARD:
						image = ward;
						break;
					default:
						image = null;
				}
			} else {
				if (mv.polarity == mod.polarity) {
					switch (mod.polarity) {
						case BAR:
							image = bar_blue;
							break;
						case D:
							image = d_blue;
							break;
						case SCRATCH:
							image = scratch_blue;
							break;
						case V:
							image = v_blue;
							break;
						case WARD:
							image = ward_blue;
							break;
						default:
							image = null;
					}
				} else {
					switch (mod.polarity) {
						case BAR:
							image = bar_red;
							break;
						case D:
							image = d_red;
							break;
						case SCRATCH:
							image = scratch_red;
							break;
						case V:
							image = v_red;
							break;
						case WARD:
							image = ward_red;
							break;
						default:
							image = null;
					}
				}
			}
			return image;
		}
	}
}
