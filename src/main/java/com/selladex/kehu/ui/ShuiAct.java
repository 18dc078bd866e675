/*
 * Shows a paged list of drinking-water goods for one brand, fetched by POST from the goodsList
 * endpoint. onCreate reads the brand name and id from the launch intent, requests page 1 and shows
 * a loading dialog. Each pull on the list then requests the next page. callBack_list parses the
 * JSON reply, appends the items to listshui and rebinds the list. The page counter is shared by
 * the request code and the callback, which steps it back when a request fails so that the next
 * pull asks for the same page, and the bottom bar opens the cart screen.
 */
package com.selladex.kehu.ui;

import android.annotation.SuppressLint;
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
import com.selladex.kehu.adapter.ShuilAdapter;
import com.selladex.kehu.app.DemoApplication;
import com.selladex.kehu.entity.GoodData;
import com.selladex.kehu.utils.BrandUtil;
import com.selladex.kehu.utils.XNGlobal;
import com.selladex.kehu.view.UpPullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 饮用水页面
public class ShuiAct extends BaseTActivity {

	private ShuilAdapter shuiAdapter;
	private UpPullListView lv_shui;
	private List<GoodData> listshui;
	private LinearLayout lay_bot;
	private Intent it;
	/**
	 * Number of the last page requested; starts at 1 in onCreate, is raised before each pull
	 * request and lowered by the callback on failure or on a nonzero code.
	 */
	private int page;
	/**
	 * Brand name from the launch intent; used in the title and, for later pages, to look up the
	 * brand id through BrandUtil.
	 */
	private String pinpai = "";
	private String pinpaiid = "";
	public TextView tv_gcdshu;
	private DemoApplication app;
	public ImageView iv_che;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shui_act);

		page = 1;
		app = (DemoApplication) getApplication();
		app.addActivity(ShuiAct.this);
		it = getIntent();
		pinpai = it.getStringExtra("pinpai");
		pinpaiid = it.getStringExtra("pinpaiid");
		setTitle(pinpai + "饮用水");
		setLeftImage(R.drawable.jiantouzuo);
		lv_shui = (UpPullListView) findViewById(R.id.lv_shui);
		listshui = new ArrayList<GoodData>();

		// 请求 饮用水数据
		RequestParams requestParams = new RequestParams();
		// First page: brand_id comes straight from the pinpaiid extra, and cate_id is a fixed
		// value sent with every request from this screen.
		requestParams.addBodyParameter("city_id", xnGlobal.getCity_id());
		requestParams.addBodyParameter("cate_id", "117");
		requestParams.addBodyParameter("brand_id", pinpaiid);
		requestParams.addBodyParameter("p", String.valueOf(page));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.waterapp.example/sapp/customapi.php?m=goodsList",
				requestParams, callBack_list);
		LoadIngDialog();
		lay_bot = (LinearLayout) findViewById(R.id.lay_bot);
		lay_bot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses the launch intent, so the pinpai and pinpaiid extras travel on to the
				// cart screen along with the new target class.
				it.setClass(ShuiAct.this, GouWuCheAct.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(it);
			}
		});

		// 下拉分页
		lv_shui.setOnRefreshListener(new UpPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The counter moves forward before the request is sent; the callback steps it back
				// if the request yields no data.
				page++;

				// 请求 饮用水数据
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("city_id",
						xnGlobal.getCity_id());
				requestParams.addBodyParameter("cate_id", "117");
				// Later pages derive the brand id from the brand name through BrandUtil rather
				// than from the pinpaiid extra.
				requestParams.addBodyParameter("brand_id",
						BrandUtil.getBrandId(pinpai));
				requestParams.addBodyParameter("p", String.valueOf(page));
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://www.waterapp.example/sapp/customapi.php?m=goodsList",
						requestParams, callBack_list);
			}
		});

		tv_gcdshu = (TextView) findViewById(R.id.tv_gcdshu);
		// The badge shows the size of the static XNGlobal.listGouwuche, read once when the screen
		// is created.
		tv_gcdshu.setText(String.valueOf(XNGlobal.listGouwuche.size()));
		iv_che = (ImageView) findViewById(R.id.iv_che);
	}

	private RequestCallBack<String> callBack_list = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			dialogDismiss();
			// Undoes the page step so the next pull repeats the failed page; onRefreshComplete
			// resets the pull header even on failure.
			page--;
			lv_shui.onRefreshComplete();
			Toast.makeText(ShuiAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			dialogDismiss();
			lv_shui.onRefreshComplete();
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				int code = jsonObject.getInt("code");
				// Only code 0 is treated as data; any other code leaves the list as it is and
				// steps the page back.
				if (code == 0) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						int info_id = jsonObject2.getInt("info_id");
						String info_title = jsonObject2.getString("info_title");
						String info_img = jsonObject2.getString("info_img");
						double market_price = jsonObject2
								.getDouble("market_price");
						double now_price = jsonObject2.getDouble("now_price");
						int sales = jsonObject2.getInt("sales");
						String unit = jsonObject2.getString("unit");
						int goods_total = jsonObject2.getInt("goods_total");
						String packing = jsonObject2.getString("packing");
						int flag_c = jsonObject2.getInt("flag_c");
						int flag_h = jsonObject2.getInt("flag_h");
						// Each item also carries packing text and the flag_c and flag_h integers.
						// A missing key throws JSONException, which is caught below, and items
						// parsed before it stay in listshui.
						GoodData gd = new GoodData(info_id, info_title,
								info_img, market_price, now_price, sales, unit,
								goods_total, packing, flag_c, flag_h);
						listshui.add(gd);
					}
					// A new adapter is built over the whole accumulated list after every
					// successful page.
					shuiAdapter = new ShuilAdapter(ShuiAct.this, listshui);
					lv_shui.setAdapter(shuiAdapter);
					// Scrolls near the middle of the newly appended page: with 20 items after a
					// second page of 10, the position is 20/2 - 10/2 - 1 = 4.
					lv_shui.setSelection(listshui.size() / 2 - jsonArray.length()
							/ 2 - 1);
				} else {
					page--;
				}
			} catch (JSONException e) {
				// A malformed reply shows the load-failure text; page keeps its advanced value
				// here.
				Toast.makeText(ShuiAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	@Override
	public void leftClick() {
		super.leftClick();
		// The back arrow closes the screen after the base class handling.
		finish();
	}

}
