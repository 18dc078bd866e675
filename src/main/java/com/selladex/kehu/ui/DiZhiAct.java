/*
 * Address-list screen. On every resume it POSTs the user id to the getAddress endpoint, shows the
 * loading dialog, and on reply rebuilds listDizhi from the "data" array and binds it to lv_dizhi.
 * The add button opens AddDiZhiAct for a result, and a returned DiZhi is appended locally. The
 * list view's height is set by hand from its measured rows, so setListViewHeightBasedOnChildren
 * runs after each change to the list.
 */
package com.selladex.kehu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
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
import com.selladex.kehu.adapter.DiZhiAdapter;
import com.selladex.kehu.entity.DiZhi;
import com.selladex.kehu.utils.XNGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiZhiAct extends BaseTActivity {
	public ListView lv_dizhi;
	private DiZhiAdapter dizhiAdapter;
	private List<DiZhi> listDizhi;
	/**
	 * Hides the base class's public it field.
	 */
	private Intent it;
	private TextView xinzeng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dizhi_act);
		setTitle("管理收货地址");
		setLeftImage(R.drawable.jiantouzuo);
		lv_dizhi=(ListView) findViewById(R.id.lv_dizhi);
		it=new Intent();
		listDizhi=new ArrayList<DiZhi>();
		xinzeng=(TextView) findViewById(R.id.xinzeng);
		xinzeng.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// size()>9 blocks adding once ten addresses are listed; with nine listed the add
				// screen still opens, so this button allows at most ten.
				if(listDizhi.size()>9){
					Toast.makeText(DiZhiAct.this, "地址数不能超过十个", Toast.LENGTH_SHORT).show();
				}else{
					it.setClass(DiZhiAct.this, AddDiZhiAct.class);
					// onActivityResult does not check this request code; any returned intent
					// carrying a "dizhi" extra is handled.
					startActivityForResult(it, 99999);
				}
				
			}
		});
	}
	@Override
	public void leftClick()
	{
		super.leftClick();
		finish();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on every onResume, including the return from AddDiZhiAct, so the list is reloaded
		// from the server each time the screen comes back.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", XNGlobal.uid+"");
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.watershop.example/sapp/customapi.php?m=getAddress", params,callBack_getAddress);
		// Both callbacks call dialogDismiss to close this dialog.
		LoadIngDialog();
	}

	private RequestCallBack callBack_getAddress = new RequestCallBack<String>()
	{

		@Override
		public void onFailure(HttpException arg0, String arg1)
		{
			dialogDismiss();
			Toast.makeText(DiZhiAct.this, "登录失败", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0)
		{
			dialogDismiss();
			System.out.println(arg0.result);
			// Cleared before parsing, so a reply with a non-zero code or bad JSON leaves the list
			// empty. Rows are rebound to the view only when code is 0.
			listDizhi.clear();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(arg0.result);
				int code=jsonObject.getInt("code");
				if(code==0){
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObject1=jsonArray.getJSONObject(i);
							// Each field is required: an entry missing any of them throws, stops
							// the loop there and goes to the catch.
							int recv_address_id=jsonObject1.getInt("recv_address_id");
							String recv_cellphone=jsonObject1.getString("recv_cellphone");
							String recv_contact=jsonObject1.getString("recv_contact");
							String recv_address=jsonObject1.getString("recv_address");
							DiZhi dz=new DiZhi(recv_address_id, recv_cellphone, recv_contact, recv_address);
							listDizhi.add(dz);
						}
						 // A new adapter is built on each successful load, replacing any adapter
						 // that onActivityResult created.
						 dizhiAdapter=new DiZhiAdapter(DiZhiAct.this, listDizhi);
						 lv_dizhi.setAdapter(dizhiAdapter);
						 setListViewHeightBasedOnChildren(lv_dizhi);
				}
			} catch (JSONException e) {
				Toast.makeText(DiZhiAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		
		}


};
	public void setListViewHeightBasedOnChildren(ListView listView)  
	{  
		ListAdapter listAdapter = listView.getAdapter();   
		if (listAdapter == null) {  
			// pre-condition  
			return;  
		}  

		int totalHeight = 0;  
		for (int i = 0; i < listAdapter.getCount(); i++)
		{  
			View listItem = listAdapter.getView(i, null, listView);  
			// measure(0,0) passes UNSPECIFIED specs, so each row reports its natural height
			// whatever the list's width.
			listItem.measure(0,0);  
			totalHeight += listItem.getMeasuredHeight();  
		}  

		ViewGroup.LayoutParams params = listView.getLayoutParams();  
		// The height is the rows plus one divider between each pair: three rows of 100 px with 2
		// px dividers give 300 + 2×2 = 304.
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
		// listView.getDividerHeight()获取子项间分隔符占用的高度  
		// params.height最后得到整个ListView完整显示需要的高度  
		ViewGroup.MarginLayoutParams paramsMargin = (ViewGroup.MarginLayoutParams)(params);
        // Margins are in pixels. The cast just above requires the parent to supply margin-capable
        // layout params, otherwise it throws ClassCastException.
        paramsMargin.setMargins(10, 10, 10, 10);// 设置外边距
        listView.setLayoutParams(params);  
    } 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult runs before onResume, so an address appended here is replaced when the
		// refetch in onResume succeeds. A result with no intent is skipped.
		if(data!=null){
			if(data.getSerializableExtra("dizhi")!=null){
				DiZhi dizhi=(DiZhi) data.getSerializableExtra("dizhi");
				listDizhi.add(dizhi);
				// The adapter is null only if no load has succeeded yet. Otherwise it already
				// wraps listDizhi, which was changed in place, so notifying is enough.
				if(dizhiAdapter==null){
					dizhiAdapter=new DiZhiAdapter(DiZhiAct.this, listDizhi);
					lv_dizhi.setAdapter(dizhiAdapter);
				}else{
					dizhiAdapter.notifyDataSetChanged();
				}
				setListViewHeightBasedOnChildren(lv_dizhi);
			}
		}
	}
}
