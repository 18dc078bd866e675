/*
 * Shows water-ticket goods as image tiles and, when a tile is tapped, opens a bottom dialog for
 * that item. In the dialog the user picks a quantity, then either opens BuyDatailAct with just
 * that item or posts it to the cart. getView stores the tapped row in cuPosition. popMyAlertDialog
 * then builds the dialog, resets maishu to 1 and sends the detail request. callBack_detail fills
 * the dialog views that popMyAlertDialog stored in fields, so those views must be assigned before
 * the response arrives. All dialog state lives in adapter fields, so opening a new dialog
 * overwrites whatever the previous one held.
 */
package com.selladex.kehu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selladex.kehu.R;
import com.selladex.kehu.entity.BuyGoodInfo;
import com.selladex.kehu.entity.GoodData;
import com.selladex.kehu.ui.BuyDatailAct;
import com.selladex.kehu.utils.DensityUtil;
import com.selladex.kehu.utils.XNGlobal;
import com.selladex.kehu.view.MyDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水票商品适配器
 */
public class ShuiPiaoAdapter extends BaseAdapter {

	/**
	 * Used to inflate views, show Toasts and start the purchase activity.
	 */
	private Context context;

	/**
	 * Backing rows; a null list makes the adapter report zero items.
	 */
	private List<GoodData> list;

	private BitmapUtils mBitmapUtils;

	private int selectItem;

	/**
	 * Set when the dialog is built and later filled with the item body by callBack_detail.
	 */
	private WebView wv_detail;

	/**
	 * Quantity chosen in the dialog; reset to 1 on each open, and the minus button never lowers it
	 * below 1.
	 */
	private int maishu;

	private ImageView de_shangpintu;

	private TextView tv_info_title,tv_now_price;

	private Intent it;

	private XNGlobal xNGlobal;

	/**
	 * Read by the confirm and cart handlers and by the detail request to pick the item from list.
	 */
	private int cuPosition;//点击商品的位置

	private BitmapDisplayConfig mConfig;

	private MyDialog mdialog;

	private TextView tv_cha;

	/**
	 * Holds the last rewritten image URL produced while filtering the detail HTML.
	 */
	private String test;

	public ShuiPiaoAdapter(Context context, List<GoodData> list) {
		super();
		this.context = context;
		this.list = list;

		mConfig = new BitmapDisplayConfig();
		// Thumbnails are decoded to at most 280 by 200 pixels.
		mConfig.setBitmapMaxSize(new BitmapSize(280, 200));
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Refreshes the list only when the selection actually changes, so repeated calls with the same
	 * value cost nothing.
	 */
	public void setSelectItem(int sel) {
		if (selectItem != sel) {
			selectItem = sel;
			notifyDataSetChanged();
		}
	}

	static class ViewHold {
		RelativeLayout iv_shangpintu;
		TextView tv_shangpinming;
		TextView shangpinjiage;
		TextView shangpinshu;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold = null;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shuipiao, null);
			hold.iv_shangpintu=(RelativeLayout) convertView.findViewById(R.id.iv_shangpintu);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}

		mBitmapUtils = new BitmapUtils(context);
		String img=list.get(position).getInfo_img();
		// Builds the thumbnail path by removing the file name and prefixing it with "thumb_"; for
		// example "/upload/a/b.jpg" gives "/upload/a/" plus "thumb_b.jpg".
		String[] split = img.split("/");
		img = img.replace(split[split.length-1], "");
		mBitmapUtils.display( hold.iv_shangpintu,"http://www.water-shop.example"+img+"thumb_"+split[split.length-1],
				mConfig);
		
		hold.iv_shangpintu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is final and captured per binding, so a recycled view reports the row
				// it was last bound to.
				cuPosition = position;

