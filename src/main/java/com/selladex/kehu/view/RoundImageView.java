/*
 * Draws its image as a circle. The bitmap is stretched to the view's size and painted through a
 * clamped BitmapShader as a circle centred in the view, with a radius of half the shorter side.
 * Anything that is not a bitmap, or an unmeasured view, is drawn by ImageView as usual.
 */
package com.selladex.kehu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// Falls back to normal drawing for non-bitmap drawables or before the view has a size.
		if (!(drawable instanceof BitmapDrawable) || width == 0 || height == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		// Scales to the full view size, so the image is stretched when its aspect ratio differs
		// from the view's.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP));
		// Example: a 200×100 view draws a circle of radius 50 at (100, 50), showing the middle of
		// the stretched image.
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f,
				paint);
	}

}
