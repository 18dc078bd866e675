/*
 * Shows the user's water tickets in two tabs, one for tickets that still have water left and one
 * for tickets that are used up. onCreate wires the two tab headers, which swap colors, text sizes
 * and which of two layouts is visible, plus a button that opens the ticket purchase screen. Each
 * onResume sends two separate POST requests for XNGlobal.uid, with type 0 and type 1. Each
 * callback parses its JSON and rebuilds only its own list, adapter and ListView, so the two
 * responses may arrive in either order.
 */
package com.selladex.kehu.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selladex.kehu.R;
import com.selladex.kehu.adapter.WodePiaoAdapter;
import com.selladex.kehu.entity.Piao;
import com.selladex.kehu.utils.XNGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：我的票卡的Activity
 * 
 */
public class WodePiaoAct extends BaseTActivity {
	/**
	 * Tapping this opens ShuiPiaoAct, the ticket purchase screen.
	 */
	private TextView jiapiao;
	/**
	 * Left header selects the suoyou tab and right header selects the yiyongwan tab.
	 */
	private TextView tv_zuo,tv_you;
	/**
	 * TextViews used only as colored underline bars under the two headers.
	 */
	private TextView line_zuo,line_you;
	/**
	 * The tab listeners switch these between VISIBLE and INVISIBLE, so one shows at a time after a
	 * tap.
	 */
	private RelativeLayout suoyou,yiyongwan;//总布局
	private ListView lv_suoyou,lv_yongwan;
	private WodePiaoAdapter wodepiaoAdapter;//所有
	private WodePiaoAdapter wodepiaoAdapterWan;//已用完
	/**
	 * Backing lists for the two adapters. They are created in onCreate so the callbacks can clear
	 * and refill them.
	 */
	private List<Piao> listPiao;
	private List<Piao> listPiaoWan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodepiao_act);

		/*
		 * 设置标题
		 */
		setTitle("我的水票");
		setLeftImage(R.drawable.jiantouzuo);

		/*
		 * 初始化控件
		 */
		tv_zuo = (TextView) findViewById(R.id.tv_zuo);
		tv_you = (TextView) findViewById(R.id.tv_you);
		line_zuo = (TextView) findViewById(R.id.line_zuo);
		line_you = (TextView) findViewById(R.id.line_you);
		suoyou = (RelativeLayout) findViewById(R.id.suoyou);
		yiyongwan = (RelativeLayout) findViewById(R.id.yiyongwan);
		
		/*
		 * 点击切换banner
		 */
		tv_zuo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected tab gets blue6 and 18sp, the other gets gray3 and 15sp. The
				// right-tab listener mirrors this, so a style change must be made in both
				// listeners.
				tv_zuo.setTextColor(getResources().getColor(R.color.blue6));
				line_zuo.setBackgroundColor(getResources().getColor(R.color.blue6));
				tv_zuo.setTextSize(18);
				tv_you.setTextColor(getResources().getColor(R.color.gray3));
				line_you.setBackgroundColor(getResources().getColor(R.color.gray3));
				tv_you.setTextSize(15);
				suoyou.setVisibility(View.VISIBLE);
				yiyongwan.setVisibility(View.INVISIBLE);
			}
		});
		tv_you.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_zuo.setTextColor(getResources().getColor(R.color.gray3));
				line_zuo.setBackgroundColor(getResources().getColor(R.color.gray3));
				tv_zuo.setTextSize(15);
				tv_you.setTextColor(getResources().getColor(R.color.blue6));
				line_you.setBackgroundColor(getResources().getColor(R.color.blue6));
				tv_you.setTextSize(18);
				suoyou.setVisibility(View.INVISIBLE);
				yiyongwan.setVisibility(View.VISIBLE);
			}
		});
		
		lv_suoyou =(ListView) findViewById(R.id.lv_suoyou);
		lv_yongwan = (ListView) findViewById(R.id.lv_yongwan);
		listPiao = new ArrayList<Piao>();
		listPiaoWan = new ArrayList<Piao>();
		
		
		/*
		 * 点击跳转购买水票界面
		 */
		jiapiao =(TextView) findViewById(R.id.jiapiao);
		jiapiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reuses the Intent held in it, pointing it at the purchase screen before starting
				// it.
				it.setClass(WodePiaoAct.this, ShuiPiaoAct.class);
				startActivity(it);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		/*
		 * 发送请求,获取我的水票(未换完水)
		 */
		RequestParams rp = new RequestParams();  
		// The requests run in onResume rather than onCreate, so coming back from the purchase
		// screen reloads both lists. The two requests differ only in the type value.
		rp.addBodyParameter("uid",String.valueOf(XNGlobal.uid));
		rp.addBodyParameter("type",String.valueOf(0));
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST, "http://www.water-delivery.example/sapp/customapi.php?m=userTicket",rp,callBack_getshuipiao);
		
		
		/*
		 * 发送请求,获取我的水票(已换完水)
		 */
		RequestParams rp2 = new RequestParams();  
		rp2.addBodyParameter("uid",String.valueOf(XNGlobal.uid));
		rp2.addBodyParameter("type",String.valueOf(1));
		HttpUtils hu2 = new HttpUtils();
		hu2.send(HttpRequest.HttpMethod.POST, "http://www.water-delivery.example/sapp/customapi.php?m=userTicket",rp2,callBack_getshuipiaoWan);
		
	}
	
	
	private RequestCallBack<String> callBack_getshuipiao = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(WodePiaoAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			// The list is cleared before parsing, so each response replaces the old rows instead
			// of appending to them.
			listPiao.clear();
			try {
				JSONObject json = new JSONObject(arg0.result);
				int code = json.getInt("code");
				// Only code 0 fills the list and sets an adapter; any other code shows no message.
				if(code==0){
					JSONArray data = json.getJSONArray("data");
					for(int i=0;i<data.length();i++){
						JSONObject object= data.getJSONObject(i);
						// Each getInt or getString throws JSONException when a key is missing.
						// That ends the loop early, keeps the rows already added and skips the
						// adapter step.
						int ticket_id= object.getInt("ticket_id");
						int ticket_info_id= object.getInt("ticket_info_id");
						String ticket_title= object.getString("ticket_title");
						int water_num= object.getInt("water_num");
						int ticket_num=object.getInt("ticket_num");
						double ticket_price= object.getDouble("ticket_price");
						String true_title= object.getString("true_title");
						String ticket_img= object.getString("ticket_img");
						int water_have = object.getInt("water_have");
						int ticket_freezing = object.getInt("ticket_freezing");
						// Uses the ten-argument constructor, which also carries water_have and
						// ticket_freezing. The used-up callback does not read these fields.
						Piao p=new Piao(ticket_id, ticket_info_id, ticket_title, water_num, ticket_num, ticket_price, true_title, ticket_img, water_have, ticket_freezing);
						listPiao.add(p);
					}
					
					// A new adapter is built on every response instead of notifying the old one.
					// The false flag marks this as the list of tickets that still have water.
					wodepiaoAdapter = new WodePiaoAdapter(WodePiaoAct.this, listPiao,false);
					lv_suoyou.setAdapter(wodepiaoAdapter);
				}
			} catch (JSONException e) {
				// Shown for malformed JSON or a missing field in either request.
				Toast.makeText(WodePiaoAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
	
	private RequestCallBack<String> callBack_getshuipiaoWan = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(WodePiaoAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			listPiaoWan.clear();
			try {
				JSONObject json = new JSONObject(arg0.result);
				int code = json.getInt("code");
				if(code==0){
					JSONArray data = json.getJSONArray("data");
					for(int i=0;i<data.length();i++){
						JSONObject object= data.getJSONObject(i);
						int ticket_id= object.getInt("ticket_id");
						int ticket_info_id= object.getInt("ticket_info_id");
						String ticket_title= object.getString("ticket_title");
						int water_num= object.getInt("water_num");
						int ticket_num=object.getInt("ticket_num");
						double ticket_price= object.getDouble("ticket_price");
						String true_title= object.getString("true_title");
						String ticket_img= object.getString("ticket_img");
						// Uses the eight-argument constructor, without water_have and
						// ticket_freezing.
						Piao p=new Piao(ticket_id, ticket_info_id, ticket_title, water_num, ticket_num, ticket_price, true_title, ticket_img);
						listPiaoWan.add(p);
					}
					
					// Passes true as the flag, the only difference from the adapter for the other
					// list.
					wodepiaoAdapterWan = new WodePiaoAdapter(WodePiaoAct.this, listPiaoWan,true);
					lv_yongwan.setAdapter(wodepiaoAdapterWan);
				}
			} catch (JSONException e) {
				Toast.makeText(WodePiaoAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void leftClick() {
		super.leftClick();
		// The left title image closes this screen.
		finish();
	}

}
