/*
 * Lists goods of category 121 for the current city, one page at a time. onCreate requests page 1
 * and shows a loading dialog, and each pull on the list raises page and requests the next one.
 * Every reply goes to callBack_shebeiList, which appends the parsed items to list_shebei, sets a
 * new SheBeiAdapter over the whole list and scrolls near the new items. A network failure or
 * nonzero response code moves page back, so the next pull asks for the same page again. Tapping
 * the bottom bar opens GouWuCheAct, and tv_gcdshu shows the size of XNGlobal.listGouwuche as read
 * in onCreate.
 */
package com.selladex.kehu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selladex.kehu.R;
import com.selladex.kehu.adapter.SheBeiAdapter;
import com.selladex.kehu.entity.GoodData;
import com.selladex.kehu.utils.XNGlobal;
import com.selladex.kehu.view.UpPullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备列表界面
 */
public class SheBeiAct extends BaseTActivity {

	private UpPullListView lv_shebei;
	private SheBeiAdapter shebeiAdapter;
	/**
	 * Grows across pages; items are appended and never removed in this class.
	 */
	private List<GoodData> list_shebei;
	public ImageView iv_che;
	public TextView tv_gcdshu;
	private boolean once;
	/**
	 * Number of the last page requested, starting at 1.
	 */
	private int page;
	private LinearLayout lay_bot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shebei_act);
		setTitle("饮水设备");
		setLeftImage(R.drawable.jiantouzuo);

		iv_che = (ImageView) findViewById(R.id.iv_che);
		lv_shebei = (UpPullListView) findViewById(R.id.lv_left);
		tv_gcdshu = (TextView) findViewById(R.id.tv_gcdshu);
		// Read only here, so the count does not change while this screen stays open.
		tv_gcdshu.setText(String.valueOf(XNGlobal.listGouwuche.size()));

		list_shebei = new ArrayList<GoodData>();
		page = 1;

		RequestParams params = new RequestParams();
		params.addBodyParameter("city_id", xnGlobal.getCity_id());
		params.addBodyParameter("cate_id", "121");// 固定
		// The page number goes in p as text, starting from 1.
		params.addBodyParameter("p", String.valueOf(page));// 第几页

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.app-server.example/sapp/customapi.php?m=goodsList", params,
				callBack_shebeiList);
		// Shown after sending; dismissed in both callback paths.
		LoadIngDialog();

		lv_shebei.setOnRefreshListener(new UpPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Raised before the request; callBack_shebeiList lowers it again if the page
				// fails.
				page++;

				RequestParams params = new RequestParams();
				params.addBodyParameter("city_id",
						xnGlobal.getCity_id());
				params.addBodyParameter("cate_id", "121");// 固定
				params.addBodyParameter("p", String.valueOf(page));// 第几页

				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://www.app-server.example/sapp/customapi.php?m=goodsList",
						params, callBack_shebeiList);
			}
		});

		lay_bot = (LinearLayout) findViewById(R.id.lay_bot);
		lay_bot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				it.setClass(SheBeiAct.this, GouWuCheAct.class);
				// The same Intent is reused on each tap, and this flag suppresses the transition
				// animation.
				it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(it);
			}
		});
	}

	@Override
	public void leftClick() {
		super.leftClick();
		finish();
	}

	private boolean iszuo = true;

	private RequestCallBack callBack_shebeiList = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			dialogDismiss();
			// Undoes the increment so a retry asks for the same page. For example, a failed page 3
			// leaves page at 2 and the next pull requests 3 again, while a failed first load sets
			// page to 0 and the next pull requests 1.
			page--;
			lv_shebei.onRefreshComplete();
			Toast.makeText(SheBeiAct.this, "网络故障", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			// Both run before parsing, so the dialog and the pull indicator close even when the
			// JSON is bad.
			dialogDismiss();
			lv_shebei.onRefreshComplete();
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					JSONArray data = jsonObject.getJSONArray("data");
					// Each element needs all eight keys. A missing one throws JSONException and
					// skips the rest, while items already added stay in list_shebei.
					for (int i = 0; i < data.length(); i++) {
						JSONObject jsonObject2 = data.getJSONObject(i);
						int info_id = jsonObject2.getInt("info_id");
						String info_title = jsonObject2.getString("info_title");
						String info_img = jsonObject2.getString("info_img");
						double market_price = jsonObject2
								.getDouble("market_price");
						double now_price = jsonObject2.getDouble("now_price");
						int sales = jsonObject2.getInt("sales");
						String unit = jsonObject2.getString("unit");
						int goods_total = jsonObject2.getInt("goods_total");
						GoodData goodData = new GoodData(info_id, info_title,
								info_img, market_price, now_price, sales, unit,
								goods_total);
						list_shebei.add(goodData);
					}
					// A new adapter over the whole accumulated list replaces the old one, which
					// resets the scroll position, hence the setSelection below.
					shebeiAdapter = new SheBeiAdapter(SheBeiAct.this,
							list_shebei);
					lv_shebei.setAdapter(shebeiAdapter);

					once = true;
					// once is set true just before the check, so this runs on every successful
					// page. The position is list size / 2 minus new items / 2 minus 1 with integer
					// division, e.g. 20 items after a 10-item page gives 20/2 - 10/2 - 1 = 4.
					if (once) {
						lv_shebei.setSelection(list_shebei.size() / 2
								- data.length() / 2 - 1);
						once = false;
					}
				} else {
					// Any nonzero code rolls page back the same way a network failure does.
					page--;
				}
			} catch (JSONException e) {
				Toast.makeText(SheBeiAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
}
