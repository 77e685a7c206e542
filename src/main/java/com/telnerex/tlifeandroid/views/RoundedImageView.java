/*
 * An ImageView whose image is clipped to a circle centred in the view, with a radius of half the
 * shorter side.
 */
package com.telnerex.tlifeandroid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView que dibuja su imagen recortada en un círculo.
 */
public class RoundedImageView extends ImageView {

	private final Path circulo = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circulo.reset();
		// Rebuilt on every draw so size changes are picked up; for example, a 200x100 view gets a
		// circle of radius 50 centred at (100, 50).
		circulo.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip from applying to later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(circulo);
		super.onDraw(canvas);
		canvas.restore();
	}
}
