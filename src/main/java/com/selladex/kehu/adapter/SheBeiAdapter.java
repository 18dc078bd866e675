/*
 * Feeds a two-column product grid in which each row draws two GoodData entries, and the last row
 * draws only a left cell when the list size is odd. Tapping a picture opens a bottom dialog. The
 * dialog fetches the product's details over HTTP and shows its HTML body in a WebView. Tapping an
 * add icon flies a shrinking copy of the picture toward the cart icon of the hosting SheBeiAct and
 * posts a cart request. JiaGouWuCheCallBack merges the answered quantity into the shared
 * XNGlobal.listGouwuche and refreshes the counters. The row listeners and the dialog share
 * cuPosition and maishu, so the dialog's buttons act on whichever item was set last.
 */
package com.selladex.kehu.adapter;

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
import android.webkit.WebSettings;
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
import com.selladex.kehu.ui.SheBeiAct;
import com.selladex.kehu.utils.DensityUtil;
import com.selladex.kehu.utils.MyInterpolator;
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

public class SheBeiAdapter extends BaseAdapter{

	private Context context;
	private List<GoodData> list;
	private int selectItem;
	/**
	 * Set by getCount to true when the list size is odd. getView reads it to hide the right cell
	 * on the final row, so it depends on getCount having run before the rows are drawn.
	 */
	private boolean countdan;
	/**
	 * Holds the dialog most recently built by popMyAlertDialog. JiaGouWuCheCallBack checks whether
	 * it is showing before touching that dialog's counter.
	 */
	private MyDialog mdialog;
	/**
	 * Quantity used by the dialog and the add icons: reset to 1 when a dialog opens or an add icon
	 * is tapped, raised and lowered by the dialog's +/- buttons, never below 1.
	 */
	private int maishu;
	/**
	 * Together with the text views and de_shangpintu below, these are rebound to the newest
	 * dialog's views on each popMyAlertDialog call. callBack_detail writes into whatever they
	 * point at when the response arrives.
	 */
	private WebView wv_detail;
	private BitmapUtils mBitmapUtils;
	private TextView tv_dgshu,tv_info_title,tv_now_price,tv_cha;
    private String test;
    private XNGlobal xnGlobal;
	private ImageView de_shangpintu;
	private int cuPosition;//当前点击的GoodData在list中的索引
	private RelativeLayout gouwuche;//进入购物车的布局
	/**
	 * The same object as context, cast in the constructor.
	 */
	private SheBeiAct shebeiAct;
	private Intent it;
    /**
     * The overlay created by the latest add tap. Each tap replaces it with a new one, and each
     * animation removes its own overlay through the image's parent rather than through this field.
     */
    private ViewGroup anim_mask_layout;//放置动画view的布局
	
