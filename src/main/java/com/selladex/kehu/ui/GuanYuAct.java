/*
 * Shows an about page: onCreate loads a fixed address into a WebView with JavaScript on and keeps
 * link clicks inside it. A request callback is also defined. On code 0 it fills the title,
 * description and time views from the response's data object and points the same WebView at its
 * unescaped info_jump_url.
 */
package com.selladex.kehu.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selladex.kehu.R;
import com.selladex.kehu.utils.TimeAndStringUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GuanYuAct extends BaseTActivity {
	private int xiaoxi_id;
	private TextView info_title;
	private TextView time;
	private TextView info_desc;
	private WebView xiaoxi_wv;
	private RequestCallBack callBack_xiaoxiDetail = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(GuanYuAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			System.out.println(responseInfo.result);
			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					JSONObject infoObj = jsonObject.getJSONObject("data");
					info_title.setText(infoObj.getString("info_title"));
					info_desc.setText(infoObj.getString("info_desc"));
					String timeStr = infoObj.getString("create_time");
					// create_time arrives as a string of seconds and is multiplied by 1000 for
					// TimeToString; a non-numeric value throws NumberFormatException, which the
					// JSONException handler does not catch.
					long createSeconds = Long.valueOf(timeStr);
					String timeS = TimeAndStringUtils.TimeToString(createSeconds*1000L);
					// Any "&&" in the formatted time becomes three spaces.
					timeS = timeS.replace("&&", "   ");
					time.setText("成交时间:"+timeS);
					
					// unescapeHtml turns HTML entities back into characters, so a URL like
					// a.php?x=1&amp;y=2 loads as a.php?x=1&y=2.
					String xiaoxi_url = StringEscapeUtils.unescapeHtml(infoObj.getString("info_jump_url"));
					xiaoxi_wv.setWebViewClient(new WebViewClient(){
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							 // Loading the URL here and returning true keeps navigation inside
							 // this WebView instead of handing it to another app.
							 view.loadUrl(url); 
							 return true;
						}
						
					});
					xiaoxi_wv.loadUrl(xiaoxi_url);
					xiaoxi_wv.getSettings().setJavaScriptEnabled(true);
				}
			}catch (JSONException e) {
				Toast.makeText(GuanYuAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxi_detail_act);
		/**
		 * TOP头
		 */
		setTitle("关于我们");
		setLeftImage(R.drawable.jiantouzuo);
		
		// Defaults to -1 when the Intent carries no xiaoxi_id.
		xiaoxi_id = getIntent().getIntExtra("xiaoxi_id", -1);
		
		info_title = (TextView) findViewById(R.id.info_title);
		time = (TextView) findViewById(R.id.time);
		info_desc = (TextView) findViewById(R.id.info_desc);
		xiaoxi_wv = (WebView) findViewById(R.id.xiaoxi_wv);
		xiaoxi_wv.setWebViewClient(new WebViewClient(){
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				 view.loadUrl(url); 
				 return true;
			}
		});
		xiaoxi_wv.loadUrl("http://www.app-server.example/about/");
		xiaoxi_wv.getSettings().setJavaScriptEnabled(true);
	}
	
	@Override
	public void leftClick() {
		super.leftClick();
		// Closes the screen after the base class has handled the left button.
		finish();
	}
	
}
