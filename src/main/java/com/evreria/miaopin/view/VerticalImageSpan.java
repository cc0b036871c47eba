/*
 * Overrides the span's measuring and drawing so an inline image sits centred on the text line.
 * getSize widens the line's font metrics when the image is taller than the text, and draw centres
 * the image between the line's top and bottom.
 */
package com.evreria.miaopin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan centred vertically on its line of text.
 */
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Context context, Bitmap b) {
		super(context, b);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// The drawable's bounds give the image size; bounds that start at 0, 0 are assumed, since
		// the right edge is used as the width and the bottom edge as the height.
		Drawable d = getDrawable();
		android.graphics.Rect rect = d.getBounds();
		// fm is null when only the width is asked for, and then the line metrics are left alone.
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int fontHeight = pfm.descent - pfm.ascent;
			int drHeight = rect.bottom - rect.top;
			// Centres the image on the text's middle. For example, with ascent −20 and descent 5
			// the font is 25 tall and centerY = −20 + 12 = −8.
			int centerY = pfm.ascent + fontHeight / 2;
			fm.ascent = fm.top = Math.min(pfm.ascent, centerY - drHeight / 2);
			// A 40 px image with those numbers gives ascent min(−20, −28) = −28 and descent max(5,
			// 12) = 12, so the line grows to fit it; a shorter image leaves the font metrics
			// unchanged.
			fm.descent = fm.bottom = Math.max(pfm.descent, centerY + drHeight / 2);
		}
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		// The save/restore pair keeps the translation from leaking into the text drawn after the
		// span.
		Drawable d = getDrawable();
		canvas.save();
		// Centres the image between the line's top and bottom; for top 0, bottom 60 and a 40 px
		// image, the offset is 10.
		int transY = (top + bottom - d.getBounds().bottom) / 2;
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}
}