	/*获取详情*/
	private RequestCallBack<String> callBack_detail = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(context, "网络故障", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			// Only a reply whose code is 0 fills the dialog. Other codes leave it unchanged
			// without a message.
			String str=arg0.result;
			System.out.println(str);
			try {
				JSONObject jsonObject=new JSONObject(str);
				int code=jsonObject.getInt("code");
				if(code==0){
					JSONObject dataJsonObject=jsonObject.getJSONObject("data");
					tv_info_title.setText(dataJsonObject.getString("info_title"));
					tv_now_price.setText(String.valueOf(dataJsonObject.getDouble("now_price")));
					BitmapUtils mBitmapUtils = new BitmapUtils(context);
					String info_img=dataJsonObject.getString("info_img");
	    			// Thumbnail derivation, e.g. "/upload/a/b.jpg": the last segment is "b.jpg".
	    			// String.replace removes every occurrence of that segment, leaving
	    			// "/upload/a/". The URL becomes picUrl + "/upload/a/" + "thumb_b.jpg".
	    			String[] zhekou=info_img.split("/");//使用缩略图
	    			info_img=info_img.replace(zhekou[zhekou.length-1], "");
	    			mBitmapUtils.display(de_shangpintu, XNGlobal.picUrl+info_img+"thumb_"+zhekou[zhekou.length-1]);

					// Entities are unescaped first so that the patterns below see literal quotes
					// in src attributes.
					String shuju=StringEscapeUtils.unescapeHtml(dataJsonObject.getString("info_body"));
		            // Matches absolute image sources of up to 80 characters between "http" and
		            // "jpg". A width style is appended to each one so the image fits the WebView
		            // width.
		            Pattern pattern = Pattern.compile("src=\"http.{0,80}jpg\"");
		            Matcher matcher = pattern.matcher(shuju);
		            while (matcher.find()) {
		                shuju=shuju.replace(matcher.group(), matcher.group()+" style=\"width:95%\" ");
		            }
		            // Site-relative "/upload…jpg" sources are rewritten to absolute thumbnail URLs
		            // using the same last-segment derivation as the header image. They also get
		            // the width style, because the page is loaded with a null base URL and
		            // relative paths would not resolve.
		            Pattern pattern0 = Pattern.compile("src=\"/upload.{0,80}jpg\"");
		            Matcher matcher0 = pattern0.matcher(shuju);
		            while (matcher0.find()) {
		            	test=matcher0.group().replace("src=\"", "").replace("\"", "");
		            	String[] zhekou1=test.split("/");
		    			test=test.replace(zhekou1[zhekou1.length-1], "");
		                test=XNGlobal.picUrl+test+"thumb_"+zhekou1[zhekou1.length-1];
		                shuju=shuju.replace(matcher0.group(), "src=\""+test+"\" style=\"width:95%\" ");
		            }
		            WebSettings webSettings = wv_detail.getSettings();  
		            webSettings.setJavaScriptEnabled(false);  
		            wv_detail.loadDataWithBaseURL(null, shuju, "text/html", "utf-8", null);
					
				}
			} catch (JSONException e) {
				// A malformed reply, or any missing key among code, data, info_title, now_price,
				// info_img and info_body, ends here with a load-failure toast.
				Toast.makeText(context, context.getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
	/* 购物车加入：记下这次请求的商品和数量 */
	private class JiaGouWuCheCallBack extends RequestCallBack<String> {
		/**
		 * Copies taken at send time, so later taps that change the adapter's cuPosition or maishu
		 * do not alter how this response is applied.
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
			String str = arg0.result;
			System.out.println(str);
			try {
				JSONObject jsonObject = new JSONObject(str);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
					// If the cart already holds an entry with the same info_id, its goods_total
					// grows by maishu and the method returns. The counters are left alone because
					// the number of distinct entries has not changed.
					for(int i=0;i<XNGlobal.listGouwuche.size();i++){
						if(XNGlobal.listGouwuche.get(i).getInfo_id()==list.get(cuPosition).getInfo_id()){
							XNGlobal.listGouwuche.get(i).setGoods_total(XNGlobal.listGouwuche.get(i).getGoods_total()+maishu);
							return;
						}
					}
					// A new cart entry copies title, price, image and id from the tapped item,
					// with maishu as its quantity.
					XNGlobal.listGouwuche.add(new GoodData(0, list.get(cuPosition).getInfo_title(), list.get(cuPosition).getNow_price(),
							maishu, list.get(cuPosition).getInfo_img(), list.get(cuPosition).getInfo_id()));
					// The activity's badge shows the number of distinct cart entries, not the
					// total units.
					shebeiAct.tv_gcdshu.setText(String.valueOf(XNGlobal.listGouwuche.size()));
					// tv_dgshu belongs to the newest dialog, so it is updated only while that
					// dialog is on screen.
					if(mdialog!=null&&mdialog.isShowing()){
						tv_dgshu.setText(String.valueOf(XNGlobal.listGouwuche.size()));
					}
				}

			} catch (JSONException e) {
				Toast.makeText(context, context.getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
	public SheBeiAdapter(Context context, List<GoodData> list) {
		super();
		this.context = context;
		this.list = list;
		xnGlobal=XNGlobal.getXNGlobal();
		// The context must be a SheBeiAct. Otherwise this cast throws.
		shebeiAct=(SheBeiAct) this.context;
	}

	
	@Override
	public int getCount() {
		// Rows hold two items each, e.g. 5 items give 2 full rows plus 1 half row, so count is 3
		// and countdan is true. 4 items give count 2. A null list gives 0 and leaves countdan
		// unchanged.
		int count = 0;
		if (list != null && list.size() % 2 == 0) {
			count = list.size() / 2;
			countdan = false;
		} else if (list != null && list.size() % 2 == 1) {
			countdan = true;
			count = (list.size() / 2) + 1;
		}
		return count;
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
		// Redraws only when the value actually changes.
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHold holder;
		// Inflates and looks up the child views once per new row view. Recycled views reuse the
		// holder stored in their tag.
		if (convertView == null) {
			holder = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shebei, null);
			holder.tv_shangpinming1 = (TextView) convertView
					.findViewById(R.id.tv_shangpinming1);
			holder.tv_shangpinming2 = (TextView) convertView
					.findViewById(R.id.tv_shangpinming2);
			holder.shangpinshu = (TextView) convertView
					.findViewById(R.id.shangpinshu);
			holder.shangpinjiage1 = (TextView) convertView
					.findViewById(R.id.shangpinjiage1);
			holder.iv_shangpintu1 = (ImageView) convertView
					.findViewById(R.id.iv_shangpintu1);
			holder.shangpinjiage2 = (TextView) convertView
					.findViewById(R.id.shangpinjiage2);
			holder.iv_shangpintu2 = (ImageView) convertView
					.findViewById(R.id.iv_shangpintu2);
			holder.iv_addgouwuche1 = (ImageView) convertView
					.findViewById(R.id.iv_addgouwuche1);
			holder.iv_addgouwuche2 = (ImageView) convertView
					.findViewById(R.id.iv_addgouwuche2);
			holder.layout_item_you = (LinearLayout) convertView
					.findViewById(R.id.layout_item_you);
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		// Recycled rows may still show the check drawable from an earlier tap, so both add icons
		// are reset before binding.
		holder.iv_addgouwuche1.setBackgroundResource(android.R.drawable.ic_input_add);
		holder.iv_addgouwuche2.setBackgroundResource(android.R.drawable.ic_input_add);
		// Row p draws item 2p on the left and item 2p+1 on the right, e.g. row 2 shows items 4 and
		// 5.
		holder.tv_shangpinming1.setText(list.get(position * 2).getInfo_title());
		holder.shangpinjiage1.setText(list.get(position * 2).getNow_price() + "");
		BitmapUtils mBitmapUtils = new BitmapUtils(context);
		String iv_shangpintu1=list.get(position*2).getInfo_img();
		// Same thumbnail derivation as the detail image, but built on a fixed host string instead
		// of XNGlobal.picUrl.
		String[] zhekou=iv_shangpintu1.split("/");//使用缩略图
		iv_shangpintu1=iv_shangpintu1.replace(zhekou[zhekou.length-1], "");
		mBitmapUtils.display(holder.iv_shangpintu1,
				"http://www.shop.example"+iv_shangpintu1+"thumb_"+zhekou[zhekou.length-1]);
		holder.iv_shangpintu1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cuPosition must be set before opening the dialog, because popMyAlertDialog reads
				// it for the detail request and its buttons.
				cuPosition=position * 2;
				popMyAlertDialog(context, R.style.mydialogstyle_duan_oil, R.layout.my_dialog, R.id.posid, R.id.negid);
			}
		});
		/* 加入购物车 */
		holder.iv_addgouwuche1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cuPosition=position * 2;
				// The add icon always sends a quantity of 1 and also resets the shared maishu.
				maishu=1;
				BuyGoodInfo bgi = new BuyGoodInfo(list.get(cuPosition).getInfo_id(),
						maishu);
				Gson gson = new Gson();
				
				/**
				 * 获得购物车的位置坐标
				 */
				int[] end_location = new int[2];// 一个整型数组，用来存储购物车图标在窗口中的X、Y坐标
				shebeiAct.iv_che.getLocationInWindow(end_location);// 获得在整个窗口中购物车imageview的坐标位置,赋给整型数组类型的end_location
				 
				/** 
				 * 初始化动画效果 
				 */  
				final ImageView iamg = new ImageView(context);  
				/**
				 * 获得购买的view的引用，也就是图片的对象 
				 */
				holder.iv_shangpintu1.buildDrawingCache();//画个图片的缓存在前面，得到的bitmap放在ImageView里面  
				iamg.setImageBitmap(holder.iv_shangpintu1.getDrawingCache());//将得到的图片赋值到imageview里面  
				int[] start_location = new int[2];// 一个整型数组，用来存储商品图片在窗口中的X、Y坐标
				holder.iv_shangpintu1.getLocationInWindow(start_location);// 获取商品图片在整个窗口的坐标位置
				LinearLayout.LayoutParams vvparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
				// The overlay fills the whole window, so window coordinates used as margins put
				// the copy exactly over the original picture.
				vvparams.leftMargin=start_location[0];  
				vvparams.topMargin=start_location[1];  
				iamg.setLayoutParams(vvparams); //动画开始的位置设置成购物view的位置
				// Each tap gets its own overlay, so overlapping animations from quick taps do not
				// share a layer.
				anim_mask_layout = null;
				anim_mask_layout = createAnimLayout();
				anim_mask_layout.addView(iamg);//把动画小图片添加到动画层  
				/**
				 * 创建从商品图片到购物车的平移动画
				 */
				TranslateAnimation numAnimation_x = new TranslateAnimation(0,end_location[0]-start_location[0], 0, 0);  
				numAnimation_x.setInterpolator(new MyInterpolator());//自定义的变化曲线
				numAnimation_x.setRepeatCount(0);//设置重复次数
				numAnimation_x.setFillAfter(true);
				TranslateAnimation numAnimation_y = new TranslateAnimation(0, 0, 0, end_location[1]-start_location[1]);  
				numAnimation_y.setInterpolator(new LinearInterpolator());//y轴匀速变化
				numAnimation_y.setRepeatCount(0);  
				numAnimation_y.setFillAfter(true);
				// Without pivot arguments the scale uses the view's top-left corner as its fixed
				// point.
				ScaleAnimation scaleanim=new ScaleAnimation(1f,0.2f,1f,0.2f); //逐渐的从原始比例缩小到0.2f
				scaleanim.setRepeatCount(0);  
				scaleanim.setFillAfter(true); 
				AnimationSet ani_set = new AnimationSet(false); // false：各动画使用自己的插值器；true：共用集合的插值器
				ani_set.addAnimation(scaleanim);
				ani_set.addAnimation(numAnimation_x);
				ani_set.addAnimation(numAnimation_y);
				// The set's duration is passed on to all three child animations.
				ani_set.setDuration(800);//设置动画时间  
				iamg.startAnimation(ani_set);  

				ani_set.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
				     }

				    @Override
					public void onAnimationRepeat(Animation animation) {
				     }

					@Override
					public void onAnimationEnd(Animation animation) {
				    	 // After the flight, the copy is hidden and its overlay is detached from
				    	 // the decor view.
				    	 iamg.setVisibility(View.GONE);
				    	 removeAnimLayout((View) iamg.getParent());
				     }
				});
				
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
				// The body carries the user id and the Gson JSON of a BuyGoodInfo with the item's
				// id and quantity.
				params.addBodyParameter("goods_info", gson.toJson(bgi));

				HttpUtils httpUtils = new HttpUtils();
				// 发送请求
				httpUtils
						.send(HttpRequest.HttpMethod.POST,
								"http://www.shop.example/sapp/customapi.php?m=doCart",
								params, new JiaGouWuCheCallBack(cuPosition, maishu));
				// The icon switches to the check drawable as soon as the request is sent, before
				// any reply.
				holder.iv_addgouwuche1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gou));
			}
		});

		/* 判断list单排双排 */
		if (countdan && position * 2 + 1 == list.size()) {
			holder.layout_item_you.setVisibility(View.INVISIBLE);
		} else {
			holder.layout_item_you.setVisibility(View.VISIBLE);
			holder.tv_shangpinming2.setText(list.get(position * 2 + 1)
					.getInfo_title());
			holder.shangpinjiage2.setText(list.get(position * 2 + 1)
					.getNow_price() + "");
			BitmapUtils mBitmapUtils2 = new BitmapUtils(context);
			String iv_shangpintu2=list.get(position*2+1).getInfo_img();
			String[] zhekou2=iv_shangpintu2.split("/");//使用缩略图
			iv_shangpintu2=iv_shangpintu2.replace(zhekou2[zhekou2.length-1], "");
			mBitmapUtils2.display(holder.iv_shangpintu2,
					"http://www.shop.example"+iv_shangpintu2+"thumb_"+zhekou2[zhekou2.length-1]);
			holder.iv_shangpintu2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cuPosition=position * 2 + 1;
					popMyAlertDialog(context, R.style.mydialogstyle_duan_oil, R.layout.my_dialog, R.id.posid, R.id.negid);
				}
			});
			/* 加入购物车 */
			holder.iv_addgouwuche2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cuPosition=position * 2 + 1;
					maishu=1;
					BuyGoodInfo bgi = new BuyGoodInfo(list.get(cuPosition).getInfo_id(),
							maishu);
					Gson gson = new Gson();
					
					/**
					 * 获得购物车的位置坐标
					 */
					int[] end_location = new int[2];// 一个整型数组，用来存储购物车图标在窗口中的X、Y坐标
					shebeiAct.iv_che.getLocationInWindow(end_location);// 获得在整个窗口中购物车imageview的坐标位置,赋给整型数组类型的end_location

					/** 
					 * 初始化动画效果 
					 */  
					final ImageView iamg = new ImageView(context);  
					/**
					 * 获得购买的view的引用，也就是图片的对象 
					 */
					holder.iv_shangpintu2.buildDrawingCache();//画个图片的缓存在前面，得到的bitmap放在ImageView里面  
					iamg.setImageBitmap(holder.iv_shangpintu2.getDrawingCache());//将得到的图片赋值到imageview里面  
					int[] start_location = new int[2];// 一个整型数组，用来存储商品图片在窗口中的X、Y坐标
					holder.iv_shangpintu2.getLocationInWindow(start_location);// 获取商品图片在整个窗口的坐标位置
					LinearLayout.LayoutParams vvparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
					vvparams.leftMargin=start_location[0];  
					vvparams.topMargin=start_location[1];  
					iamg.setLayoutParams(vvparams); //动画开始的位置设置成购物view的位置
					anim_mask_layout = null;
					anim_mask_layout = createAnimLayout();
					anim_mask_layout.addView(iamg);//把动画小图片添加到动画层  
					/**
					 * 创建从商品图片到购物车的平移动画
					 */
					TranslateAnimation numAnimation_x = new TranslateAnimation(0,end_location[0]-start_location[0], 0, end_location[1]-start_location[1]);  
					numAnimation_x.setInterpolator(new LinearInterpolator());//匀速变化
					numAnimation_x.setRepeatCount(0);  
					numAnimation_x.setFillAfter(true);
					ScaleAnimation scaleanim=new ScaleAnimation(1f,0.2f,1f,0.2f); //逐渐的从原始比例缩小到0.2f
					scaleanim.setRepeatCount(0);  
					scaleanim.setFillAfter(true); 
					AnimationSet ani_set = new AnimationSet(true); // false：各动画使用自己的插值器；true：共用集合的插值器
					ani_set.addAnimation(scaleanim);
					ani_set.addAnimation(numAnimation_x);
					ani_set.setDuration(800);//设置动画时间  
					iamg.startAnimation(ani_set);  

					ani_set.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
					     }

					    @Override
						public void onAnimationRepeat(Animation animation) {
					     }

						@Override
						public void onAnimationEnd(Animation animation) {
					    	 iamg.setVisibility(View.GONE);
					    	 removeAnimLayout((View) iamg.getParent());
					     }
					});
					
					RequestParams params = new RequestParams();
					params.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
					params.addBodyParameter("goods_info", gson.toJson(bgi));

					HttpUtils httpUtils = new HttpUtils();
					// 发送请求
					httpUtils
							.send(HttpRequest.HttpMethod.POST,
									"http://www.shop.example/sapp/customapi.php?m=doCart",
									params, new JiaGouWuCheCallBack(cuPosition, maishu));
					holder.iv_addgouwuche2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gou));
				}
			});

		}
		return convertView;
	}

	static class ViewHold {
		ImageView iv_shangpintu1, iv_shangpintu2, iv_addgouwuche1,
				iv_addgouwuche2;
		TextView tv_shangpinming1, tv_shangpinming2, shangpinjiage1,
				shangpinjiage2, shangpinshu;
		LinearLayout layout_item_you;
	}
	@SuppressWarnings("deprecation")
	
	public void popMyAlertDialog(Context ctx, int dialogTheme, int layout,
	int posid, int negid) {
		// 1.先获得dialog对象.
		mdialog = new MyDialog(ctx, dialogTheme);
		// 2.将dialog对应的view变成java对象.
		View view = LayoutInflater.from(ctx).inflate(layout, null);
		// 3.将生成的view对象设置给dialog.
		mdialog.setContentView(view);
		Button bt1 = (Button) view.findViewById(posid);
		Button bt2 = (Button) view.findViewById(negid);
		gouwuche=(RelativeLayout) view.findViewById(R.id.gouwuche);
		gouwuche.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				it=new Intent();
				it.setClass(context, GouWuCheAct.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				context.startActivity(it);
			}
		});
		tv_cha=(TextView) view.findViewById(R.id.tv_cha);
		tv_cha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mdialog.dismiss();
			}
		});
		tv_dgshu=(TextView) view.findViewById(R.id.tv_dgshu);
		// Shows the number of distinct cart entries when the dialog opens.
		tv_dgshu.setText(String.valueOf(XNGlobal.listGouwuche.size()));
		bt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Buy now writes maishu into the adapter's own GoodData as goods_total. That item
				// is passed alone in a serializable list, with type "immediately_buy", to
				// BuyDatailAct.
				mdialog.dismiss();
				List<GoodData> listGood = new ArrayList<GoodData>();
				list.get(cuPosition).setGoods_total(maishu);
				listGood.add(list.get(cuPosition));
				it=new Intent();
				it.putExtra("listGood", (Serializable) listGood);
				it.putExtra("type", "immediately_buy");
				it.setClass(context, BuyDatailAct.class);
				context.startActivity(it);
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/* 加入购物车 */
				BuyGoodInfo bgi = new BuyGoodInfo(list.get(cuPosition).getInfo_id(),
						maishu);
				Gson gson = new Gson();
				
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
				params.addBodyParameter("goods_info", gson.toJson(bgi));

				HttpUtils httpUtils = new HttpUtils();
				// 发送请求
				httpUtils
						.send(HttpRequest.HttpMethod.POST,
								"http://www.shop.example/sapp/customapi.php?m=doCart",
								params, new JiaGouWuCheCallBack(cuPosition, maishu));
				
			}
		});
		
		tv_info_title = (TextView) view.findViewById(R.id.tv_info_title);
		tv_now_price = (TextView) view.findViewById(R.id.tv_now_price);
		de_shangpintu=(ImageView) view.findViewById(R.id.de_shangpintul);
		
		/*加减商品*/
		maishu=1;
		Button bt_jia = (Button) view.findViewById(R.id.bt_jia);
		Button bt_jian = (Button) view.findViewById(R.id.bt_jian);
		final TextView tv_mais = (TextView) view.findViewById(R.id.tv_mais);
		bt_jia.setOnClickListener(new View.OnClickListener() {
			@Override
						public void onClick(View v) {
				maishu++;
				tv_mais.setText("×"+maishu);
			};
		});

		bt_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The minus button stops at 1.
				if(maishu>1){
					maishu--;
					tv_mais.setText("×"+maishu);
				}
			};
		});
		
		/*获取详情*/
		wv_detail = (WebView) view.findViewById(R.id.wv_detail);
		// Requests details for the item at cuPosition in the current city. callBack_detail fills
		// the title, price, image and WebView bound just above.
		RequestParams params = new RequestParams();
		params.addBodyParameter("city_id", xnGlobal.getCity_id());
		params.addBodyParameter("info_id", list.get(cuPosition).getInfo_id()+"");

		HttpUtils httpUtils = new HttpUtils();
		// 发送请求
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/sapp/customapi.php?m=goodsDetial",
				params, callBack_detail);
		
		
		// 4.设置对话框的显示属性.
		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;

		// The dialog is anchored to the bottom edge, spans the full width, and is 500dp tall,
		// converted to pixels for this device's density.
		lp.height = DensityUtil.dip2px(ctx, 500);

		dialogWindow.setAttributes(lp);
		// 5.就可以显示对话框.
		mdialog.show();
	}


    private ViewGroup createAnimLayout() {  
    	// The context must be an Activity. The overlay goes onto its decor view so it can cover
    	// the whole window, including areas outside the list.
    	ViewGroup rootView = (ViewGroup) ((Activity)context).getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(context);  
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);  
        animLayout.setLayoutParams(lp); 
        // A full-window, transparent layer that only hosts the flying image.
        animLayout.setId(Integer.MAX_VALUE);  
        animLayout.setBackgroundResource(android.R.color.transparent);  
        rootView.addView(animLayout);  
        return animLayout;  
    }

    /** 动画结束后移走它自己的动画层 */
    private void removeAnimLayout(final View animLayout) {
        // Removal is posted to run later instead of happening inside the animation-end callback,
        // so the view tree is not changed while the animation callback runs.
        animLayout.post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) animLayout.getParent()).removeView(animLayout);
            }
        });
    }
}
