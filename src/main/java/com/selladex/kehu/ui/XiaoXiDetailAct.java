/*
 * Shows one message's details: the id from the "xiaoxi_id" extra is posted as info_id. A code 0
 * response fills the title, description and time, then loads the message's link into a WebView
 * that keeps all navigation inside itself.
 */
package com.selladex.kehu.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selladex.kehu.R;
import com.selladex.kehu.utils.TimeAndStringUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：消息详情的Activity
 * 
 */
public class XiaoXiDetailAct extends BaseTActivity {
	private int xiaoxi_id;
	private TextView info_title;
	private TextView info_desc;
	private TextView time;
	private WebView xiaoxi_wv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxi_detail_act);

		/*
		 * 设置标题
		 */
		setTitle("消息详情");
		setLeftImage(R.drawable.jiantouzuo);

		/*
		 * 初始化webview和控件
		 */
		xiaoxi_id = getIntent().getIntExtra("xiaoxi_id", -1);
		info_title=(TextView) findViewById(R.id.info_title);
		time=(TextView) findViewById(R.id.time);
		info_desc=(TextView) findViewById(R.id.info_desc);
		xiaoxi_wv=(WebView) findViewById(R.id.xiaoxi_wv);
		
		RequestParams rp = new RequestParams();  
		rp.addBodyParameter("info_id", String.valueOf(xiaoxi_id));
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST, "http://www.water-delivery.example/sapp/customapi.php?m=noticDetail",rp,callBack_xiaoxiDetail);
		
	}
	
	private RequestCallBack<String> callBack_xiaoxiDetail = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(XiaoXiDetailAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			try {
				JSONObject json= new JSONObject(arg0.result);
				int code = json.getInt("code");
				if(code==0){
					JSONObject data =json.getJSONObject("data");
					info_title.setText(data.getString("info_title"));
					info_desc.setText(data.getString("info_desc"));
					String timenow = data.getString("create_time");
					// create_time is in seconds, so it is multiplied by 1000 for milliseconds; for
					// example "1500000000" becomes 1500000000000. The "&&" in the formatted text
					// is replaced by three spaces.
					timenow = TimeAndStringUtils.TimeToString(Long.valueOf(timenow)*1000).replace("&&", "   ");
					time.setText("成交时间:"+timenow);
					
					String url=data.getString("info_jump_url");
					// The link may arrive HTML-escaped, so an entity such as &amp; is turned back
					// into & before loading.
					url = StringEscapeUtils.unescapeHtml(url);
					// Returning true after loadUrl keeps every followed link inside this WebView
					// instead of passing it to another app.
					xiaoxi_wv.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							view.loadUrl(url);
							return true;
						}
					});
					xiaoxi_wv.loadUrl(url);
					xiaoxi_wv.getSettings().setJavaScriptEnabled(false);
				}
			} catch (JSONException e) {
				Toast.makeText(XiaoXiDetailAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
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
