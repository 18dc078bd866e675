/*
 * Binds a list of orders to rows that show the order number, a short creation time, each ordered
 * good and one delivery status shared by the whole order. getView builds each row from a fixed
 * layout whose bottom section always shows the last good in the order. Every earlier good gets an
 * extra row view added to the wan_dongtai container. A recycled row is reused only if its holder
 * has room for exactly as many extra goods as the new order needs. Thumbnails load through xUtils
 * BitmapUtils from a URL built out of each good's image path.
 */
package com.selladex.kehu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selladex.kehu.R;
import com.selladex.kehu.entity.BuyWaterData;
import com.selladex.kehu.entity.ShuiGoods;
import com.selladex.kehu.utils.DensityUtil;
import com.selladex.kehu.utils.TimeAndStringUtils;
import com.selladex.kehu.utils.XNGlobal;
import com.selladex.kehu.view.MyDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Each item is a BuyWaterData order, and its getListGoods() must hold at least one ShuiGoods,
 * because the last one is read unconditionally.
 */
public class BuyDataWanAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Backing data read by getCount, getItem and getView; the list is held, not copied, so changes
	 * made by the caller show after notifyDataSetChanged.
	 */
	private List<BuyWaterData> lists;
	private LayoutInflater inflater;
	/**
	 * The "#.00" pattern always gives two decimals but drops a zero integer part: 7.5 becomes
	 * "7.50" and 0.5 becomes ".50".
	 */
	private DecimalFormat df;
	private XNGlobal xnGlobal;
	private BitmapDisplayConfig mConfig;
	private int imageWidth, imageHeight;
	private int state = 0;
	private String[] lists1;
	private MyDialog mdialog;
	private EditText et_peisongren, et_lianxifangshi;
	private int cuPosition;
	public BuyDataWanAdapter(Context context, List<BuyWaterData> lists, int state) {
		this.context = context;
		this.lists = lists;

		inflater = LayoutInflater.from(context);
		this.state = state;
		df = new DecimalFormat("#.00");
		xnGlobal = XNGlobal.getXNGlobal();
		imageWidth = DensityUtil.dip2px(context, 90);
		imageHeight = DensityUtil.dip2px(context, 80);
	}

	public BuyDataWanAdapter(Context context, String[] lists, int state) {
		this.context = context;
		this.lists1 = lists;
		inflater = LayoutInflater.from(context);
		this.state = state;

	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public BuyWaterData getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The number of goods views is fixed when a row is inflated, so a recycled row is reused
		// only if its holder has size − 1 extra goods slots. For example, a 3-goods order needs 2
		// slots, and a recycled row holding 1 slot is inflated again.
		if (convertView == null
				|| ((ViewHolder) convertView.getTag()).tv_dingdanming1.size() != lists
						.get(position).getListGoods().size() - 1) {
			convertView = inflater.inflate(R.layout.item_buywaterdatewanxin1, null);
			holder = new ViewHolder();
			holder.tv_dingdanbianhao = (TextView) convertView
					.findViewById(R.id.tv_dingdanbianhao);
			holder.tv_dingdanshijian = (TextView) convertView
					.findViewById(R.id.tv_dingdanshijian);
			holder.wan_dongtai = (LinearLayout) convertView.findViewById(R.id.wan_dongtai);
			holder.tv_dingdanming1 = new ArrayList<>();
			holder.tv_dingdanshu1 = new ArrayList<>();
			holder.tv_dingdane1 = new ArrayList<>();
			holder.tv_ticket = new ArrayList<>();
			holder.iv_dingdantu1 = new ArrayList<>();
			holder.tv_danjia = new ArrayList<>();
			holder.tv_danzhuangtai = new ArrayList<>();
			// One dynamic row per good except the last; index i in every holder list refers to
			// goods i.
			for (int i = 0; i < lists.get(position).getListGoods().size() - 1; i++) {
				View vgood = inflater.inflate(R.layout.item_buywaterdatewan_good, null);
				TextView tv0= (TextView) vgood.findViewById(R.id.tv_dingdanming1);
				holder.tv_dingdanming1.add(tv0);
						
				TextView tv1 = (TextView) vgood.findViewById(R.id.tv_dingdanshu1);
				holder.tv_dingdanshu1.add(tv1);
				
				TextView tv2 = (TextView) vgood
						.findViewById(R.id.tv_dingdane1);
				holder.tv_dingdane1.add(tv2);
				
				TextView tv3 = (TextView) vgood
						.findViewById(R.id.tv_ticket);
				holder.tv_ticket.add(tv3);
				
				ImageView iv = (ImageView) vgood
						.findViewById(R.id.iv_dingdantu1);
				holder.iv_dingdantu1.add(iv);

				
				TextView tv5 = (TextView) vgood
						.findViewById(R.id.tv_danjia);
				holder.tv_danjia.add(tv5);
				
				TextView tv6 = (TextView) vgood.findViewById(R.id.tv_danzhuangtai);
				holder.tv_danzhuangtai.add(tv6);
				holder.wan_dongtai.addView(vgood);
			}

			holder.tvbottom_dingdanming1 = (TextView) convertView
					.findViewById(R.id.tvbottom_dingdanming1);
			holder.tvbottom_dingdanshu1 = (TextView) convertView
					.findViewById(R.id.tvbottom_dingdanshu1);
			holder.tvbottom_dingdane1 = (TextView) convertView.findViewById(R.id.tvbottom_dingdane1);
			holder.tv_ticketwan = (TextView) convertView.findViewById(R.id.tv_ticketwan);
			holder.ivbottom_dingdantu1 = (ImageView) convertView
					.findViewById(R.id.ivbottom_dingdantu1);
			holder.tvbottom_danjia = (TextView) convertView.findViewById(R.id.tvbottom_danjia);
			holder.tvbottom_danzhuangtai = (TextView) convertView
					.findViewById(R.id.tvbottom_danzhuangtai);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BuyWaterData buyWaterData = lists.get(position);
		holder.tv_dingdanbianhao.setText(buyWaterData.getTrade_no());
		// create_time is in seconds, so it is scaled to milliseconds. The formatted text must
		// contain "&&", with at least three "-" fields before it and two ":" fields after it. The
		// label becomes third date field + "-" + hour + ":" + minute.
		String[] split1 = TimeAndStringUtils.TimeToString(
				Long.valueOf(buyWaterData.getCreate_time()) * 1000).split("&&");
		String[] split = split1[0].split("-");
		String[] split2 = split1[1].split(":");
		holder.tv_dingdanshijian.setText(split[2] + "-" + split2[0] + ":"
				+ split2[1]);
		// 支付方式
		int pay_type = buyWaterData.getPay_type();
		// 支付状态
		int order_state = buyWaterData.getOrder_state();
		// 配送状态
		int send_goods = buyWaterData.getSend_goods();
		// This local String hides the int state field for the rest of the method.
		String state = "";
		int color = context.getResources().getColor(R.color.blue6);
		// Pay types 1 and 4 check order_state first: 0 or 2 shows unpaid in red, and 1 falls
		// through to the delivery status. Every other pay type skips order_state and uses
		// send_goods alone. Any combination not listed leaves the text empty with the blue6 color.
		if (pay_type == 1 || pay_type == 4) {
			if (order_state == 0) {
				state = "未付款";
				color = context.getResources().getColor(R.color.red);
			} else if (order_state == 1) {
				if (send_goods == 0) {
					state = "等待配送";
					color = context.getResources().getColor(R.color.orange);
				} else if (send_goods == 1) {
					state = "配送中";
					color = context.getResources().getColor(R.color.blue6);
				} else if (send_goods == 2) {
					state = "交易成功";
					color = context.getResources().getColor(R.color.blue9);
				}
			}else if (order_state==2) {
				state = "未付款";
				color = context.getResources().getColor(R.color.red);
			}
		} else {
			if (send_goods == 0) {
				state = "等待配送";
				color = context.getResources().getColor(R.color.orange);
			} else if (send_goods == 1) {
				state = "配送中";
				color = context.getResources().getColor(R.color.blue6);
			} else if (send_goods == 2) {
				state = "交易成功";
				color = context.getResources().getColor(R.color.blue9);
			}
		}
		holder.tvbottom_danzhuangtai.setText(state);
		holder.tvbottom_danzhuangtai.setTextColor(color);
		List<ShuiGoods> listGoods = lists.get(position).getListGoods();
		// Stops before the last good, which the bottom section renders below.
		for (int i = 0; i < listGoods.size() - 1; i++) {
			ShuiGoods shuiGoods = listGoods.get(i);
			holder.tv_dingdanming1.get(i).setText(shuiGoods.getGoods_name());
			holder.tv_dingdanshu1.get(i).setText(
					"× " + shuiGoods.getGoods_number());
			// The line total is price × quantity, so a price of 2.5 and a quantity of 3 shows
			// "7.50"; the unit price line below prints the raw number unformatted.
			holder.tv_dingdane1.get(i).setText(
					df.format(shuiGoods.getGoods_price()
							* shuiGoods.getGoods_number()));
			// Every goods line repeats the order-level status and color worked out above.
			holder.tv_danzhuangtai.get(i).setText(state);
			holder.tv_danzhuangtai.get(i).setTextColor(color);

			holder.tv_danjia.get(i).setText(""+ shuiGoods.getGoods_price());

			// INVISIBLE rather than GONE keeps the ticket badge's space, so the rows stay aligned
			// whether or not tickets were used.
			if (shuiGoods.getUse_tickets()>0) {
				holder.tv_ticket.get(i).setVisibility(View.VISIBLE);
			}else {
				holder.tv_ticket.get(i).setVisibility(View.INVISIBLE);
			}
			BitmapUtils mBitmapUtils = new BitmapUtils(context);
			String img = shuiGoods.getGoods_img();
			// The thumbnail URL keeps the directory part of the path and prefixes "thumb_" to the
			// file name. For example, "/a/b/x.jpg" loads XNGlobal.picUrl + "/a/b/" +
			// "thumb_x.jpg".
			String split3[] = img.split("/");
			img = img.replace(split3[split3.length - 1], "");
			mBitmapUtils.display(holder.iv_dingdantu1.get(i),
					XNGlobal.picUrl + img + "thumb_"
							+ split3[split3.length - 1]);
		}

		// The bottom section shows the last good with the same name, quantity, total, unit price,
		// ticket and thumbnail rules as the loop.
		ShuiGoods lastShuiGoods = listGoods.get(listGoods.size() - 1);
		holder.tvbottom_dingdanming1.setText(lastShuiGoods.getGoods_name());
		holder.tvbottom_dingdanshu1.setText("×" + lastShuiGoods.getGoods_number());
		holder.tvbottom_dingdane1.setText(df.format(lastShuiGoods.getGoods_price()
						* lastShuiGoods.getGoods_number()));
		holder.tvbottom_danjia.setText(""+lastShuiGoods.getGoods_price());
		
		if (lastShuiGoods.getUse_tickets()>0) {
			holder.tv_ticketwan.setVisibility(View.VISIBLE);
		}else {
			holder.tv_ticketwan.setVisibility(View.INVISIBLE);
		}
		
		BitmapUtils mBitmapUtils = new BitmapUtils(context);
		
		String img = lastShuiGoods.getGoods_img();
		
		String split4[] = img.split("/");
		img = img.replace(split4[split4.length - 1], "");
		mBitmapUtils.display(holder.ivbottom_dingdantu1,
				XNGlobal.picUrl + img + "thumb_" + split4[split4.length - 1]);
		return convertView;
	}

	/**
	 * Caches the fixed views plus parallel per-goods lists; every list has one entry per good
	 * except the last.
	 */
	class ViewHolder {
		public List<TextView> tv_ticket;
		TextView tv_dingdanbianhao, tv_dingdanshijian,
				 tvbottom_dingdane1, tvbottom_danzhuangtai, tv_ticketwan;
		LinearLayout wan_dongtai;
		List<TextView> tv_danjia, tv_danzhuangtai, tv_dingdanming1,
				tv_dingdanshu1, tv_dingdane1;

		List<ImageView> iv_dingdantu1;
		ImageView ivbottom_dingdantu1;
		TextView tvbottom_danjia, tvbottom_dingdanming1, tvbottom_dingdanshu1;

	}

	private RequestCallBack callBack_peisong = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(context, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			lists.get(cuPosition).setSend_goods(1);
			notifyDataSetChanged();
			Toast.makeText(context, "\ufffd\u07b8\u0133\u0279\ufffd", Toast.LENGTH_SHORT).show();
		}
	};

	private RequestCallBack callBack_wanchengpeisong = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(context, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			lists.remove(cuPosition);
			notifyDataSetChanged();
		}
	};
}
