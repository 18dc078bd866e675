/*
 * Shows a product list two goods per row and lets the user open a detail dialog or add a good to
 * the cart from either half of a row. getCount pairs goods into rows, and getView binds list index
 * 2·row to the left half and 2·row+1 to the right half. Clicks store the chosen index in
 * cuPosition, and popMyAlertDialog and the network callbacks read that shared field. Adding to the
 * cart plays a fly-to-cart animation on a temporary overlay and POSTs the good, and the callback
 * then merges the result into the global cart list and updates the cart badges.
 */
package com.selladex.kehu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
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
import com.selladex.kehu.ui.ShuiAct;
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

public class ShuilAdapter extends BaseAdapter {

	/**
	 * Must be the hosting ShuiAct activity; the constructor casts it, and createAnimLayout casts
	 * it to Activity.
	 */
	private Context context;
	private List<GoodData> list;
	private ShuiAct shuiAct;
	/**
	 * Shared intent reused by the dialog's cart shortcut; the buy-now button replaces it with a
	 * fresh one.
	 */
	private Intent it;

	/**
	 * Only changes through setSelectItem; getView does not read it.
	 */
	private int selectItem;
	private String test;

	/**
	 * The most recently opened detail dialog; JiaGouWuCheCallBack checks whether it is showing
	 * before updating its badge.
	 */
	private MyDialog mdialog;
	private ViewGroup anim_mask_layout;

	/**
	 * Bound anew by each popMyAlertDialog call, so it always points to the latest dialog's view.
	 */
	private TextView tv_dgshu;// 顶购数
	private TextView tv_cha;// 差号
	private RelativeLayout gouwuche;// 顶部购物车，点击跳转购物车界面

	/**
	 * Assigned in popMyAlertDialog before the detail request is sent, and filled by
	 * callBack_detail when the response arrives.
	 */
	private TextView tv_info_title, tv_now_price;// 名称，价格
	private WebView wv_detail;// 详情
	private ImageView de_shangpintu;// 商品图片
	/**
	 * Quantity to buy, shared by the dialog's +/- buttons, the buy and add buttons, and the row
	 * add icons, which reset it to 1.
	 */
	private int maishu;

	/**
	 * Set by getCount when the list has an odd size; getView reads it to hide the right half of
	 * the last row.
	 */
	private boolean countdan;

	/**
	 * Index into list of the good last tapped; every handler writes it before opening the dialog
	 * or sending a request.
	 */
	private int cuPosition;

	/**
	 * Holds the views of one row, both halves, so a recycled row skips findViewById.
	 */
	static class ViewHold {

		LinearLayout layout_item_zuo;// 外部布局(左)
		LinearLayout layout_item_you;// 外部布局（右）
		ImageView iv_info_img1;// 商品图片（左）
		ImageView iv_info_img2;// 商品图片（右）
		TextView tv_info_title1;// 商品标题(左)
		TextView tv_info_title2;// 商品标题(右)
		TextView tv_price1;// 价格(左)
		TextView tv_price2;// 价格(右）
		TextView tv_packing1;// 中包(左)
		TextView tv_packing2;// 中包(右）
		ImageView iv_addgouwuche1;// 加购物车(左)
		ImageView iv_addgouwuche2;// 加购物车(右)
		ImageView tuijian1;// 推荐(左)
		ImageView tuijian2;// 推荐(右)
		ImageView hot1;// 热销(左)
		ImageView hot2;// 热销(右)
		TextView shangpinjiage;// 商品价格

	}

	// 构造方法
	public ShuilAdapter(Context context, List<GoodData> list) {
		super();
		this.context = context;
		this.list = list;
		// Throws ClassCastException if the adapter is built with any other context; the activity's
		// iv_che and tv_gcdshu are needed later.
		shuiAct = (ShuiAct) context;
		it = new Intent();
	}

