/*
 * Lets the user choose a city from XNGlobal.listcity, shown as a grid, with the current city from
 * the "cuCity" extra displayed above it. Tapping a cell returns that city's name under
 * "choosecity" with result code 968 and closes the screen.
 */
package com.selladex.kehu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selladex.kehu.R;
import com.selladex.kehu.utils.XNGlobal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @描述：选择城市的Activity
 * 
 */
public class XuanzeChengshiAct extends BaseTActivity {
	private GridView gridview;
	protected SimpleAdapter saTable;// ARRAYLIST的适配器
	/**
	 * Each row is a map with the single key ItemText, which the SimpleAdapter binds to
	 * R.id.ItemText in griditem.
	 */
	protected ArrayList<HashMap<String, String>> srcTable;
	private TextView cuCity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuanzechengshi_act);

		/*
		 * 设置标题
		 */
		setTitle("选择城市");
		setLeftImage(R.drawable.jiantouzuo);

		/*
		 * 初始化控件
		 */
		cuCity = (TextView) findViewById(R.id.cuCity);
		cuCity.setText(getIntent().getStringExtra("cuCity"));

		gridview = (GridView) findViewById(R.id.gridview);
		srcTable = new ArrayList<HashMap<String, String>>();
		// 创建适配器对象
		saTable = new SimpleAdapter(this, srcTable, R.layout.griditem,
				new String[] { "ItemText" }, new int[] { R.id.ItemText });
		gridview.setAdapter(saTable);
		gridview.setOnItemClickListener(new ItemClickListener());

		// 添加城市数据
		addData();

	}

	/**
	 * 把城市列表中的城市名添加到表格中
	 */
	public void addHeader() {
		// Has the same body as addData and also appends to srcTable, so running both would list
		// each city twice.
		String[] ss = new String[XNGlobal.listcity.size()];
		for (int i = 0; i < ss.length; i++) {
			ss[i] = XNGlobal.listcity.get(i).getName();
		}
		for (String strText : ss) {
			// 添加一项
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ItemText", strText);
			srcTable.add(map);
		}
		// 通知GridView数据发生变化了
		saTable.notifyDataSetChanged();
	}

	/**
	 * 把城市列表中的城市名添加到表格中
	 */
	public void addData() {
		// First copies the city names into an array, then adds one map per name. An empty listcity
		// leaves the grid empty.
		String[] ss = new String[XNGlobal.listcity.size()];
		for (int i = 0; i < ss.length; i++) {
			ss[i] = XNGlobal.listcity.get(i).getName();
		}
		for (String strText : ss) {
			// 添加一项
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ItemText", strText);
			srcTable.add(map);
		}
		// 通知GridView数据发生变化了
		saTable.notifyDataSetChanged();
	}

	@Override
	public void leftClick() {
		super.leftClick();
		finish();
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adpter, View v, int arg2,
				long arg3) {
			// The item is the srcTable map at the tapped position, so ItemText holds the city
			// name.
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) adpter
					.getItemAtPosition(arg2);
			// The caller receives the name under "choosecity" together with result code 968.
			Intent data = new Intent();
			data.putExtra("choosecity", (String) item.get("ItemText"));
			// 结果码设置成968
			setResult(968, data);
			// 关闭掉这个Activity
			finish();

		}
	}
}
