/*
 * A letter avatar drawn as a filled oval or rectangle with centred bold text. The Builder collects
 * upper-casing, text colour and roundness, then build creates the drawable. Text size comes from
 * the bounds at draw time, so one instance scales to any view size.
 */
package com.mail.sendsafe.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

/** A letter avatar: short text centred on a filled circle (round) or square. */
public class TextDrawable extends ShapeDrawable {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String text;

	private TextDrawable(Builder builder, String text, int color) {
		super(builder.round ? new OvalShape() : new RectShape());
		getPaint().setColor(color);
		// An intrinsic size of -1 lets the drawable take whatever bounds the view gives it.
		setIntrinsicWidth(-1);
		setIntrinsicHeight(-1);
		// Upper-casing happens once here, not on every draw.
		this.text = builder.upperCase ? text.toUpperCase() : text;
		textPaint.setColor(builder.textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect r = getBounds();
		// The text is half the shorter side, so 80 by 60 bounds give a size of 30.
		textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
		// Moving the baseline down by half of ascent plus descent centres the glyphs vertically;
		// with an ascent of -22 and a descent of 6, the baseline sits 8 below the centre.
		canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}

	public static Builder builder() {
		return new Builder();
	}

	public interface IBuilder {
		TextDrawable build(String text, int color);
	}

	public static class Builder implements IBuilder {
		private boolean upperCase = false;
		private boolean round = false;
		private int textColor = 0xFFFFFFFF;

		public Builder beginConfig() {
			return this;
		}

		public Builder toUpperCase() {
			upperCase = true;
			return this;
		}

		public Builder textColor(int color) {
			textColor = color;
			return this;
		}

		public Builder endConfig() {
			return this;
		}

		/**
		 * Returns IBuilder, so after round() only build can be chained.
		 */
		public IBuilder round() {
			round = true;
			return this;
		}

		public TextDrawable build(String text, int color) {
			// Null text is drawn as an empty string.
			return new TextDrawable(this, text == null ? "" : text, color);
		}
	}
}
