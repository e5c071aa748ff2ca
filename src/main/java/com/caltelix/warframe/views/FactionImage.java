/*
 * Shows an alert's faction emblem clipped to a circle, with a tick over it once the alert is
 * completed, and a cyan arc whose sweep is the fraction of the alert's span already elapsed. set
 * stores the alert and its span and builds the bitmap at once if the view already has a size;
 * otherwise onSizeChanged builds it. onDraw recomputes the arc from the clock each time it runs,
 * but nothing here schedules a redraw.
 */
package com.caltelix.warframe.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.alerts.Alert;

public class FactionImage extends View {
    Alert alert;
    Bitmap image;
    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF all;
    /**
     * The alert's span, in the units of alert.start, which onDraw compares with
     * System.currentTimeMillis.
     */
    public long diff;

    public FactionImage(Context context) {
        super(context);
    }

    public FactionImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FactionImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        p.setColor(Color.CYAN);
        p.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas c) {
        if (!isInEditMode()) {
            if (image != null) {
                c.drawBitmap(image, 0, 0, p);
            }
            // The arc starts at 270° (the top) with sweep 360 × elapsed/diff, e.g. halfway through
            // the span gives 180°.
            c.drawArc(all, 270, (360 * ((float) (System.currentTimeMillis() - alert.start) / diff)), false, p);
        }
    }

    /**
     * Takes the part of the faction string after the first underscore as a Data.Faction name. A
     * null faction leaves image unchanged.
     */
    void defineImage(int w, int h) {
        if (alert.faction != null) {
            switch (Data.Faction.valueOf(alert.faction.split("_")[1])) {
                case CORPUS:
                    image = getRoundedShape(BitmapFactory.decodeResource(getResources(), R.drawable.corpus), w, h);
                    break;

                case GRINEER:
                    image = getRoundedShape(BitmapFactory.decodeResource(getResources(), R.drawable.grineer), w, h);
                    break;

                case INFESTATION:
                    image = getRoundedShape(BitmapFactory.decodeResource(getResources(), R.drawable.infestation), w, h);
                    break;
            }
        }
    }

    /**
     * Scales the whole source into w×h and clips it to a circle centred at ((w-1)/2, (h-1)/2)
     * whose radius is half the smaller side. The tick is drawn under the same clip.
     */
    public Bitmap getRoundedShape(Bitmap b, int w, int h) {
        Bitmap targetBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) w - 1) / 2,
                ((float) h - 1) / 2,
                (Math.min((float) w, (float) h) / 2),
                Path.Direction.CCW);
        canvas.clipPath(path);
        canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new Rect(0, 0, w, h), null);
        if (alert.completed) {
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tick), null, new Rect(0, 0, w, h), p);
        }
        return targetBitmap;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (alert != null) {
            defineImage(w, h);
        }
        // Stroke is w/25, e.g. 4px for w 100; the arc rect is inset by half the stroke so the
        // whole stroke stays inside the view.
        p.setStrokeWidth(w / 25f);
        float width = p.getStrokeWidth() / 2f;
        all = new RectF(width, width, w - width, h - width);
    }

    public void set(Alert alert) {
        diff = alert.end - alert.start;
        this.alert = alert;
        // Before layout the size is 0, so building waits for onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            defineImage(getWidth(), getHeight());
        }
    }
}