				popMyAlertDialog(context, R.style.mydialogstyle_duan_oil,
						R.layout.my_dialog, R.id.posid, R.id.negid);
			}
		});
		return convertView;
	}
	
	
	/**
	 * 创建自己定义Dialog
	 * 
	 * @param ctx
	 * @param dialogTheme
	 * @param layout
	 * @param posid
	 * @param negid
	 */
	public void popMyAlertDialog(Context ctx, int dialogTheme, int layout,
			int posid, int negid) {

		// A new dialog is created on every tap, replacing the one held in mdialog.
		mdialog = new MyDialog(ctx, dialogTheme);
		View view = LayoutInflater.from(ctx).inflate(layout, null);
		mdialog.setContentView(view);

		Button bt1 = (Button) view.findViewById(posid);
		Button bt2 = (Button) view.findViewById(negid);
		tv_cha = (TextView) view.findViewById(R.id.tv_cha);
		tv_cha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.dismiss();
				return;
			}
		});
		
		// 确定
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mdialog.dismiss();
				
				List<GoodData> listGood = new ArrayList<GoodData>();
				// Writes the chosen quantity into the shared GoodData object itself before it is
				// wrapped in a one-item list.
				list.get(cuPosition).setMaishu(maishu);
				listGood.add(list.get(cuPosition));
				
				it = new Intent();
				it.putExtra("listGood", (Serializable) listGood);
				it.setClass(context, BuyDatailAct.class);
				context.startActivity(it);
			}
		});
		// 加购物车
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cart payload pairs the item id with the quantity and is sent as JSON in
				// goods_info, together with the uid from XNGlobal.
				BuyGoodInfo bgi = new BuyGoodInfo(list.get(cuPosition)
						.getInfo_id(), maishu);
				Gson gson = new Gson();

				RequestParams params = new RequestParams();
				params.addBodyParameter("uid",String.valueOf(XNGlobal.uid));
				params.addBodyParameter("goods_info",gson.toJson(bgi));
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST,"http://www.water-shop.example/sapp/customapi.php?m=doCart", params,
						callBack_jiagouwuche);
				// The dialog closes without waiting for the response; the outcome is reported only
				// through the callback's Toasts.
				mdialog.dismiss();
			}
		});

		tv_info_title=(TextView) view.findViewById(R.id.tv_info_title);
		tv_now_price=(TextView) view.findViewById(R.id.tv_now_price);
		de_shangpintu=(ImageView) view.findViewById(R.id.de_shangpintul);
		// Resetting here keeps a previous dialog's count from carrying over.
		maishu = 1;
		Button bt_jia = (Button) view.findViewById(R.id.bt_jia);
		Button bt_jian = (Button) view.findViewById(R.id.bt_jian);
		final TextView tv_mais = (TextView) view.findViewById(R.id.tv_mais);
		bt_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				maishu++;
				tv_mais.setText("×" + maishu);
			}
		});
		bt_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (maishu > 1) {
					maishu--;
					tv_mais.setText("×" + maishu);
				}
			}
		});
		wv_detail = (WebView) view.findViewById(R.id.wv_detail);
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("city_id", "0");
		// Relies on cuPosition having been set by the tile click just before this method ran.
		params.addBodyParameter("info_id", String.valueOf(list.get(cuPosition).getInfo_id()));
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"http://www.water-shop.example/sapp/customapi.php?m=goodsDetial", params, callBack_detail);

		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Anchors the dialog to the bottom at full width and a height of 500 dp, converted to
		// pixels.
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = DensityUtil.dip2px(ctx, 500);
		dialogWindow.setAttributes(lp);

		mdialog.show();
	}

	// 获取商品明细的回调
	private RequestCallBack<String> callBack_detail = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(context, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			try {
				JSONObject j = new JSONObject(arg0.result);
				int code = j.getInt("code");
				// Only code 0 updates the views; any other code is ignored silently.
				if (code == 0) {
					JSONObject jsonObject = j.getJSONObject("data");
					tv_info_title.setText(jsonObject.getString("info_title"));
					tv_now_price.setText(String.valueOf(jsonObject.getDouble("now_price")));
					
					BitmapUtils mBitmapUtils=new BitmapUtils(context);
					String info_img=jsonObject.getString("info_img");
					String[] split = info_img.split("/");
					info_img=info_img.replace(split[split.length-1], "");
					mBitmapUtils.display(de_shangpintu, XNGlobal.picUrl+info_img+"thumb_"+split[split.length-1]);
					
					
					// Turns HTML entities back into markup so the WebView renders tags instead of
					// showing them as text.
					String info_body= StringEscapeUtils.unescapeHtml(jsonObject.getString("info_body"));
					//属性过滤
					Pattern pat = Pattern.compile("src=\"http.{0,80}jpg\"");
			        Matcher mat = pat.matcher(info_body);
			        while (mat.find()){
			            // The matcher keeps scanning the original text, so the rewritten string
			            // does not affect which matches are found.
			            info_body=info_body.replace(mat.group(), mat.group()+" style=\"width:95%\" ");
			        }
			        
			        // Relative /upload images are pointed at XNGlobal.picUrl and their thumbnail;
			        // src="/upload/x/p.jpg" becomes picUrl + "/upload/x/thumb_p.jpg" with the same
			        // width style.
			        pat= Pattern.compile("src=\"/upload.{0,80}jpg\"");
			        mat = pat.matcher(info_body);
			        while (mat.find()){
			        	String info_body1=mat.group().replace("src=\"", "").replace("\"", "");
			        	String[] split1 = info_body1.split("/");
			        	info_body1=info_body1.replace(split1[split1.length-1], "");
			        	test=XNGlobal.picUrl+info_body1+"thumb_"+split1[split1.length-1];
			            info_body=info_body.replace(mat.group(), "src=\""+test+"\" style=\"width:95%\" ");
			        }
			        
					WebSettings webSettings = wv_detail.getSettings();
					// JavaScript is enabled so scripts in the item body can run.
					webSettings.setJavaScriptEnabled(true); // 设置WebView属性,// 运行执行js脚本
					// A null base URL means only the rewritten absolute sources can load images.
					wv_detail.loadDataWithBaseURL(null, info_body, "text/html","utf-8",null);
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing key ends up here and shows the load-failure message.
				Toast.makeText(context, context.getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
	// 加购物车的回调
	private RequestCallBack<String> callBack_jiagouwuche = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// Called when the cart request fails at the HTTP level.
			Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			try {
				JSONObject j = new JSONObject(arg0.result);
				int code = j.getInt("code");

				// Only code 0 gives positive feedback; other codes show nothing.
				if (code == 0) {
					Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(context,
						context.getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			}
		}
	};

}
