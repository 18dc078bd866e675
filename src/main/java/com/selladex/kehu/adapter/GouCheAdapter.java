/*
 * Drives a shopping-cart list in which each GoodData row shows its title, line total, quantity and
 * thumbnail, followed by one trailing row that opens ViewPagerActivity. The plus and minus buttons
 * post a one-unit change to the cart endpoint. Only when the server answers code 0 do they update
 * the row's quantity, its price and the hosting GouWuCheAct's running total zongee. The delete
 * area opens a confirmation dialog whose confirm button posts the row's cart id; on success the
 * line total is subtracted, the row is removed from both this list and XNGlobal.listGouwuche at
 * the same index, and the list refreshes. The callbacks are shared fields, so the tapped row
 * reaches them through cuPosition/cuHold and shanPosition, and synchroni allows only one quantity
 * request at a time.
 */
package com.selladex.kehu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selladex.kehu.ui.GouWuCheAct;
import com.selladex.kehu.ui.ViewPagerActivity;
import com.selladex.kehu.utils.XNGlobal;
import com.selladex.kehu.view.MyDialog;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GouCheAdapter extends BaseAdapter{
	
	private Context context;
	private List<GoodData> list;
	private int selectItem;
	private DecimalFormat df;
	private ViewHold cuHold;
	private MyDialog mdialog;
	private GouWuCheAct gouwucheAct;
	private BitmapUtils mBitmapUtils;
	private XNGlobal xnGlobal;
	/**
	 * Row index and holder recorded at a plus or minus tap, so the shared quantity callbacks know
	 * which row and which views to update when the answer arrives.
	 */
	private int cuPosition;
	private int shanPosition;//删除的条目，与加减的条目分开
	/**
	 * Starts true and is cleared when a plus or minus request is sent. Both callbacks set it back
	 * on success and on failure, so taps made while a request is pending are ignored.
	 */
	private boolean synchroni=true;
	/**
	 * The context must be a GouWuCheAct, because it is cast here and its zongee, zonge and setGCD
	 * are used by the callbacks; any other context throws ClassCastException at construction.
	 */
	public GouCheAdapter(Context context,List<GoodData> list) {
		super();
		this.context = context;
		this.list = list;
		xnGlobal=XNGlobal.getXNGlobal();
		gouwucheAct=(GouWuCheAct) context;
		// Always two decimals; for example, a unit price of 12.5 times a quantity of 3 renders as
		// 37.50.
		df=new DecimalFormat("0.00");
	}

	@Override
	public int getCount() {
		// One extra position after the data holds the footer row. Three goods give 4 rows:
		// positions 0 to 2 are goods and 3 is the footer. A null list gives 0 rows.
		return list!=null?list.size()+1:0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setSelectItem(int selectItem) {
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The footer is inflated fresh on every call and tagged with the string "no". This lets
		// the goods branch recognise a recycled footer view and inflate a new goods row instead of
		// casting that tag to ViewHold.
		if(position==list.size()) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_gouche_last, null);
			convertView.findViewById(R.id.tv_jixugouwu).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it=new Intent();
					it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);//不显示切换动画
					it.setClass(context,ViewPagerActivity.class);
					context.startActivity(it);
				}
			});
			convertView.setTag("no");
		}else {
			final ViewHold hold;
			if (convertView == null||convertView.getTag().equals("no")) {
				hold =new ViewHold();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_gouche, null);
				hold.bt_jia=(Button) convertView.findViewById(R.id.bt_jia);
				hold.bt_jian=(Button) convertView.findViewById(R.id.bt_jian);
				hold.tv_mais=(TextView) convertView.findViewById(R.id.tv_mais);
				hold.tv_info_title=(TextView) convertView.findViewById(R.id.tv_info_title);
				hold.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
				hold.tv_mais=(TextView) convertView.findViewById(R.id.tv_mais);
				hold.shanchu=(LinearLayout) convertView.findViewById(R.id.shanchu);
				hold.tuxiang=(ImageView) convertView.findViewById(R.id.tuxiang);
				convertView.setTag(hold);
			}else {
				hold= (ViewHold) convertView.getTag();
			}
			GoodData gcd=list.get(position);
			//设置数据
			hold.tv_info_title.setText(gcd.getInfo_title());
			// Shows the line total, unit price times quantity; for example, 8.00 × 2 gives ¥16.00.
			hold.tv_price.setText("¥"+df.format(gcd.getNow_price()*list.get(position).getGoods_total()));
			hold.tv_mais.setText("×"+gcd.getGoods_total());
			mBitmapUtils=new BitmapUtils(context);
			String img_url=gcd.getInfo_img();
			// Inserts "thumb_" before the last path segment. For /upload/a/b.jpg, the segment
			// b.jpg is replaced by nothing, leaving /upload/a/, and the host, /upload/a/ and
			// thumb_b.jpg are then joined.
			String[] split = img_url.split("/");
			img_url=img_url.replace(split[split.length-1], "");
			mBitmapUtils.display(hold.tuxiang, "http://www.shop.example"+img_url+"thumb_"+split[split.length-1]);
			//监听
			hold.bt_jia.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (synchroni==true) {
						synchroni=false;	
						cuPosition=position;
						cuHold=hold;
						// The body carries the user id and a JSON-serialised BuyGoodInfo with a
						// change of +1 for this good's info_id.
						BuyGoodInfo bgi = new BuyGoodInfo(list.get(cuPosition).getInfo_id(), 1);
						Gson gson = new Gson();
						RequestParams requestParams=new RequestParams();
						requestParams.addBodyParameter("uid", String.valueOf(xnGlobal.uid));
						requestParams.addBodyParameter("goods_info", gson.toJson(bgi));
						HttpUtils httpUtils=new HttpUtils();
						httpUtils.send(HttpRequest.HttpMethod.POST,"http://www.shop.example/sapp/customapi.php?m=doCart",requestParams,callBack_jiagouwuche);
						}
				}
			});
			hold.bt_jian.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends only when the quantity shown in the row, parsed after stripping the
					// "×" prefix, is above 1. The minus button therefore never takes a row below
					// one, and removal goes through the delete area.
					if (synchroni==true&&Integer.valueOf(hold.tv_mais.getText().toString().replace("×", ""))>1) {
						synchroni=false;
						cuPosition=position;
						cuHold=hold;
						BuyGoodInfo bgi = new BuyGoodInfo(list.get(cuPosition).getInfo_id(), -1);
						Gson gson = new Gson();
						RequestParams requestParams=new RequestParams();
						requestParams.addBodyParameter("uid", String.valueOf(xnGlobal.uid));
						requestParams.addBodyParameter("goods_info", gson.toJson(bgi));
						HttpUtils httpUtils=new HttpUtils();
						httpUtils.send(HttpRequest.HttpMethod.POST,"http://www.shop.example/sapp/customapi.php?m=doCart",requestParams,callBack_jiagouwuche1);
					}
				}

			});
			hold.shanchu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stored before the dialog opens because the confirm button and
					// callBack_shanchu see only this field, not the row's position.
					shanPosition=position;
					popMyAlertDialogShan(context, R.style.mydialogstyle_duan_oil,R.layout.my_dialog_shan, R.id.posid, R.id.negid);
				}
			});
		}
		return convertView;
	}
	class ViewHold{
		ImageView tuxiang;
		TextView tv_info_title;
		TextView tv_price;
		TextView tv_mais;
		Button bt_jia;
		Button bt_jian;
		LinearLayout shanchu;
	}
	/**
	 * Builds a MyDialog from the given theme and layout and finds the two buttons by the supplied
	 * ids. The positive button sends the delete request and closes the dialog without waiting for
	 * the answer; the negative button only closes it.
	 */
	public void popMyAlertDialogShan(Context ctx, int dialogTheme, int layout,
			int posid, int negid) {
		mdialog = new MyDialog(ctx, dialogTheme);
		View view = LayoutInflater.from(ctx).inflate(layout, null);
		mdialog.setContentView(view);
		Button bt1 = (Button) view.findViewById(posid);
		Button bt2 = (Button) view.findViewById(negid);

		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("uid", String.valueOf(xnGlobal.uid));
				requestParams.addBodyParameter("cart_id", String.valueOf(list.get(shanPosition).getCart_id()));
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/sapp/customapi.php?m=delCart",
						requestParams, callBack_shanchu);
				mdialog.dismiss();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.dismiss();
			}
		});
		mdialog.show();
	}
	private RequestCallBack<String> callBack_shanchu =new RequestCallBack<String>(){

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			try {
				JSONObject jsonObject=new JSONObject(arg0.result);
				int code=jsonObject.getInt("code");
				if (code==0) {
								Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show(); 	
								// Subtracts the row's line total while the row is still in the
								// list, since it is read through shanPosition; removing first
								// would read the following row instead.
								gouwucheAct.zongee-=list.get(shanPosition).getNow_price()*list.get(shanPosition).getGoods_total();
								String formatzongee=df.format(gouwucheAct.zongee);
								gouwucheAct.zonge.setText("¥"+formatzongee);
								// Removes the row from the adapter list and XNGlobal.listGouwuche
								// at the same index, so both must hold the cart in the same order.
								// setGCD then receives the new cart size.
								list.remove(shanPosition);
								xnGlobal.listGouwuche.remove(shanPosition);
								gouwucheAct.setGCD(xnGlobal.listGouwuche.size());
								notifyDataSetChanged();
				}
			} catch (JSONException e) {
				// Reached when the body is not JSON or has no integer "code"; the local quantities
				// and total are left unchanged.
				Toast.makeText(context,context.getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
		}
		
	};
	private RequestCallBack<String> callBack_jiagouwuche =new RequestCallBack<String>(){

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
			synchroni=true;
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			// Reset before parsing, so a malformed response still frees the buttons.
			synchroni=true;
			try {
				JSONObject jsonObject=new JSONObject(arg0.result);
				int code=jsonObject.getInt("code");
				if (code==0) {
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show(); 	
						// Applied locally only on code 0. The total grows by one unit price; for
						// example, zongee 30.00 plus 7.50 gives 37.50.
						list.get(cuPosition).setGoods_total(list.get(cuPosition).getGoods_total()+1);
						cuHold.tv_mais.setText("×"+list.get(cuPosition).getGoods_total());
						cuHold.tv_price.setText("¥"+df.format(list.get(cuPosition).getNow_price()*list.get(cuPosition).getGoods_total()));
						gouwucheAct.zongee+=list.get(cuPosition).getNow_price();
						String formatzongee=df.format(gouwucheAct.zongee);
						gouwucheAct.zonge.setText("¥"+formatzongee);
				}
			} catch (JSONException e) {
				Toast.makeText(context,context.getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
	private RequestCallBack<String> callBack_jiagouwuche1 =new RequestCallBack<String>(){

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
			synchroni=true;
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			synchroni=true;
			try {
				JSONObject jsonObject=new JSONObject(arg0.result);
				int code=jsonObject.getInt("code");
				if (code==0) {
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show(); 	
						// Same steps as the plus callback, except that the quantity drops by one
						// and zongee drops by one unit price.
						list.get(cuPosition).setGoods_total(list.get(cuPosition).getGoods_total()-1);
						cuHold.tv_mais.setText("×"+list.get(cuPosition).getGoods_total());
						cuHold.tv_price.setText("¥"+df.format(list.get(cuPosition).getNow_price()*list.get(cuPosition).getGoods_total()));
						gouwucheAct.zongee-=list.get(cuPosition).getNow_price();
						String formatzongee=df.format(gouwucheAct.zongee);
						gouwucheAct.zonge.setText("¥"+formatzongee);
				}
			} catch (JSONException e) {
				Toast.makeText(context,context.getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
		}
		
	};
}
