package com.selladex.kehu.ui;

import android.os.Bundle;

import com.selladex.kehu.R;

public class DingDanDatailAct extends BaseTActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingdan_detail_act);
	}
}