	// 条目数量：每行显示两个商品
	@Override
	public int getCount() {
		// Rows = ceil(size/2): 4 goods give 2 rows, 5 goods give 3 rows with countdan true; a null
		// list gives 0 rows.
		if (list != null && list.size() % 2 == 0) {
			countdan = false;
			return list.size() / 2;
		} else if (list != null && list.size() % 2 == 1) {
			countdan = true;
			return list.size() / 2 + 1;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {

		return list != null ? list.get(position) : null;
	}

	// 条目标识
	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectItem(int selectItem) {
		// Redraws the list only when the value actually changes.
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold;

		// A row whose right half was hidden (odd last row) is not reused; a fresh layout is
		// inflated so the right half starts visible again.
		if (convertView == null
				|| ((ViewHold) convertView.getTag()).layout_item_you
						.getVisibility() != View.VISIBLE) {
			hold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shui, null);

			hold.layout_item_zuo = (LinearLayout) convertView
					.findViewById(R.id.layout_item_zuo);
			hold.layout_item_you = (LinearLayout) convertView
					.findViewById(R.id.layout_item_you);

			hold.iv_info_img1 = (ImageView) convertView
					.findViewById(R.id.iv_info_img1);
			hold.iv_info_img2 = (ImageView) convertView
					.findViewById(R.id.iv_info_img2);

			hold.tv_info_title1 = (TextView) convertView
					.findViewById(R.id.tv_info_title1);
			hold.tv_info_title2 = (TextView) convertView
					.findViewById(R.id.tv_info_title2);

			hold.tv_price1 = (TextView) convertView
					.findViewById(R.id.tv_price1);
			hold.tv_price2 = (TextView) convertView
					.findViewById(R.id.tv_price2);

			hold.tv_packing1 = (TextView) convertView
					.findViewById(R.id.tv_packing1);
			hold.tv_packing2 = (TextView) convertView
					.findViewById(R.id.tv_packing2);

			hold.iv_addgouwuche1 = (ImageView) convertView
					.findViewById(R.id.iv_addgouwuche1);
			hold.iv_addgouwuche2 = (ImageView) convertView
					.findViewById(R.id.iv_addgouwuche2);

			hold.tuijian1 = (ImageView) convertView.findViewById(R.id.tuijian1);
			hold.tuijian2 = (ImageView) convertView.findViewById(R.id.tuijian2);

			hold.hot1 = (ImageView) convertView.findViewById(R.id.hot1);
			hold.hot2 = (ImageView) convertView.findViewById(R.id.hot2);

			convertView.setTag(hold);
		} else {

			hold = (ViewHold) convertView.getTag();
		}

		hold.layout_item_zuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Left half of row r is good 2r, so row 1 opens the dialog for good 2.
				cuPosition = position * 2;
				popMyAlertDialog(context, R.style.mydialogstyle_duan_oil,
						R.layout.my_dialog, R.id.posid, R.id.negid);
			}
		});

		// gd1 is a field, so it is overwritten on every bind; the click handlers look the good up
		// again by index instead of relying on it.
		gd1 = list.get(position * 2);

		hold.tv_info_title1.setText(gd1.getInfo_title());
		hold.tv_price1.setText("¥" + gd1.getNow_price());
		hold.tv_packing1.setText(gd1.getPacking());

		BitmapUtils mBitmapUtils1 = new BitmapUtils(context);
		String img1 = gd1.getInfo_img();
		// Thumbnail URL is the image path with "thumb_" put before the file name: "a/b/c.jpg"
		// becomes picUrl + "a/b/" + "thumb_c.jpg".
		String[] split = img1.split("/");
		img1 = img1.replace(split[split.length - 1], "");
		mBitmapUtils1.display(hold.iv_info_img1, XNGlobal.picUrl + img1
				+ "thumb_" + split[split.length - 1]);

		// Flag values of 1 show the badge; any other value hides it but keeps its space
		// (INVISIBLE).
		if (gd1.getFlag_c() == 1) {
			hold.tuijian1.setVisibility(View.VISIBLE);
		} else {
			hold.tuijian1.setVisibility(View.INVISIBLE);
		}
		if (gd1.getFlag_h() == 1) {
			hold.hot1.setVisibility(View.VISIBLE);
		} else {
			hold.hot1.setVisibility(View.INVISIBLE);
		}
		// Final alias so the anonymous click handlers can reach this row's views.
		final ViewHold holdCopy = hold;
		// Resets both add icons because a recycled row may still carry the checkmark drawable set
		// by an earlier click.
		hold.iv_addgouwuche1.setBackgroundResource(android.R.drawable.ic_input_add);
		hold.iv_addgouwuche2.setBackgroundResource(android.R.drawable.ic_input_add);
		hold.iv_addgouwuche1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cuPosition = position * 2;
				// Row add icons always add a quantity of one, whatever the dialog steppers last
				// held.
				maishu = 1;
				BuyGoodInfo bgi = new BuyGoodInfo(list.get(cuPosition)
						.getInfo_id(), maishu);
				Gson gson = new Gson();

				int[] endLocation = new int[2];
				// The cart icon's window position is the animation's end point.
				shuiAct.iv_che.getLocationInWindow(endLocation);// 获取购物车的位置

				final ImageView ivanim = new ImageView(context);
				// Copies the product image's current bitmap into a new ImageView, so the original
				// stays in place while the copy flies.
				holdCopy.iv_info_img1.buildDrawingCache();
				ivanim.setImageBitmap(holdCopy.iv_info_img1.getDrawingCache());// 克隆（点击时的图片）

				int[] startLocation = new int[2];
				holdCopy.iv_info_img1.getLocationInWindow(startLocation);// 获取开始点的位置（当前图片位置）

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The overlay is a full-window LinearLayout, so margins equal to the image's
				// window coordinates put the copy exactly over the original.
				lp.leftMargin = startLocation[0];
				lp.topMargin = startLocation[1];
				ivanim.setLayoutParams(lp);
				// Each click adds its own overlay to the decor view; onAnimationEnd removes that
				// overlay, so overlapping clicks do not share one.
				anim_mask_layout = null;
				anim_mask_layout = createAnimLayout();
				anim_mask_layout.addView(ivanim);// 把动画小图片事项到父布局

				// 计算位移
				TranslateAnimation translateAnimation = new TranslateAnimation(
						0,// fromXDelta
						endLocation[0] - startLocation[0],// toXDelta
						0,// fromYDelta
						endLocation[1] - startLocation[1]// toYDelta
						);
				translateAnimation.setInterpolator(new LinearInterpolator());
				translateAnimation.setRepeatCount(0);
				// Fill-after keeps the copy at the cart end point until it is hidden, rather than
				// snapping back for a frame.
				translateAnimation.setFillAfter(true);

				// 计算缩放
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.2f,
						1.0f, 0.2f);
				scaleAnimation.setRepeatCount(0);
				scaleAnimation.setFillAfter(true);

				// 同时改变
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(scaleAnimation);
				set.addAnimation(translateAnimation);
				set.setDuration(800);
				set.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ivanim.setVisibility(View.GONE);
						// Hides the copy first, then removes the overlay that holds it, so nothing
						// stays drawn over the window.
						removeAnimLayout((View) ivanim.getParent());
					}
				});
				ivanim.startAnimation(set);

				// 请求网络
				RequestParams requestParams = new RequestParams();
				// Request body is the user id plus the good serialized by Gson as
				// BuyGoodInfo(info_id, quantity).
				requestParams.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
				requestParams.addBodyParameter("goods_info", gson.toJson(bgi));
				System.out.println(gson.toJson(bgi));
				HttpUtils httpUtils = new HttpUtils();
				// The callback copies cuPosition and maishu now, because another click may change
				// these fields before the response arrives.
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://www.water-shop.example/sapp/customapi.php?m=doCart",
						requestParams, new JiaGouWuCheCallBack(cuPosition, maishu));

				// The icon turns into a checkmark as soon as the request is sent, before the
				// response is known.
				holdCopy.iv_addgouwuche1.setBackgroundDrawable(context
						.getResources().getDrawable(R.drawable.gou));

			}

		});

		// Only the last row of an odd list has no right good: with 5 goods, row 2 gives 2·2+1 = 5
		// == size, so the right half is hidden.
		if (countdan && position * 2 + 1 == list.size()) {

			hold.layout_item_you.setVisibility(View.INVISIBLE);

		} else {
			hold.layout_item_you.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Right half of row r is good 2r+1.
					cuPosition = position * 2 + 1;
					popMyAlertDialog(context, R.style.mydialogstyle_duan_oil,
							R.layout.my_dialog, R.id.posid, R.id.negid);
				}
			});

			gd2 = list.get(position * 2 + 1);

			hold.tv_info_title2.setText(gd2.getInfo_title());
			hold.tv_price2.setText("¥" + gd2.getNow_price());
			hold.tv_packing2.setText(gd2.getPacking());

			BitmapUtils mBitmapUtils2 = new BitmapUtils(context);
			String img2 = gd2.getInfo_img();
			System.out.println(img2);
			String[] split2 = img2.split("/");
			img2 = img2.replace(split2[split2.length - 1], "");
			mBitmapUtils2.display(hold.iv_info_img2, XNGlobal.picUrl + img2
					+ "thumb_" + split2[split2.length - 1]);
			test = XNGlobal.picUrl + img2 + "thumb_"
					+ split2[split2.length - 1];

			if (gd2.getFlag_c() == 1) {
				hold.tuijian2.setVisibility(View.VISIBLE);
			} else {
				hold.tuijian2.setVisibility(View.INVISIBLE);
			}
			if (gd2.getFlag_h() == 1) {
				hold.hot2.setVisibility(View.VISIBLE);
			} else {
				hold.hot2.setVisibility(View.INVISIBLE);
			}

			// Same flow as the left add icon, but using the right image as the animation source
			// and good 2r+1.
			hold.iv_addgouwuche2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cuPosition = position * 2 + 1;
					maishu = 1;
					BuyGoodInfo bgi = new BuyGoodInfo(
							list.get(cuPosition).getInfo_id(),maishu);
					Gson gson = new Gson();

					int[] endLocation = new int[2];
					shuiAct.iv_che.getLocationInWindow(endLocation);// 获取购物车的位置

					final ImageView ivanim = new ImageView(context);
					holdCopy.iv_info_img2.buildDrawingCache();
					ivanim.setImageBitmap(holdCopy.iv_info_img2
							.getDrawingCache());// 克隆（点击时的图片）

					int[] startLocation = new int[2];
					holdCopy.iv_info_img2.getLocationInWindow(startLocation);// 获取开始点的位置（当前图片位置）

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = startLocation[0];
					lp.topMargin = startLocation[1];
					ivanim.setLayoutParams(lp);
					anim_mask_layout = null;
					anim_mask_layout = createAnimLayout();
					anim_mask_layout.addView(ivanim);// 把动画小图片事项到父布局

					// 计算位移
					TranslateAnimation translateAnimation = new TranslateAnimation(
							0,// fromXDelta
							endLocation[0] - startLocation[0],// toXDelta
							0,// fromYDelta
							endLocation[1] - startLocation[1]// toYDelta
							);
					translateAnimation.setInterpolator(new LinearInterpolator());
					translateAnimation.setRepeatCount(0);
					translateAnimation.setFillAfter(true);

					// 计算缩放
					ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,
							0.2f, 1.0f, 0.2f);
					scaleAnimation.setRepeatCount(0);
					scaleAnimation.setFillAfter(true);

					// 同时改变
					AnimationSet set = new AnimationSet(true);
					set.addAnimation(scaleAnimation);
					set.addAnimation(translateAnimation);
					set.setDuration(800);
					set.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							ivanim.setVisibility(View.GONE);
							removeAnimLayout((View) ivanim.getParent());
						}
					});
					ivanim.startAnimation(set);

					// 请求网络
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("uid",
							String.valueOf(XNGlobal.uid));
					requestParams.addBodyParameter("goods_info",
							gson.toJson(bgi));
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://www.water-shop.example/sapp/customapi.php?m=doCart",
							requestParams, new JiaGouWuCheCallBack(cuPosition, maishu));

					holdCopy.iv_addgouwuche2.setBackgroundDrawable(context
							.getResources().getDrawable(R.drawable.gou));

				}

			});
		}

		return convertView;
	}

	private GoodData gd1, gd2;

	/**
	 * Fills the currently open dialog with the detail response; any code other than 0 leaves the
	 * dialog fields empty.
	 */
	private RequestCallBack<String> callBack_detail = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(context, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			System.out.println(responseInfo.result);

			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					JSONObject jsonObject1 = jsonObject.getJSONObject("data");
					tv_info_title.setText(jsonObject1.getString("info_title"));
					tv_now_price.setText(String.valueOf(jsonObject1
							.getDouble("now_price")));

					BitmapUtils mBitmapUtils = new BitmapUtils(context);
					String info_img = jsonObject1.getString("info_img");
					String[] split = info_img.split("/");
					// Same thumbnail rewrite as the list rows, applied to the dialog's main image.
					info_img = info_img.replace(split[split.length - 1], "");
					mBitmapUtils.display(de_shangpintu, XNGlobal.picUrl
							+ info_img + "thumb_" + split[split.length - 1]);

					// The body arrives HTML-escaped, so it is unescaped before the image tags are
					// searched.
					String escapeHtml = StringEscapeUtils
							.unescapeHtml(jsonObject1.getString("info_body"));

					// Matches src="…jpg" with at most 60 characters between the quote and "jpg";
					// longer or non-jpg image paths are left untouched.
					Pattern pat = Pattern.compile("src=\".{0,60}jpg\"");
					Matcher mat = pat.matcher(escapeHtml);// 在字符串里面查找符合正则表达式的内容

					// 把详情中的图片地址换成缩略图地址
					while (mat.find()) {
						String img2 = mat.group().replace("src=\"", "")
								.replace("\"", "");

						String[] split2 = img2.split("/");
						img2 = img2.replace(split2[split2.length - 1], "");
						test = XNGlobal.picUrl + img2 + "thumb_"
								+ split2[split2.length - 1];
						// String.replace swaps every copy of the matched text, e.g. src="up/p.jpg"
						// becomes src="<picUrl>up/thumb_p.jpg".
						escapeHtml = escapeHtml.replace(mat.group(), "src=\""
								+ test + "\"");
					}

					// With a null base URL, images load only if their src is absolute, which the
					// rewrite above provides for matched jpg paths.
					wv_detail.loadDataWithBaseURL(null, escapeHtml,
							"text/html", "utf-8", null);
				}
			} catch (JSONException e) {
				Toast.makeText(context,
						context.getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}
	};

	// 加入购物车回调：记下这次请求的商品和数量
	private class JiaGouWuCheCallBack extends RequestCallBack<String> {
		/**
		 * Values copied when the request is sent, so the callback updates the good that was
		 * clicked even if the shared fields have changed since.
		 */
		private int cuPosition, maishu;

		JiaGouWuCheCallBack(int cuPosition, int maishu) {
			this.cuPosition = cuPosition;
			this.maishu = maishu;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			System.out.println(responseInfo.result);

			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
					// Matches the cart entry by info_id; a good already in the cart only has its
					// quantity increased, e.g. total 2 plus maishu 3 gives 5.
					for (int i = 0; i < xnGlobal.listGouwuche.size(); i++) {
						if (xnGlobal.listGouwuche.get(i).getInfo_id() == list.get(
								cuPosition).getInfo_id()) {
							xnGlobal.listGouwuche.get(i).setGoods_total(
									xnGlobal.listGouwuche.get(i)
											.getGoods_total() + maishu);
							// Returning here skips the badge updates, which is fine because they
							// show the number of distinct cart entries and that count has not
							// changed.
							return;
						}
					}
					// A new good is appended with the sent quantity, and both badges then show the
					// new entry count.
					xnGlobal.listGouwuche.add(new GoodData(0, list.get(cuPosition).getInfo_title(), list.get(cuPosition)
							.getNow_price(), maishu, list.get(cuPosition).getInfo_img(), list.get(cuPosition).getInfo_id()));
					shuiAct.tv_gcdshu
							.setText(String.valueOf(xnGlobal.listGouwuche
									.size()));

					// The dialog badge is updated only while a dialog is on screen; a closed
					// dialog's view is left as it was.
					if (mdialog != null && mdialog.isShowing()) {
						tv_dgshu.setText(String.valueOf(xnGlobal.listGouwuche
								.size()));
					}
				}
			} catch (JSONException e) {
				Toast.makeText(context,
						context.getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports only success (code 0) or failure and does not touch the cart list.
	 */
	private RequestCallBack<String> callBack_xiadan = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			System.out.println(responseInfo.result);

			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();

				}
			} catch (JSONException e) {
				Toast.makeText(context,
						context.getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Process-wide holder of the cart list and city id, shared with the other screens.
	 */
	private XNGlobal xnGlobal = XNGlobal.getXNGlobal();

	/**
	 * cuPosition must already point at the good to show, since the detail request and all buttons
	 * read list.get(cuPosition). Each call builds a new dialog and rebinds the shared view fields
	 * to it.
	 */
	public void popMyAlertDialog(Context ctx, int dialogTheme, int layout,
			int posid, int negid) {
		mdialog = new MyDialog(ctx, dialogTheme);
		View view = LayoutInflater.from(ctx).inflate(layout, null);
		mdialog.setContentView(view);

		Button bt1 = (Button) view.findViewById(posid);
		Button bt2 = (Button) view.findViewById(negid);

		gouwuche = (RelativeLayout) view.findViewById(R.id.gouwuche);
		gouwuche.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				it.setClass(context, GouWuCheAct.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				context.startActivity(it);
			}
		});
		tv_dgshu = (TextView) view.findViewById(R.id.tv_dgshu);
		// The badge starts at the current number of distinct cart entries.
		tv_dgshu.setText(String.valueOf(xnGlobal.listGouwuche.size()));
		tv_cha = (TextView) view.findViewById(R.id.tv_cha);
		tv_cha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mdialog.dismiss();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mdialog.dismiss();
				List<GoodData> listGood = new ArrayList<GoodData>();
				// Buy-now writes the chosen quantity into the list's own GoodData and sends that
				// object, as a one-element list, to the order screen.
				list.get(cuPosition).setGoods_total(maishu);
				listGood.add(list.get(cuPosition));
				it = new Intent();
				it.putExtra("listGood", (Serializable) listGood);
				it.setClass(context, BuyDatailAct.class);
				// The "immediately_buy" type tells the order screen that the goods come from the
				// dialog rather than the cart.
				it.putExtra("type", "immediately_buy");
				context.startActivity(it);
			}
		});

		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adds the good to the cart with the quantity chosen in the dialog; the dialog
				// stays open, and its badge is refreshed by the callback.
				BuyGoodInfo bgi = new BuyGoodInfo(
						list.get(cuPosition).getInfo_id(), maishu);
				Gson gson = new Gson();

				// 请求网络
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("uid",
						String.valueOf(XNGlobal.uid));
				requestParams.addBodyParameter("goods_info", gson.toJson(bgi));
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://www.water-shop.example/sapp/customapi.php?m=doCart",
						requestParams, new JiaGouWuCheCallBack(cuPosition, maishu));

			}
		});

		tv_info_title = (TextView) view.findViewById(R.id.tv_info_title);
		tv_now_price = (TextView) view.findViewById(R.id.tv_now_price);
		de_shangpintu = (ImageView) view.findViewById(R.id.de_shangpintul);

		// Each new dialog starts at quantity 1, matching the stepper's lower bound.
		maishu = 1;
		Button bt_jia = (Button) view.findViewById(R.id.bt_jia);
		Button bt_jian = (Button) view.findViewById(R.id.bt_jian);
		final TextView tv_mais = (TextView) view.findViewById(R.id.tv_mais);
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
				// The quantity never drops below 1.
				if (maishu > 1) {
					maishu--;
					tv_mais.setText("×" + maishu);
				}
			}
		});

		wv_detail = (WebView) view.findViewById(R.id.wv_detail);

		RequestParams rp = new RequestParams();
		// The detail request sends the selected city and the good's id; callBack_detail fills the
		// views bound above.
		rp.addBodyParameter("city_id", xnGlobal.getCity_id());
		rp.addBodyParameter("info_id", String.valueOf(list.get(cuPosition)
				.getInfo_id()));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.water-shop.example/sapp/customapi.php?m=goodsDetial", rp,
				callBack_detail);

		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog sits at the bottom, full width, with a fixed height of 500 dp converted to
		// pixels for this screen.
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = DensityUtil.dip2px(ctx, 500);
		dialogWindow.setAttributes(lp);

		mdialog.show();
	}

	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// The overlay is added straight to the decor view so it covers the whole window, list and
		// toolbar included.
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// Every overlay gets the same fixed id.
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 动画结束后移走它自己的动画层
	 */
	private void removeAnimLayout(final View animLayout) {
		// Posting defers the removal until after the animation callback returns, instead of
		// changing the view tree during that callback.
		animLayout.post(new Runnable() {
			@Override
			public void run() {
				((ViewGroup) animLayout.getParent()).removeView(animLayout);
			}
		});
	}

}
