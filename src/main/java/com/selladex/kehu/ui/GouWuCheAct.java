/*
 * Shows the signed-in user's shopping cart and its total. Each onResume posts the uid to the cart
 * endpoint with a loading dialog up. The callback rebuilds both this screen's list and the shared
 * XNGlobal.listGouwuche from the response, sums quantity times price, and sets a fresh adapter.
 * onCreate must bind the views and build the formatter first, since the callback writes to them.
 * The order button hands the current list to BuyDatailAct with type "cart".
 */
package com.selladex.kehu.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.selladex.kehu.adapter.GouCheAdapter;
import com.selladex.kehu.app.DemoApplication;
import com.selladex.kehu.entity.GoodData;
import com.selladex.kehu.utils.XNGlobal;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GouWuCheAct extends BaseActivity {
	private TextView tv_btop;
	public TextView zonge;
	/**
	 * Running cart total, reset to 0 on each successful load and built as the sum of goods_total *
	 * now_price; for example, two items at 12.5 plus one at 3 give 28.0.
	 */
	public double zongee;
	private com.selladex.kehu.app.DemoApplication app;
	private ListView lv_gouwuche;
	private List<GoodData> listGouChe;
	private Button xiadan;
	private RequestCallBack callBack_goucheList = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			dialogDismiss();
			Toast.makeText(GouWuCheAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			System.out.println(responseInfo.result);
			dialogDismiss();
			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					// Both lists and the total are cleared before parsing, so a JSONException
					// partway through leaves them partly filled while the adapter and total text
					// stay as they were; a non-zero code changes nothing.
					XNGlobal.listGouwuche.clear();
					listGouChe.clear();
					zongee = 0;
					JSONArray array = jsonObject.getJSONArray("data");
					for (int i=0;i<array.length();i++) {
						JSONObject jsonObject1 = array.getJSONObject(i);
						int cart_id = jsonObject1.getInt("cart_id");
						String info_title = jsonObject1.getString("info_title");
						String info_img = jsonObject1.getString("info_img");
						double now_price = jsonObject1.getDouble("now_price");
						int goods_total = jsonObject1.getInt("goods_total");
						int info_id = jsonObject1.getInt("info_id");
						GoodData gcd = new GoodData(cart_id, info_title, now_price, goods_total, info_img, info_id);
						listGouChe.add(gcd);
						XNGlobal.listGouwuche.add(gcd);
						// 遍历商品总额
						zongee = zongee+goods_total*now_price;
					}
					goucheAdapter = new GouCheAdapter(GouWuCheAct.this, listGouChe);
					lv_gouwuche.setAdapter(goucheAdapter);
					// The "0.00" pattern keeps two decimals, so 28.0 shows as ¥28.00 and a
					// floating sum like 0.30000000000000004 shows as ¥0.30.
					zonge.setText("¥"+df.format(zongee));
					// The cart count comes from the shared list, which now matches the response.
					setGCD(XNGlobal.listGouwuche.size());
				}
			}catch (JSONException e) {
				Toast.makeText(GouWuCheAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
	private GouCheAdapter goucheAdapter;
	private DecimalFormat df;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gouche_act);
		app = (DemoApplication) getApplication();
		app.finishAll();
		app.addActivity(this);
		tv_btop = (TextView) findViewById(R.id.tv_btop);
		tv_btop.setText("购物车");
		setTabClick();
		setIvGouChe();
		
		lv_gouwuche = (ListView) findViewById(R.id.lv_gouwuche);
		listGouChe = new ArrayList<GoodData>();
		
		xiadan = (Button) findViewById(R.id.xiadan);
		xiadan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				it.setClass(GouWuCheAct.this, BuyDatailAct.class);
				// ArrayList is Serializable, so the cast lets the whole list travel in the Intent;
				// before the first successful load the list is empty.
				it.putExtra("listGood", (Serializable)listGouChe);
				it.putExtra("type", "cart");
				startActivity(it);
			}
		});
		
		zonge = (TextView) findViewById(R.id.zonge);
		
		df = new DecimalFormat("0.00");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the count left in the shared list by the previous load until the new response
		// arrives.
		setGCD(XNGlobal.listGouwuche.size());
		// 购物车列表
		RequestParams goucheListParams = new RequestParams();
		goucheListParams.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
		HttpUtils huStoreList = new HttpUtils();
		huStoreList.send(HttpRequest.HttpMethod.POST, "http://www.app-server.example/sapp/customapi.php?m=getCart",
				goucheListParams, callBack_goucheList);
		// The dialog opened here is dismissed in both callback branches.
		LoadIngDialog();
	}
}
