/*
 * Screen for using water tickets. It gets the ticket id and the number of tickets held from the
 * Intent, and lets the user pick a count between 1 and that number. An address is chosen in
 * DiZhiAct and shown on return, and the order is sent to useTicket. onResume decides which address
 * panel to show from the stored recv_address_id. callBack_address only fills in the text fields.
 */
package com.selladex.kehu.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selladex.kehu.R;
import com.selladex.kehu.utils.XNGlobal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuiPiaoBuyDatailAct extends BaseTActivity
{
	private TextView tv_ticket_num, tv_mais, d_shoujianren, d_dianhua, d_address;
	private View youdizhi, wudizhi;
	private int ticket_id, ticket_num;
	/**
	 * Chosen count: it starts at 1 and the buttons keep it within 1..ticket_num.
	 */
	private int num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuipiaobuydetail_act);
		setTitle("水票购水");
		setLeftImage(R.drawable.jiantouzuo);
		ticket_id = getIntent().getIntExtra("ticket_id", 0);
		// Defaults to 0 when the extra is missing. The plus button then never raises num, and the
		// order still goes out with num 1.
		ticket_num = getIntent().getIntExtra("ticket_num", 0);
		tv_ticket_num = (TextView) findViewById(R.id.tv_ticket_num);
		tv_ticket_num.setText(String.valueOf(ticket_num));
		tv_mais = (TextView) findViewById(R.id.tv_mais);
		tv_mais.setText(String.valueOf(num));
		d_shoujianren = (TextView) findViewById(R.id.d_shoujianren);
		d_dianhua = (TextView) findViewById(R.id.d_dianhua);
		d_address = (TextView) findViewById(R.id.d_address);
		youdizhi = findViewById(R.id.youdizhi);
		wudizhi = findViewById(R.id.wudizhi);

		findViewById(R.id.bt_jia).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Upper bound: with ticket_num 3 and num 3, a press changes nothing.
				if (num < ticket_num)
				{
					num++;
					tv_mais.setText(String.valueOf(num));
				}
			}
		});
		findViewById(R.id.bt_jian).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Lower bound: num never drops below 1.
				if (num > 1)
				{
					num--;
					tv_mais.setText(String.valueOf(num));
				}
			}
		});
		// Both the address row and the empty-address panel open the picker.
		View.OnClickListener toDiZhi = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				it.setClass(ShuiPiaoBuyDatailAct.this, DiZhiAct.class);
				startActivity(it);
			}
		};
		findViewById(R.id.xuanzedizhi).setOnClickListener(toDiZhi);
		wudizhi.setOnClickListener(toDiZhi);

		findViewById(R.id.xiadan).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks only that an address id is stored, not that it has loaded, unlike
				// BuyDatailAct.
				if (TextUtils.isEmpty(xnGlobal.getRecv_address_id()))
				{
					Toast.makeText(ShuiPiaoBuyDatailAct.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
					return;
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
				params.addBodyParameter("ticket_id", String.valueOf(ticket_id));
				params.addBodyParameter("num", String.valueOf(num));
				params.addBodyParameter("recv_address_id", xnGlobal.getRecv_address_id());
				new HttpUtils().send(HttpRequest.HttpMethod.POST,
						"http://www.water-delivery.example/sapp/customapi.php?m=useTicket", params, callBack_useTicket);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Switches to the address panel before the reply arrives. Its text views keep their old
		// values until callBack_address fills them.
		if (!TextUtils.isEmpty(xnGlobal.getRecv_address_id()))
		{
			wudizhi.setVisibility(View.GONE);
			youdizhi.setVisibility(View.VISIBLE);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
			params.addBodyParameter("recv_address_id", xnGlobal.getRecv_address_id());
			new HttpUtils().send(HttpRequest.HttpMethod.POST,
					"http://www.water-delivery.example/sapp/customapi.php?m=getAddress", params, callBack_address);
		} else
		{
			wudizhi.setVisibility(View.VISIBLE);
			youdizhi.setVisibility(View.GONE);
		}
	}

	private RequestCallBack<String> callBack_address = new RequestCallBack<String>()
	{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			try
			{
				JSONObject json = new JSONObject(responseInfo.result);
				if (json.getInt("code") == 0)
				{
					JSONArray jsonArray = json.getJSONArray("data");
					// Uses the first returned row. An empty array leaves the panel visible but
					// unfilled.
					if (jsonArray.length() > 0)
					{
						JSONObject json2 = jsonArray.getJSONObject(0);
						d_shoujianren.setText(json2.getString("recv_contact"));
						d_dianhua.setText(json2.getString("recv_cellphone"));
						d_address.setText(json2.getString("regions") + " " + json2.getString("recv_address"));
					}
				}
			} catch (JSONException e)
			{
				Toast.makeText(ShuiPiaoBuyDatailAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg)
		{
			Toast.makeText(ShuiPiaoBuyDatailAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}
	};

	private RequestCallBack<String> callBack_useTicket = new RequestCallBack<String>()
	{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			try
			{
				if (new JSONObject(responseInfo.result).getInt("code") == 0)
				{
					Toast.makeText(ShuiPiaoBuyDatailAct.this, "下单成功", Toast.LENGTH_SHORT).show();
					// Closes the screen on success; on failure the user stays and can try again.
					finish();
				} else
				{
					Toast.makeText(ShuiPiaoBuyDatailAct.this, "下单失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e)
			{
				Toast.makeText(ShuiPiaoBuyDatailAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg)
		{
			Toast.makeText(ShuiPiaoBuyDatailAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void leftClick()
	{
		// The title bar's left button closes the screen.
		super.leftClick();
		finish();
	}
}
