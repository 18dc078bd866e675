/*
 * Shows a share screen. It loads a remote QR-code image into an ImageView with Picasso. When the
 * share button is tapped, it opens the ShareSDK one-key share menu with a fixed title, links and
 * image URL plus a localized text. ShareSDK is started in init during onCreate and stopped in
 * onDestroy, so its lifetime follows the activity's.
 */
package com.selladex.kehu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.selladex.kehu.R;

/**
 * 一键分享界面
 */
public class OneKeyShareAct extends Activity {
	
	/**
	 * Filled by ViewUtils.inject in initViews and null until then, like imgErWeiMa.
	 */
	@ViewInject(R.id.btn_one_key)
	private Button btnOneKeyShare;  // 分享按钮 
	
	@ViewInject(R.id.img_er_wei_ma)  // 二维码图片
	private ImageView imgErWeiMa;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_one_key_share);
		
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with ShareSDK.initSDK in init, releasing what that call set up when the screen
		// closes.
		ShareSDK.stopSDK(this);
	}

	/**
	 * Runs once from onCreate after setContentView, because injection needs the inflated layout to
	 * find the views.
	 */
	private void init() {
		// 初始化
		initViews();
		setTitle(getResources().getString(R.string.main_yijianfenx));
		ShareSDK.initSDK(this);
		
		// 初始化二维码 图片
		String path = "http://www.app-server.example/sapp/download/downloadcode.png";
		// Picasso fetches the image in the background and sets it on imgErWeiMa when it arrives,
		// so onCreate does not wait for the download.
		Picasso.with(this)
		       .load(path)
		       .into(imgErWeiMa);
		
		LruCache lruCache = new LruCache(this);
		lruCache.clear();
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Must come before the next line. It assigns the @ViewInject fields, and without it
		// btnOneKeyShare would still be null.
		ViewUtils.inject(this);
		btnOneKeyShare.setOnClickListener(onClickListener);
	}
	
	
	/**
	 * 控件点击监听器
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Compares by identity, since in this class the listener is only attached to
			// btnOneKeyShare.
			if (v == btnOneKeyShare) {
				String text = getResources().getString(R.string.fx_isxiazailab);
				// A silent value of false shows the platform menu, and a null platform leaves the
				// choice of target to the user.
				showShare(false, null, text);
			}
		}
	};
	
	/**
     * 一键分享
     */
    private void showShare(boolean silent, String platform, String text) {
           OnekeyShare oks = new OnekeyShare();
           // 设置通知的图标
           oks.setNotification(
        		   R.drawable.push, getResources().getString(R.string.fx_chelianw));
           // title标题，印象笔记、邮箱、信息、微信、人人网、QQ空间和开心网等平台使用
           oks.setTitle("#" + getResources().getString(R.string.fx_chelianw) + "#");
           // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
           oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.selladex.kehu#opened");
           // text是分享文本，所有平台都需要这个字段
           oks.setText(text); 
           // url在微信、微博，facebookMessanger和twitter中使用  
           oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.selladex.kehu#opened");
           // imageUrl是图片的网络路径，新平台支持
           oks.setImageUrl("http://www.app-server.example/sapp/download/downloadcode.png");    
           // comment是我对这条分享的评论，仅在人人网和QQ空间使用
           oks.setComment("#" + getResources().getString(R.string.fx_chelianw) + "#");
           // site是分享此内容的网站名称，仅在QQ空间使用
           oks.setSite("#" + getResources().getString(R.string.fx_chelianw) + "#");
           // siteUrl是分享此内容的网站地址，仅在QQ空间使用
           oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.selladex.kehu#opened");
         // venueName是在Foursquare分享时对当前展示地点的名称命名，venueDescription是分享时对当前地点的描述
      
	       oks.setVenueName("#" + getResources().getString(R.string.fx_chelianw) + "#");	   
	       oks.setVenueDescription(text);   
     
           // 是否直接分享（不弹出分享菜单）
           oks.setSilent(silent);
           // With a null platform no target is preset, so the user picks one from the menu.
           if (platform != null) {
               oks.setPlatform(platform);
           } 
           // Every share field set above must be in place before this call, which displays the
           // menu from this Activity.
           oks.show(this);  // 完成第三方分享
     }
}
