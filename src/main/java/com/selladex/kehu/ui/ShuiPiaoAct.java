/*
 * Shows a paged list of water tickets, fetched by POST from the goodsList endpoint with a fixed
 * cate_id and the current city. onCreate sets up the cart badge and the bottom bar, requests page
 * 1 and shows a loading dialog. Each pull requests the next page. callBack_piaolist appends the
 * parsed items to list_piao, rebinds the list and scrolls toward the new page. It steps the shared
 * page counter back on failure or on a nonzero code.
 */
package com.selladex.kehu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.selladex.kehu.adapter.ShuiPiaoAdapter2;
import com.selladex.kehu.entity.GoodData;
import com.selladex.kehu.utils.XNGlobal;
import com.selladex.kehu.view.UpPullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 超值水票页面
public class ShuiPiaoAct extends BaseTActivity {

	private UpPullListView lv_shuipiao;
	private ShuiPiaoAdapter2 shuipiaoAdapter2;
	private List<GoodData> list_piao;
	private LinearLayout lay_bot;
	public TextView tv_gcdshu;
	/**
	 * Last page requested; raised before each pull and lowered by the callback when no data
	 * arrives.
	 */
	private int page;
	/**
	 * Set and cleared inside onSuccess around the scroll step.
	 */
	private boolean once;
	private boolean iszuo = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuipiao_act);
		setTitle("超值水票");
		setLeftImage(R.drawable.jiantouzuo);

		lv_shuipiao = (UpPullListView) findViewById(R.id.lv_shuipiao);
		list_piao = new ArrayList<GoodData>();
		lay_bot = (LinearLayout) findViewById(R.id.lay_bot);
		lay_bot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retargets the intent held in it to the cart screen, with no transition
				// animation.
				it.setClass(ShuiPiaoAct.this, GouWuCheAct.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(it);
			}
		});

		tv_gcdshu = (TextView) findViewById(R.id.tv_gcdshu);
		// The cart badge count comes from the static XNGlobal.listGouwuche and is set only here,
		// at creation.
		tv_gcdshu.setText(String.valueOf(XNGlobal.listGouwuche.size()));

		// 请求水票数据
		page = 1;
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("city_id", xnGlobal.getCity_id());
		requestParams.addBodyParameter("cate_id", "160");
		// Unlike the drinking-water screen, no brand_id is sent.
		requestParams.addBodyParameter("p", String.valueOf(page));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.waterapp.example/sapp/customapi.php?m=goodsList",
				requestParams, callBack_piaolist);
		LoadIngDialog();

		// 下拉分页
		lv_shuipiao.setOnRefreshListener(new UpPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page++;
				// 请求水票数据
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("city_id",
						xnGlobal.getCity_id());
				requestParams.addBodyParameter("cate_id", "160");
				requestParams.addBodyParameter("p", String.valueOf(page));
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://www.waterapp.example/sapp/customapi.php?m=goodsList",
						requestParams, callBack_piaolist);
			}
		});
	}

	private RequestCallBack<String> callBack_piaolist = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			dialogDismiss();
			// Steps page back so that the next pull repeats the failed page; onRefreshComplete
			// resets the pull header.
			page--;
			lv_shuipiao.onRefreshComplete();
			Toast.makeText(ShuiPiaoAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			dialogDismiss();
			lv_shuipiao.onRefreshComplete();
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				int code = jsonObject.getInt("code");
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
						// Ticket items use the eight-argument GoodData constructor, without
						// packing or flag fields. A missing key throws and is caught below,
						// keeping the items already added.
						GoodData gd = new GoodData(info_id, info_title,
								info_img, market_price, now_price, sales, unit,
								goods_total);
						list_piao.add(gd);
					}
					// The adapter is rebuilt over the whole accumulated list after every page.
					shuipiaoAdapter2 = new ShuiPiaoAdapter2(ShuiPiaoAct.this,
							list_piao);
					lv_shuipiao.setAdapter(shuipiaoAdapter2);
					once = true;
					// once is set just before this check, so the scroll runs after every
					// successful page. For example, 30 items after a third page of 10 gives 30/2 -
					// 10/2 - 1 = 9.
					if (once) {
						lv_shuipiao.setSelection(list_piao.size() / 2
								- jsonArray.length() / 2 - 1);
						once = false;
					}
				} else {
					// On a nonzero code nothing is added and the page step is undone.
					page--;
				}
			} catch (JSONException e) {
				// Parse errors show the load-failure text but leave page at its advanced value.
				Toast.makeText(ShuiPiaoAct.this,getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT)
						.show();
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
