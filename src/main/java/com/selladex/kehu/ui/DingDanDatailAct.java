/*
 * Order detail screen. It POSTs the user_order_id from the Intent to orderDetail, parses the reply
 * into a BuyWaterData with its ShuiGoods list, and fills the header fields and the goods list.
 * stateText turns the payment type, order state and delivery state into one status label.
 */
package com.selladex.kehu.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selladex.kehu.R;
import com.selladex.kehu.adapter.DingDanDetailAdapter;
import com.selladex.kehu.entity.BuyWaterData;
import com.selladex.kehu.entity.ShuiGoods;
import com.selladex.kehu.utils.TimeAndStringUtils;
import com.selladex.kehu.utils.XNGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DingDanDatailAct extends BaseTActivity
{
	private TextView d_dingdanbianhao, d_chengjiaoshijian, order_state, d_address, d_dianhua, tv_zonge;
	private ListView lv_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingdan_detail_act);
		setTitle("订单详情");
		setLeftImage(R.drawable.jiantouzuo);
		d_dingdanbianhao = (TextView) findViewById(R.id.d_dingdanbianhao);
		d_chengjiaoshijian = (TextView) findViewById(R.id.d_chengjiaoshijian);
		order_state = (TextView) findViewById(R.id.order_state);
		d_address = (TextView) findViewById(R.id.d_address);
		d_dianhua = (TextView) findViewById(R.id.d_dianhua);
		tv_zonge = (TextView) findViewById(R.id.tv_zonge);
		lv_detail = (ListView) findViewById(R.id.lv_detail);

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
		// A missing extra is sent as "0".
		requestParams.addBodyParameter("user_order_id", String.valueOf(getIntent().getIntExtra("user_order_id", 0)));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.water-order.example/sapp/customapi.php?m=orderDetail",
				requestParams, callBack_detail);
	}

	private RequestCallBack<String> callBack_detail = new RequestCallBack<String>()
	{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				// A non-zero code leaves every field blank with no message.
				if (jsonObject.getInt("code") == 0)
				{
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray jsonArray = data.getJSONArray("order_goods");
					List<ShuiGoods> listGoods = new ArrayList<ShuiGoods>();
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject g = jsonArray.getJSONObject(i);
						listGoods.add(new ShuiGoods(g.getInt("goods_id"), g.getString("goods_name"), g.getString("goods_img"),
								g.getInt("goods_number"), g.getDouble("goods_price")));
					}
					// Arguments are passed by position, so their order must match the BuyWaterData
					// constructor.
					BuyWaterData bwd = new BuyWaterData(data.getInt("user_order_id"), data.getString("trade_no"),
							data.getInt("pay_type"), data.getString("order_money_count"), data.getString("create_time"),
							data.getInt("order_state"), data.getInt("send_goods"), listGoods, data.getString("address"),
							data.getString("mobile"));
					d_dingdanbianhao.setText(bwd.getTrade_no());
					// create_time is treated as seconds: "1500000000" becomes 1500000000000 ms.
					// The "&&" in the formatter's output is then replaced with a space.
					d_chengjiaoshijian.setText(TimeAndStringUtils.TimeToString(Long.valueOf(bwd.getCreate_time()) * 1000)
							.replace("&&", " "));
					order_state.setText(stateText(bwd));
					d_address.setText(bwd.getAddress());
					d_dianhua.setText(bwd.getMobile());
					// The total is shown exactly as the server sends the string, with no
					// formatting.
					tv_zonge.setText(bwd.getOrder_money_count());
					lv_detail.setAdapter(new DingDanDetailAdapter(DingDanDatailAct.this, bwd.getListGoods()));
				}
			} catch (JSONException e)
			{
				Toast.makeText(DingDanDatailAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg)
		{
			Toast.makeText(DingDanDatailAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}
	};

	// the words of BuyDataWanAdapter's list
	private String stateText(BuyWaterData bwd)
	{
		// Payment types 1 and 4 are checked first. If order_state is not 1, the label is "未付款" for
		// states 0 and 2 and empty for any other state. Example: pay_type 1, order_state 0 gives
		// "未付款"; pay_type 1, order_state 1 falls through to the send_goods switch.
		if ((bwd.getPay_type() == 1 || bwd.getPay_type() == 4) && bwd.getOrder_state() != 1)
		{
			return bwd.getOrder_state() == 0 || bwd.getOrder_state() == 2 ? "未付款" : "";
		}
		// send_goods 0, 1 and 2 map to waiting, delivering and done. Any other value gives an
		// empty label.
		switch (bwd.getSend_goods())
		{
		case 0:
			return "等待配送";
		case 1:
			return "配送中";
		case 2:
			return "交易成功";
		}
		return "";
	}

	@Override
	public void leftClick()
	{
		super.leftClick();
		finish();
	}
}
