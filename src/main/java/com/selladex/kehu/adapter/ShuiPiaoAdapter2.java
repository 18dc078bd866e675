/*
 * Shows goods as a two-column grid, where each list row holds two tiles, and opens a bottom dialog
 * for the tapped good. The dialog loads the good's details, lets the user pick a quantity, and
 * then either buys the good at once or adds it to the shared cart. A tile click stores the good's
 * index in cuPosition and then calls popMyAlertDialog. That method binds the dialog's views into
 * fields, resets maishu to 1 and posts the detail request, and callBack_detail later fills those
 * same fields. The cart request passes its index and quantity to JiaGouWuCheCallBack, which
 * updates XNGlobal.listGouwuche and the count badges.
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
import com.selladex.kehu.ui.GouWuCheAct;
import com.selladex.kehu.ui.ShuiPiaoAct;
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
 * 水票所有商品列表适配器
 */
public class ShuiPiaoAdapter2 extends BaseAdapter {

	private Context context;
	private List<GoodData> list;
	private BitmapUtils mBitmapUtils;
	private int selectItem;
	private ShuiPiaoAct shuipiaoAct;
	private BitmapDisplayConfig mConfig;
	private XNGlobal xnGlobal;
	private MyDialog mdialog;
	/**
	 * Dialog views are kept as fields so that the detail and cart callbacks, which run after
	 * popMyAlertDialog returns, can update the dialog most recently opened.
	 */
	private TextView tv_cha, tv_dgshu, tv_info_title, tv_now_price;
	private RelativeLayout gouwuche;
	private Intent it;
	private ImageView de_shangpintu;
	private WebView wv_detail;
	private String test;
	/**
	 * maishu is the quantity chosen in the open dialog, and cuPosition is the index in list of the
	 * good that dialog shows; both are overwritten each time a tile is tapped.
	 */
	private int maishu, cuPosition;

	public ShuiPiaoAdapter2(Context context, List<GoodData> list) {
		this.context = context;
		this.list = list;

		// The context must be a ShuiPiaoAct, because the cart callback writes to its tv_gcdshu
		// badge.
		shuipiaoAct = (ShuiPiaoAct) context;
		xnGlobal = XNGlobal.getXNGlobal();

		mConfig = new BitmapDisplayConfig();
		// Caps decoded grid thumbnails at 280 by 200 pixels.
		mConfig.setBitmapMaxSize(new BitmapSize(280, 200));
	}

	@Override
	public int getCount() {
		// Two goods per row, rounded up: 5 goods give (5 + 1) / 2 = 3 rows, and the last row has
		// only a left tile.
		return list != null ? (list.size() + 1) / 2 : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectItem(int selectItem) {
		// Refreshes the list only when the selection actually changes.
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shuipiao, null);
			hold.iv_shangpintu1 = (RelativeLayout) convertView
					.findViewById(R.id.iv_shangpintu1);
			hold.iv_shangpintu2 = (RelativeLayout) convertView
					.findViewById(R.id.iv_shangpintu2);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}

		BitmapUtils mBitmapUtils1 = new BitmapUtils(context);
		// Row position shows the goods at indexes 2*position and 2*position+1.
		String img = list.get(position * 2).getInfo_img();
		String[] split = img.split("/");
		// Removes the file name to leave its folder, then requests the thumb_ variant of that
		// file: /upload/a/b.jpg becomes /upload/a/thumb_b.jpg.
		img = img.replace(split[split.length - 1], "");
		mBitmapUtils1.display(hold.iv_shangpintu1, "http://www.shop.example"
				+ img + "thumb_" + split[split.length - 1], mConfig);

		// 单数时最后一行只有左边一张
		hold.iv_shangpintu2.setVisibility(position * 2 + 1 < list.size() ? View.VISIBLE : View.INVISIBLE);
		// In the 5-good example, row 2 gives 2*2+1 = 5, which is not below 5, so the right tile
		// stays hidden and loads no image.
		if (position * 2 + 1 < list.size()) {
			BitmapUtils mBitmapUtils2 = new BitmapUtils(context);
			String img2 = list.get(position * 2 + 1).getInfo_img();
			String[] split2 = img2.split("/");
			img2 = img2.replace(split2[split2.length - 1], "");
			mBitmapUtils2.display(hold.iv_shangpintu2, "http://www.shop.example"
					+ img2 + "thumb_" + split2[split2.length - 1], mConfig);
		}

