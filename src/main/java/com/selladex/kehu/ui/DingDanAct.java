/*
 * Shows the logged-in user's orders page by page, fetched by POST from an order-list endpoint with
 * the user id and page number. onResume loads page 1, and each pull on the list increments the
 * page and requests the next one; both requests share one callback. The callback parses each order
 * and its goods into BuyWaterData, clears the list only for page 1 so that later pages append, and
 * rebinds the list view. Tapping a row opens the detail screen with that order's id. The page
 * counter is shared between the requests and the callback, which steps it back when a request
 * fails or the server answers with a non-zero code.
 */
package com.selladex.kehu.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selladex.kehu.R;
import com.selladex.kehu.adapter.BuyDataWanAdapter;
import com.selladex.kehu.entity.BuyWaterData;
import com.selladex.kehu.entity.ShuiGoods;
import com.selladex.kehu.utils.XNGlobal;
import com.selladex.kehu.view.UpPullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DingDanAct extends BaseTActivity {

	private UpPullListView lv_dingdan;

	private List<BuyWaterData> lists;
	
	private BuyDataWanAdapter buyAdapter;

	/**
	 * Page number of the latest request, starting at 1; the callback reads it to decide between
	 * replacing and appending.
	 */
	private int page;
	
	private String lastTrade_no;
	private List<ShuiGoods> listGoodAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingdan_act);
		setTitle("全部订单");
		setLeftImage(R.drawable.jiantouzuo);
		lv_dingdan = (UpPullListView) findViewById(R.id.lv_dingdan);
		
		lists = new ArrayList<BuyWaterData>();
		page = 1;
		
		lv_dingdan.setOnRefreshListener(new UpPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Incremented before sending so the callback sees the requested page; after page 1
				// has loaded, the first pull sends p=2.
				page++;
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
				requestParams.addBodyParameter("p", String.valueOf(page));
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.water-order.example/sapp/customapi.php?m=ordersList",
						requestParams, callBack_dingdanList);
				lv_dingdan.onRefreshComplete();
			}
		});
		
		lv_dingdan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {

				it.putExtra("user_order_id", lists.get(postion).getUser_order_id());
				it.setClass(DingDanAct.this, DingDanDatailAct.class);
				startActivity(it);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset so the list reloads from the first page whenever the screen returns to the
		// foreground, for example after coming back from the detail screen.
		page = 1;
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
		requestParams.addBodyParameter("p", "1");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.water-order.example/sapp/customapi.php?m=ordersList",
				requestParams, callBack_dingdanList);
		
	}
	
	private RequestCallBack<String> callBack_dingdanList = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			System.out.println(responseInfo.result);
			dialogDismiss();
			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					// Page 1 replaces the orders shown; any later page is appended to them.
					if (page == 1) {
						lists.clear();
					}
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(j);
						
						String trade_no = jsonObject2.getString("trade_no");
						int user_order_id = jsonObject2.getInt("user_order_id");
						int pay_type = jsonObject2.getInt("pay_type");
						String create_time = jsonObject2.getString("create_time");
						int order_state = jsonObject2.getInt("order_state");
						int send_goods = jsonObject2.getInt("send_goods");
						
						
						JSONArray jsonArray2 = jsonObject2.getJSONArray("order_goods");
						
						// Each order gets its own goods list, so goods never mix across orders.
						List<ShuiGoods> listGoods = new ArrayList<ShuiGoods>();
						
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject jsonObject3 = jsonArray2.getJSONObject(i);
							
							if (jsonObject3.getString("goods_name") != null) {
								int goods_id = jsonObject3.getInt("goods_id");
								String goods_name = jsonObject3.getString("goods_name");
								String goods_img = jsonObject3.getString("goods_img");
								double goods_price = jsonObject3.getDouble("goods_price");
								int goods_number = jsonObject3.getInt("goods_number");
								
								ShuiGoods shuiGoods = new ShuiGoods(goods_id, goods_name, goods_img, goods_number, goods_price);
								// use_tickets must be present; getInt throws if it is missing,
								// which sends the whole page to the JSONException branch.
								shuiGoods.setUse_tickets(jsonObject3.getInt("use_tickets"));
								listGoods.add(shuiGoods);
							}
						}
						
						// orders with send_goods state 3 are not listed
						if (send_goods != 3) {
							BuyWaterData bwd = new BuyWaterData(user_order_id, trade_no, pay_type, create_time, order_state, send_goods, listGoods);
							lists.add(bwd);
						}
					}
					
					// A new adapter is built over the whole accumulated list after each successful
					// page, not just over the new rows.
					buyAdapter = new BuyDataWanAdapter(DingDanAct.this, lists, 0);
					lv_dingdan.setAdapter(buyAdapter);
				} else {
					// A non-zero code means the page was not delivered, so the counter steps back;
					// if p=3 is refused, page returns to 2 and the next pull asks for p=3 again.
					page--;
				}
			} catch (JSONException e) {
				// Any missing or mistyped field stops parsing the rest of the page; orders already
				// added before it stay in the list.
				Toast.makeText(DingDanAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dialogDismiss();
			// A network failure also undoes the increment, so the next pull retries the same page.
			page--;
			Toast.makeText(DingDanAct.this, "网络故障", Toast.LENGTH_SHORT).show();

		}
	};

	@Override
	public void leftClick() {
		super.leftClick();
		// The left title-bar image acts as back and closes the screen.
		finish();
	}

}
