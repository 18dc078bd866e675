package com.selladex.kehu.ui;

import android.os.Bundle;

import com.selladex.kehu.R;

public class ShuiPiaoBuyDatailAct extends BaseTActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuipiaobuydetail_act);
	}
}
