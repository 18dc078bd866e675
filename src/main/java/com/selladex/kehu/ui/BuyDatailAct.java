package com.selladex.kehu.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.selladex.kehu.R;
import com.selladex.kehu.entity.GoodData;

import java.text.DecimalFormat;
import java.util.List;

public class BuyDatailAct extends BaseTActivity
{
	public List<GoodData> list;
	public double zongee;
	public TextView tv_zonge;
	public DecimalFormat df = new DecimalFormat("#.00");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buydetail_act);
	}
}
