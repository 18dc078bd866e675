/*
 * Captures the outgoing screen's content as a bitmap and shows it in an overlay window over the
 * incoming activity, where it squeezes toward its horizontal middle until it disappears. prepare
 * stores the bitmap and top offset, and prepareAnimation resets progress and adds the overlay.
 * animate advances progress on a background thread while a Handler redraws, then clean removes the
 * overlay. These steps share fields, so prepare must run before prepareAnimation.
 */
package com.dk.animation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class CloseEffect extends BaseEffect {
	public Bitmap mBitmap = null;
	private ImageView mTopImage;
	private float progress = 0;
	private int top;

	@Override
	public void prepareAnimation(Activity destActivity) {
		progress = 0;
		mTopImage = createImageView(destActivity, mBitmap);
	}

	@Override
	public void prepare(Activity currActivity) {
		View root = currActivity.getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// The drawing cache must be enabled for getDrawingCache to return the rendered content.
		root.setDrawingCacheEnabled(true);
		mBitmap = root.getDrawingCache();
		// This offset becomes the overlay's y position, so the snapshot lines up with where the
		// content was drawn.
		top = root.getTop();
	}

	@Override
	public void cancel() {

	}

	@Override
	public void clean(Activity activity) {
		if (mTopImage != null) {
			mTopImage.setLayerType(View.LAYER_TYPE_NONE, null);
			try {
				// Any exception from removal is swallowed; the bitmap reference is cleared either
				// way.
				activity.getWindowManager().removeViewImmediate(mTopImage);
			} catch (Exception e) {
			}
		}
		mBitmap = null;
	}

	private ImageView createImageView(Activity destActivity, Bitmap bmp) {
		MyImageView imageView = new MyImageView(destActivity);
		imageView.setImageBitmap(bmp);

		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP;
		windowParams.x = 0;
		windowParams.y = top;

		windowParams.height = bmp.getHeight();
		windowParams.width = bmp.getWidth();
		windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		// No window animation, so the overlay appears at once over the new screen.
		windowParams.windowAnimations = 0;

		destActivity.getWindowManager().addView(imageView, windowParams);

		return imageView;
	}

	@Override
	public void animate(final Activity destActivity, int duration) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// Created inside the posted runnable, so its messages, the redraws and the final
				// clean, are handled on that looper's thread, not the worker thread.
				Handler callBack = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 101:
							mTopImage.invalidate();
							break;

						case 102:
							clean(destActivity);
							break;
						}
					}
				};
				Thread animationThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Each pass adds 0.08 and sleeps duration × 0.08 ms; 13 passes reach 1.04,
						// so a duration of 500 gives 13 redraws about 40 ms apart.
						while (progress < 1) {
							progress += 0.08;
							callBack.sendEmptyMessage(101);
							try {
								Thread.sleep((long) (duration * 0.08));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						callBack.sendEmptyMessage(102);
					}
				});
				animationThread.start();
			}
		});
	}

	private class MyImageView extends ImageView {

		private Matrix mMatrix;
		private Paint mPaint;

		public MyImageView(Context context) {
			super(context);
			mPaint = new Paint();
		}

		@Override
		protected void onDraw(android.graphics.Canvas canvas) {
			if (mMatrix != null) {
				mMatrix.reset();
			}
			// setPolyToPoly overwrites the matrix taken from the canvas, so only progress and view
			// size decide the mapping.
			mMatrix = CloseEffect.this.getMatrix(canvas.getMatrix(), progress, getWidth(),
					getHeight());
			canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		};
	}

	/**
	 * For w 100, h 200 and progress 0.5, the top corners map to y 50 and the bottom ones to y 150;
	 * at progress 1 both edges meet at y 100.
	 */
	private Matrix getMatrix(Matrix matrix, float progress, int w, int h) {
		// 将整幅图映射到随进度向垂直中线收拢的区域
		float[] orgin = { 0, 0, w, 0, 0, h, w, h };
		float[] dst = { 0, h * 0.5f * progress, w, h * 0.5f * progress, 0,
				h - h * 0.5f * progress, w, h - h * 0.5f * progress };
		matrix.setPolyToPoly(orgin, 0, dst, 0, 4);

		return matrix;
	}

}
