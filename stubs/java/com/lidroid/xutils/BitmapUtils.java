// Stand-in for xUtils 2's BitmapUtils (not served by any registry): downloads and decodes a picture
// on a worker thread and shows it on the main thread (an ImageView's image, any other view's background).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.net.URL;

public class BitmapUtils
{
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Context context;

	public BitmapUtils(Context context)
	{
		this.context = context;
	}

	public void display(View container, String uri)
	{
		display(container, uri, null);
	}

	/**
	 * Each call starts its own thread and downloads and decodes the image again, with no memory or
	 * disk cache, unlike xUtils, which caches loaded bitmaps.
	 */
	public void display(final View container, final String uri, final BitmapDisplayConfig config)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					final Bitmap bitmap = decode(HttpUtils.readAll(new URL(uri).openStream()),
							config == null ? null : config.getBitmapMaxSize());
					if (bitmap == null)
					{
						return;
					}
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (container instanceof ImageView)
							{
								((ImageView) container).setImageBitmap(bitmap);
							} else
							{
								container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
							}
						}
					});
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static Bitmap decode(byte[] data, BitmapSize maxSize)
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null || maxSize == null)
		{
			return bitmap;
		}
		float scale = Math.min((float) maxSize.getWidth() / bitmap.getWidth(),
				(float) maxSize.getHeight() / bitmap.getHeight());
		if (scale >= 1)
		{
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}
}
