package com.selladex.kehu.ui;

import android.os.Bundle;

import com.selladex.kehu.R;

public class ViewPagerActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpageractivity);
	}
}
