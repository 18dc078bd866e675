/*
 * ImageView subclass with the three standard constructors and nothing added, so it can be used in
 * layouts.
 */
package com.selladex.kehu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImgLoadingView extends ImageView {

	public ImgLoadingView(Context context) {
		super(context);
	}

	public ImgLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImgLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
