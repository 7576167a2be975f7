/*
 * Draws a close button: a translucent filled circle (shape 0) or rectangle (shape 1) behind a
 * stroked X. The X runs between the padded corners of the view. onSizeChanged derives centre and
 * radius values from the new size and inset.
 */
package com.prilador.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class CloseView extends View {

	public CloseView(Context context) {

		this(context, null);
	}

	public CloseView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	int crossColor = 0xffff0000;
	int fillColor = 0x4ccac6c6;
	int shadowColor = 0x00000000;
	int shape = 0;
	int strokeWidth = 4;
	private int inset = 8;

	Paint paint;

	public CloseView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {

		paint = new Paint();
		paint.setAntiAlias(true);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		paint.setColor(fillColor);
		paint.setStyle(Style.FILL);
		paint.setShadowLayer(4, 4, 4, shadowColor);
		switch (shape) {
		case 0:
			if (width > height) {
				// The circle's radius is half the shorter side. For example, a 60x40 view gets
				// radius 20 centred at (30, 20).
				canvas.drawCircle(width / 2, height / 2, height / 2, paint);
			} else {
				canvas.drawCircle(width / 2, height / 2, width / 2, paint);
			}
			break;
		case 1:
			canvas.drawRect(0, 0, width, height, paint);
			break;
		default:
			break;
		}
		paint.setColor(crossColor);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		// The cross is inset by padding alone, so zero padding runs its lines corner to corner.
		canvas.drawLine(getPaddingLeft(), getPaddingTop(), width
				- getPaddingRight(), height - getPaddingBottom(), paint);
		canvas.drawLine(width - getPaddingRight(), getPaddingTop(),
				getPaddingLeft(), height - getPaddingBottom(), paint);

	}

	private int centerX, centerY, radius, innerX, innerY;
	private int spare;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;
		// For example, a 48x48 view gives centre 24, radius 20, innerX 20 and innerY 4 with the
		// inset of 8.
		radius = Math.min(centerX, centerY) - inset / 2;
		innerX = centerX - inset / 2;
		innerY = centerY - radius;

	}

}
