/*
 * On open, posts a userFeedback request with the user id and a fixed feed_contents text. On a
 * code-0 reply, it shows the returned title and description plus the create time formatted as a
 * date, then loads the returned info_jump_url into the embedded WebView.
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.selladex.kehu.R;
import com.selladex.kehu.utils.TimeAndStringUtils;
import com.selladex.kehu.utils.XNGlobal;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FanKuiAct extends BaseTActivity {
	private int xiaoxi_id;

	private TextView info_title;
	private TextView time;
	private TextView info_desc;
	private WebView xiaoxi_wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui_act);
		setTitle("意见反馈");
		setLeftImage(R.drawable.jiantouzuo);

		xiaoxi_id = getIntent().getIntExtra("xiaoxi_id", -1);

		info_title = (TextView) findViewById(R.id.info_title);
		time = (TextView) findViewById(R.id.time);
		info_desc = (TextView) findViewById(R.id.info_desc);
		xiaoxi_wv = (WebView) findViewById(R.id.xiaoxi_wv);

		RequestParams rp = new RequestParams();
		rp.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
		rp.addBodyParameter("feed_contents", "你好你好你好你好你好你好你好你好你好你好你好你好");
		HttpUtils hu = new HttpUtils();
		hu.send(HttpMethod.POST,
				"http://www.appserver.example/sapp/customapi.php?m=userFeedback", rp,
				callBack_xiaoxiDetail);
	}

	@Override
	public void leftClick() {
		super.leftClick();
		finish();
	}

	// 返回详情
	private RequestCallBack<String> callBack_xiaoxiDetail = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(FanKuiAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			System.out.println(responseInfo.result);
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				int code = json.getInt("code");

				if (code == 0) {
					JSONObject data = json.getJSONObject("data");

					info_title.setText(data.getString("info_title"));
					info_desc.setText(data.getString("info_desc"));

					String create_time = data.getString("create_time");
					// create_time arrives in seconds and is multiplied by 1000 for a millisecond
					// value, e.g. 1700 becomes 1700000.
					create_time = TimeAndStringUtils.TimeToString(Long
							.valueOf(create_time) * 1000);
					// Any "&&" in the formatted time is turned into three spaces before display.
					create_time = create_time.replace("&&", "   ");
					time.setText("成交时间:" + create_time);

					// 显示url
					String info_jump_url = data.getString("info_jump_url");
					// HTML entities in the returned URL are decoded before loading, so "&amp;"
					// becomes "&".
					info_jump_url = StringEscapeUtils
							.unescapeHtml(info_jump_url);

					// Returning true after view.loadUrl(url) keeps link clicks inside this
					// WebView.
					xiaoxi_wv.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
							view.loadUrl(url);// 当加载网页时
							return true;
						}
					});
					xiaoxi_wv.loadUrl(info_jump_url);
					xiaoxi_wv.getSettings().setJavaScriptEnabled(false);// 网页不运行javascript脚本
				}
			} catch (JSONException e) {
				// Reached when the reply is not JSON or lacks "code" or one of the data fields
				// read above.
				Toast.makeText(FanKuiAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

	};
}
