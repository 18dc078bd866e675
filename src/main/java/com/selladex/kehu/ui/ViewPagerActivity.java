/*
 * Home screen. It finishes every other tracked activity, registers itself with DemoApplication,
 * and picks the current city from XNGlobal.listcity. setCity is the single place that switches
 * city: it stores the id, sets the name, rebuilds the image flipper and fills the brand grid. The
 * grid, the phone button and the city picker all read the city field. The picker's result comes
 * back through onActivityResult and calls setCity again.
 */
package com.selladex.kehu.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lidroid.xutils.BitmapUtils;
import com.selladex.kehu.R;
import com.selladex.kehu.app.DemoApplication;
import com.selladex.kehu.entity.City;
import com.selladex.kehu.entity.TuUrl;
import com.selladex.kehu.utils.XNGlobal;

import java.util.ArrayList;
import java.util.HashMap;

// 首页
public class ViewPagerActivity extends BaseActivity {
	private DemoApplication app;
	/**
	 * The current selection. The click listeners read it when tapped, so they always act on the
	 * latest city.
	 */
	private City city;
	private TextView tv_geo;
	private ViewFlipper viewPager_main;
	private GridView gridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpageractivity);
		app = (DemoApplication) getApplication();
		// Finishes the others before adding itself; the other order would finish this screen too.
		app.finishAll();
		app.addActivity(this);

		setTabClick();
		setIvZhuYe();

		tv_geo = (TextView) findViewById(R.id.tv_geo);
		viewPager_main = (ViewFlipper) findViewById(R.id.viewPager_main);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Uses position to index both parallel arrays. An empty brand id sends an empty
				// brand name.
				String pinpaiid = city.getBrandIds()[position];
				Intent intent = new Intent(ViewPagerActivity.this, ShuiAct.class);
				intent.putExtra("pinpai", pinpaiid.length() == 0 ? "" : city.getBrandTexts()[position]);
				intent.putExtra("pinpaiid", pinpaiid);
				startActivity(intent);
			}
		});

		// 当前城市，没有则取第一个
		City current = XNGlobal.listcity.get(0);
		// There is no break, so if several cities match the stored id, the last one wins. With no
		// match it stays on index 0, which means listcity must not be empty.
		for (City c : XNGlobal.listcity) {
			if (c.getId().equals(xnGlobal.getCity_id())) {
				current = c;
			}
		}
		setCity(current);

		findViewById(R.id.layout_chengshi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ViewPagerActivity.this, XuanzeChengshiAct.class);
				intent.putExtra("cuCity", city.getName());
				// Request code 968 for the city picker.
				startActivityForResult(intent, 968);
			}
		});

		findViewById(R.id.shuipiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ViewPagerActivity.this, ShuiPiaoAct.class));
			}
		});

		findViewById(R.id.shebei).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ViewPagerActivity.this, SheBeiAct.class));
			}
		});

		findViewById(R.id.iv_msg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ViewPagerActivity.this, MessageAct.class));
			}
		});

		findViewById(R.id.layout_dianhua).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + city.getPhone())));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes the cart size to setGCD each time the screen returns, so changes made elsewhere
		// show up.
		setGCD(XNGlobal.listGouwuche.size());
	}

	/**
	 * 切换当前城市：城市名、轮播图、品牌
	 */
	private void setCity(City c) {
		city = c;
		// Stores the id that onCreate compares against on a later start.
		xnGlobal.setCity_id(c.getId());
		tv_geo.setText(c.getName());

		// Clears the old images first, so switching city replaces the carousel instead of adding
		// to it.
		viewPager_main.removeAllViews();
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		for (final TuUrl tuUrl : c.getTuUrls()) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ViewPagerActivity.this, TuUrlDetailAct.class);
					intent.putExtra("jump_url", tuUrl.getJump_url());
					intent.putExtra("title", tuUrl.getTitle());
					startActivity(intent);
				}
			});
			viewPager_main.addView(iv);
			// The view is added before the image loads; the image appears when it arrives.
			bitmapUtils.display(iv, XNGlobal.picUrl + tuUrl.getImg());
		}

		// Each brand becomes a map with key "ItemText", which SimpleAdapter binds to R.id.ItemText
		// in griditem.
		ArrayList<HashMap<String, String>> brands = new ArrayList<HashMap<String, String>>();
		for (String text : c.getBrandTexts()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ItemText", text);
			brands.add(map);
		}
		gridview.setAdapter(new SimpleAdapter(this, brands, R.layout.griditem,
				new String[] { "ItemText" }, new int[] { R.id.ItemText }));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs only when the result code is 968. The returned "choosecity" name is matched against
		// the city names, and each match calls setCity, so the last match wins.
		if (resultCode == 968 && data != null) {
			String name = data.getStringExtra("choosecity");
			for (City c : XNGlobal.listcity) {
				if (c.getName().equals(name)) {
					setCity(c);
				}
			}
		}
	}
}