		hold.iv_shangpintu1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index must be set before popMyAlertDialog runs, because that method reads it
				// to request this good's details.
				cuPosition = position * 2;
				popMyAlertDialog(context, R.style.mydialogstyle_duan_oil,
						R.layout.my_dialog, R.id.posid, R.id.negid);
			}
		});
		
		hold.iv_shangpintu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cuPosition = position * 2 + 1;
				popMyAlertDialog(context, R.style.mydialogstyle_duan_oil,
						R.layout.my_dialog, R.id.posid, R.id.negid);
			}
		});

		return convertView;
	}

	static class ViewHold {
		RelativeLayout iv_shangpintu1;
		RelativeLayout iv_shangpintu2;
		TextView tv_shangpinming;
		TextView shangpinjiage;
		TextView shangpinshu;
	}

	/** 商品详细信息回调 */
	private RequestCallBack<String> callBack_detail = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(context, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				int code = jsonObject.getInt("code");
				// Any nonzero code leaves the dialog fields as they were and shows no message.
				if (code == 0) {
					JSONObject jsonObject1 = jsonObject.getJSONObject("data");
					tv_info_title.setText(jsonObject1.getString("info_title"));
					tv_now_price.setText(String.valueOf(jsonObject1
							.getDouble("now_price")));

					BitmapUtils mBitmapUtils = new BitmapUtils(context);
					String info_img = jsonObject1.getString("info_img");
					String[] split = info_img.split("/");
					info_img = info_img.replace(split[split.length - 1], "");
					mBitmapUtils.display(de_shangpintu, XNGlobal.picUrl
							+ info_img + "thumb_"
							+ split[split.length - 1]);

					// info_body arrives HTML-escaped and is unescaped before it is shown.
					String escapeHtml = StringEscapeUtils
							.unescapeHtml(jsonObject1.getString("info_body"));

					// 给网页中的图片设置宽度
					Pattern pat = Pattern
							.compile("src=\"http.{0,80}jpg\"");
					Matcher mat = pat.matcher(escapeHtml);
					// Each absolute jpg source, with at most 80 characters between the opening
					// quote and jpg, gets a 95% width so it fits the WebView.
					while (mat.find()) {
						escapeHtml = escapeHtml.replace(mat.group(), mat.group()
								+ " style=\"width:95%\" ");
					}

					Pattern pat1 = Pattern.compile("src=\"/upload.{0,80}jpg\"");
					Matcher mat1 = pat1.matcher(escapeHtml);
					while (mat1.find()) {
						// Relative /upload jpg sources are rewritten to their thumbnail on
						// XNGlobal.picUrl, using the same folder plus thumb_ rule as the grid, and
						// also get the 95% width.
						String img2 = mat1.group().replace("src=\"", "");
						img2 = img2.replace("\"", "");
						String[] split2 = img2.split("/");
						img2 = img2.replace(split2[split2.length - 1], "");

						test = XNGlobal.picUrl + img2 + "thumb_"
								+ split2[split2.length - 1];

						escapeHtml = escapeHtml.replace(mat1.group(), "src=\""
								+ test + "\" style=\"width:95%\" ");
					}

					WebSettings webSettings = wv_detail.getSettings();
					webSettings.setJavaScriptEnabled(true);
					// With a null base URL, relative paths would not resolve to the server; the
					// sources rewritten above are absolute.
					wv_detail.loadDataWithBaseURL(null, escapeHtml, "text/html",
							"utf-8", null);

				}
			} catch (JSONException e) {
				// Malformed JSON or a missing key shows the load-failure string.
				Toast.makeText(context,
						context.getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Builds and shows the dialog for the good at cuPosition. posid is the buy-now button and
	 * negid is the add-to-cart button, so callers must set cuPosition before calling.
	 */
	public void popMyAlertDialog(Context ctx, int dialogTheme, int layout,
			int posid, int negid) {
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
			}
		});

		gouwuche = (RelativeLayout) view.findViewById(R.id.gouwuche);
		gouwuche.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				it = new Intent();
				it.setClass(context, GouWuCheAct.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				context.startActivity(it);
			}
		});

		tv_dgshu = (TextView) view.findViewById(R.id.tv_dgshu);
		// The badge shows the number of cart entries, not the sum of their quantities.
		tv_dgshu.setText(String.valueOf(XNGlobal.listGouwuche.size()));

		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.dismiss();

				List<GoodData> listGood = new ArrayList<GoodData>();
				// Writes the chosen quantity onto the shared list entry itself, then passes a
				// one-item list as a Serializable extra with type immediately_buy.
				list.get(cuPosition).setGoods_total(maishu);
				listGood.add(list.get(cuPosition));

				it = new Intent();
				it.putExtra("listGood", (Serializable) listGood);
				it.setClass(context, BuyDatailAct.class);
				it.putExtra("type", "immediately_buy");
				context.startActivity(it);
			}
		});

		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyGoodInfo bgi = new BuyGoodInfo(
						list.get(cuPosition).getInfo_id(), maishu);

				Gson gson = new Gson();
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("uid",
						String.valueOf(XNGlobal.uid));
				requestParams.addBodyParameter("goods_info", gson.toJson(bgi));

				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://www.shop.example/sapp/customapi.php?m=doCart",
						requestParams, new JiaGouWuCheCallBack(cuPosition, maishu));
			}
		});

		// These lookups happen before the detail request below, because its callback writes into
		// these views.
		tv_info_title = (TextView) view.findViewById(R.id.tv_info_title);
		tv_now_price = (TextView) view.findViewById(R.id.tv_now_price);
		de_shangpintu = (ImageView) view.findViewById(R.id.de_shangpintul);

		// 设置购买商品数量
		final TextView tv_mais;
		// Each dialog starts at quantity 1, and the minus button never takes it below 1.
		maishu = 1;
		Button bt_jia = (Button) view.findViewById(R.id.bt_jia);
		Button bt_jian = (Button) view.findViewById(R.id.bt_jian);
		tv_mais = (TextView) view.findViewById(R.id.tv_mais);
		bt_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maishu++;
				tv_mais.setText("×" + maishu);
			}
		});
		bt_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (maishu > 1) {
					maishu--;
					tv_mais.setText("×" + maishu);
				}
			}
		});

		wv_detail = (WebView) view.findViewById(R.id.wv_detail);

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("city_id", xnGlobal.getCity_id());
		requestParams.addBodyParameter("info_id", String.valueOf(list.get(cuPosition)
				.getInfo_id()));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/sapp/customapi.php?m=goodsDetial",
				requestParams, callBack_detail);

		// The dialog is full width, 500 dp tall and anchored to the bottom of the screen.
		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);

		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = DensityUtil.dip2px(ctx, 500.0F);

		dialogWindow.setAttributes(lp);
		mdialog.show();
	}

	/** 加入购物车回调：记下这次请求的商品和数量 */
	private class JiaGouWuCheCallBack extends RequestCallBack<String> {
		/**
		 * Index and quantity as they were when the request was sent; these shadow the adapter
		 * fields of the same names.
		 */
		private int cuPosition, maishu;

		JiaGouWuCheCallBack(int cuPosition, int maishu) {
			this.cuPosition = cuPosition;
			this.maishu = maishu;
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();

					// If the good is already in the cart by info_id, only its quantity grows. The
					// method then returns before updating the badges, since the entry count is
					// unchanged.
					for (int i = 0; i < XNGlobal.listGouwuche.size(); i++) {
						if (XNGlobal.listGouwuche.get(i).getInfo_id() == list.get(cuPosition).getInfo_id()) {
							XNGlobal.listGouwuche.get(i).setGoods_total(
									XNGlobal.listGouwuche.get(i).getGoods_total() + maishu);
							// 当有相同商品时返回
							return;
						}
					}

					// A new entry copies the title, price, image and id from the listed good, with
					// the chosen quantity and 0 as the first argument.
					XNGlobal.listGouwuche.add(new GoodData(0, list.get(cuPosition).getInfo_title(), list.get(cuPosition)
							.getNow_price(), maishu, list.get(cuPosition).getInfo_img(), list.get(cuPosition).getInfo_id()));
					shuipiaoAct.tv_gcdshu.setText(String
							.valueOf(XNGlobal.listGouwuche.size()));

					// The dialog badge is updated only while a dialog is showing.
					if (mdialog != null && mdialog.isShowing())
						tv_dgshu.setText(String
								.valueOf(XNGlobal.listGouwuche.size()));
				}
			} catch (JSONException e) {
				Toast.makeText(context,
						context.getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

}
