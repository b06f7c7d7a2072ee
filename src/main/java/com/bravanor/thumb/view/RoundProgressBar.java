/*
 * Reads colours, sizes, max, the text flag and the style once from attributes, and setProgress
 * later replaces max and progress. Each draw strokes the full background ring, adds the text when
 * asked, then paints the progress arc over the ring. All drawing shares one Paint, so each step
 * sets the colour, style and width it needs.
 */
package com.bravanor.thumb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravanor.thumb.R;

/**
 * A ring whose arc, starting at the top and running clockwise, shows progress out of max. The
 * STROKE style draws the arc on the ring, the FILL style fills the sector; the percentage is
 * written in the middle only when textIsDisplayable is set (the month card writes its own text).
 */
public class RoundProgressBar extends View {
	/**
	 * Any style value other than 0 draws a filled wedge.
	 */
	private static final int STROKE = 0;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.RED);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		// Defaults are in pixels: 15 px text and a 5 px ring when the attributes are absent.
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Taking half the stroke off keeps the whole ring inside the view. A 100 px view with a 10
		// px ring gives radius 45.
		float radius = Math.min(cx, cy) - roundWidth / 2;

		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(cx, cy, radius, paint);

		// The percentage is truncated: progress 1 of max 3 shows 33%. With max 0 it shows 0 and
		// the arc is skipped.
		int percent = max > 0 ? (int) (progress * 100f / max) : 0;
		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			// The baseline sits half the text size below the centre, which roughly centres the
			// digits.
			canvas.drawText(text, cx - paint.measureText(text) / 2, cy + textSize / 2, paint);
		}

		if (max > 0 && progress > 0) {
			float sweep = 360f * progress / max;
			paint.setColor(roundProgressColor);
			oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			if (style == STROKE) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(roundWidth);
				// -90 degrees is twelve o'clock and a positive sweep runs clockwise, so 1 of 3
				// sweeps 120 degrees, to four o'clock.
				canvas.drawArc(oval, -90, sweep, false, paint);
			} else {
				// The stroke width is still roundWidth from the ring, so the wedge reaches half a
				// ring width beyond radius, out to the view's edge.
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawArc(oval, -90, sweep, true, paint);
			}
		}
	}

	/** Sets the progress and the max it is measured against, then redraws. */
	public void setProgress(int progress, int max) {
		this.max = max;
		this.progress = progress;
		// postInvalidate lets this be called from any thread.
		postInvalidate();
	}
}
