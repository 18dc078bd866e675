/*
 * Order confirmation screen. It takes the goods list and an order type from the Intent, adds up
 * the total, and shows only the payment choices that every item allows. Three POST requests share
 * the screen's state. callBack_piao fills listPiao once, from onCreate. callBack_address sets
 * youAddress, which onResume resets each time the screen comes back. The confirm button needs
 * youAddress to be true, then sends the goods, the checked tickets and the payment type to
 * doOrder; callBack_order closes the loading dialog and, on success, goes to DingDanAct.
 */
package com.selladex.kehu.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selladex.kehu.R;
import com.selladex.kehu.adapter.BuyDetailAdapter;
import com.selladex.kehu.adapter.PiaoAdapter;
import com.selladex.kehu.entity.BuyGoodInfo;
import com.selladex.kehu.entity.GoodData;
import com.selladex.kehu.entity.Piao;
import com.selladex.kehu.utils.XNGlobal;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 确认订单页面
public class BuyDatailAct extends BaseTActivity
{
	/**
	 * Comes from the "listGood" serializable extra. The adapter, the total and the order request
	 * all read this one list.
	 */
	public List<GoodData> list;
	/**
	 * Sum of now_price × goods_total over all items, worked out once in onCreate.
	 */
	public double zongee;
	public TextView tv_zonge;
	/**
	 * Always two decimals: 38.5 formats as "38.50". With the leading "#", 0.5 formats as ".50".
	 */
	public DecimalFormat df = new DecimalFormat("#.00");
	/**
	 * Sent as the order's "type". The value "cart" also empties XNGlobal.listGouwuche after a
	 * successful order.
	 */
	private String type;
	private ListView lv_detail, lv_sp;
	private LinearLayout youdizhi, wudizhi, layout_sp;
	private TextView d_shoujianren, d_dianhua, d_address;
	private RadioButton rb1, rb2;
	/**
	 * Filled by callBack_piao. At submit time, each entry whose isChecked() is true adds its
	 * ticket_id to ticket_ids.
	 */
	private List<Piao> listPiao;
	/**
	 * True only after getAddress has returned a row for the stored address id. It is cleared on
	 * each onResume.
	 */
	private boolean youAddress;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buydetail_act);
		setTitle("确认订单");
		setLeftImage(R.drawable.jiantouzuo);

		list = (List<GoodData>) getIntent().getSerializableExtra("listGood");
		type = getIntent().getStringExtra("type");

		lv_detail = (ListView) findViewById(R.id.lv_detail);
		lv_detail.setAdapter(new BuyDetailAdapter(this, list));
		tv_zonge = (TextView) findViewById(R.id.tv_zonge);
		zongee = 0;
		// Both payment options start allowed. Any item with flag_h 1 turns off zaixian (rb2), and
		// any item with flag_h 2 turns off huodao (rb1). For example, flags [0, 1] leave only rb1,
		// which is then checked. If both flags appear, both buttons are hidden and rb2 is still
		// checked.
		boolean huodao = true, zaixian = true;
		for (GoodData gd : list)
		{
			// Example: 2 × 15.0 + 1 × 8.5 = 38.5, shown as "总价:¥38.50".
			zongee = zongee + gd.getNow_price() * gd.getGoods_total();
			if (gd.getFlag_h() == 1)
			{
				zaixian = false;
			} else if (gd.getFlag_h() == 2)
			{
				huodao = false;
			}
		}
		tv_zonge.setText("总价:¥" + df.format(zongee));

		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rb1.setVisibility(huodao ? View.VISIBLE : View.GONE);
		rb2.setVisibility(zaixian ? View.VISIBLE : View.GONE);
		// Picks a default so that one payment button is always checked when the order is sent.
		if (huodao)
		{
			rb1.setChecked(true);
		} else
		{
			rb2.setChecked(true);
		}

		youdizhi = (LinearLayout) findViewById(R.id.youdizhi);
		wudizhi = (LinearLayout) findViewById(R.id.wudizhi);
		d_shoujianren = (TextView) findViewById(R.id.d_shoujianren);
		d_dianhua = (TextView) findViewById(R.id.d_dianhua);
		d_address = (TextView) findViewById(R.id.d_address);
		// Opens the address picker. When the user comes back, onResume reads recv_address_id again
		// and reloads the address.
		View.OnClickListener xuanze = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				it.setClass(BuyDatailAct.this, DiZhiAct.class);
				startActivity(it);
			}
		};
		youdizhi.setOnClickListener(xuanze);
		findViewById(R.id.xuanzedizhi).setOnClickListener(xuanze);

		// 可用的水票
		layout_sp = (LinearLayout) findViewById(R.id.layout_sp);
		lv_sp = (ListView) findViewById(R.id.lv_sp);
		listPiao = new ArrayList<Piao>();
		// Loads the user's tickets once. The ticket section stays as laid out until callBack_piao
		// decides whether to show it.
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
		rp.addBodyParameter("type", "0");
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				"http://www.water-delivery.example/sapp/customapi.php?m=userTicket", rp, callBack_piao);

		findViewById(R.id.tv_queren).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Blocks the order until an address has been loaded, not just chosen.
				if (!youAddress)
				{
					Toast.makeText(BuyDatailAct.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
					return;
				}
				// Each GoodData becomes a BuyGoodInfo(info_id, goods_total), and the list is sent
				// as a JSON array in goods_info.
				List<BuyGoodInfo> goods = new ArrayList<BuyGoodInfo>();
				for (GoodData gd : list)
				{
					goods.add(new BuyGoodInfo(gd.getInfo_id(), gd.getGoods_total()));
				}
				// Joins the checked ticket ids with commas. For example, tickets 3 and 7 give
				// "3,7"; no checked tickets give "".
				String ticket_ids = "";
				for (Piao p : listPiao)
				{
					if (p.isChecked())
					{
						ticket_ids += (ticket_ids.length() > 0 ? "," : "") + p.getTicket_id();
					}
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
				params.addBodyParameter("recv_address_id", xnGlobal.getRecv_address_id());
				// Sends "1" when rb2 is checked, otherwise "2".
				params.addBodyParameter("pay_type", rb2.isChecked() ? "1" : "2");
				params.addBodyParameter("type", type);
				params.addBodyParameter("goods_info", new Gson().toJson(goods));
				params.addBodyParameter("ticket_ids", ticket_ids);
				new HttpUtils().send(HttpRequest.HttpMethod.POST,
						"http://www.water-delivery.example/sapp/customapi.php?m=doOrder", params, callBack_order);
				// callBack_order dismisses this dialog on both success and failure.
				LoadIngDialog();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Resets to the no-address view first, so an old address is not shown while a new one
		// loads. With no stored id, no request is made and the order stays blocked.
		youAddress = false;
		youdizhi.setVisibility(View.GONE);
		wudizhi.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(xnGlobal.getRecv_address_id()))
		{
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
			rp.addBodyParameter("recv_address_id", xnGlobal.getRecv_address_id());
			new HttpUtils().send(HttpRequest.HttpMethod.POST,
					"http://www.water-delivery.example/sapp/customapi.php?m=getAddress", rp, callBack_address);
		}
	}

	private RequestCallBack<String> callBack_address = new RequestCallBack<String>()
	{
		@Override
		public void onFailure(HttpException arg0, String arg1)
		{
			Toast.makeText(BuyDatailAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(arg0.result);
				// Only the first row of "data" is used. A non-zero code or an empty array leaves
				// the no-address view in place.
				if (jsonObject.getInt("code") == 0 && jsonObject.getJSONArray("data").length() > 0)
				{
					JSONObject dz = jsonObject.getJSONArray("data").getJSONObject(0);
					d_shoujianren.setText(dz.getString("recv_contact"));
					d_dianhua.setText(dz.getString("recv_cellphone"));
					d_address.setText(dz.getString("regions") + " " + dz.getString("recv_address"));
					youAddress = true;
					youdizhi.setVisibility(View.VISIBLE);
					wudizhi.setVisibility(View.GONE);
				}
			} catch (JSONException e)
			{
				Toast.makeText(BuyDatailAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private RequestCallBack<String> callBack_piao = new RequestCallBack<String>()
	{
		@Override
		public void onFailure(HttpException arg0, String arg1)
		{
			Toast.makeText(BuyDatailAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0)
		{
			try
			{
				JSONObject json = new JSONObject(arg0.result);
				// Entries are appended and never cleared, which works because this request is only
				// sent from onCreate.
				if (json.getInt("code") == 0)
				{
					JSONArray data = json.getJSONArray("data");
					for (int i = 0; i < data.length(); i++)
					{
						JSONObject o = data.getJSONObject(i);
						listPiao.add(new Piao(o.getInt("ticket_id"), o.getInt("ticket_info_id"), o.getString("ticket_title"),
								o.getInt("water_num"), o.getInt("ticket_num"), o.getDouble("ticket_price"),
								o.getString("true_title"), o.getString("ticket_img"), o.getInt("water_have"),
								o.getInt("ticket_freezing")));
					}
					lv_sp.setAdapter(new PiaoAdapter(BuyDatailAct.this, listPiao));
					// Hides the ticket section when the user has no tickets.
					layout_sp.setVisibility(listPiao.isEmpty() ? View.GONE : View.VISIBLE);
				}
			} catch (JSONException e)
			{
				Toast.makeText(BuyDatailAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private RequestCallBack<String> callBack_order = new RequestCallBack<String>()
	{
		@Override
		public void onFailure(HttpException arg0, String arg1)
		{
			// Dismisses the dialog first so it never stays open after a network failure.
			dialogDismiss();
			Toast.makeText(BuyDatailAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0)
		{
			dialogDismiss();
			try
			{
				JSONObject jsonObject = new JSONObject(arg0.result);
				if (jsonObject.getInt("code") == 0)
				{
					Toast.makeText(BuyDatailAct.this, "下单成功", Toast.LENGTH_SHORT).show();
					if ("cart".equals(type))
					{
						XNGlobal.listGouwuche.clear();
					}
					// Finishes after starting the order list, so Back does not return to an order
					// that was already placed.
					it.setClass(BuyDatailAct.this, DingDanAct.class);
					startActivity(it);
					finish();
				} else
				{
					Toast.makeText(BuyDatailAct.this, "下单失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e)
			{
				Toast.makeText(BuyDatailAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void leftClick()
	{
		super.leftClick();
		// The title bar's left button closes the screen.
		finish();
	}
}
