// Stand-in for xUtils 2's BitmapDisplayConfig (not served by any registry): the largest size to show.
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig
{
	private BitmapSize bitmapMaxSize;

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize)
	{
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public BitmapSize getBitmapMaxSize()
	{
		return bitmapMaxSize;
	}
}
