/*
 * Shows a web page whose URL and title arrive as intent extras, in an embedded WebView with
 * JavaScript enabled.
 */
package com.selladex.kehu.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selladex.kehu.R;

// 统一链接跳转 详情页
public class TuUrlDetailAct extends BaseTActivity {

	private String jump_url, title;
	private WebView xiaoxi_wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuurl_detail_act);
		setLeftImage(R.drawable.jiantouzuo);

		jump_url = getIntent().getStringExtra("jump_url");
		title = getIntent().getStringExtra("title");
		setTitle(title);
		xiaoxi_wv = (WebView) findViewById(R.id.xiaoxi_wv);
		xiaoxi_wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		xiaoxi_wv.loadUrl(jump_url);
		xiaoxi_wv.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void leftClick() {
		super.leftClick();
		finish();
	}
	
}
