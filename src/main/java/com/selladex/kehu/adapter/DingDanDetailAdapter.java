/*
 * Shows each ShuiGoods line with its name, quantity, unit price, a subtotal of quantity times
 * price, and a thumbnail that BitmapUtils loads from a path derived from goods_img. Views are
 * cached in a ViewHold on the row tag and refilled on every bind. The list is only read, never
 * changed.
 */
package com.selladex.kehu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selladex.kehu.R;
import com.selladex.kehu.entity.ShuiGoods;

import java.text.DecimalFormat;
import java.util.List;

public class DingDanDetailAdapter extends BaseAdapter {
	private List<ShuiGoods> list;
	private Context context;
	private int selectItem;
	private BitmapUtils mBitmapUtils;
    public DecimalFormat   df;
	public DingDanDetailAdapter(Context context, List<ShuiGoods> list) {
		this.context = context;
		this.list = list;
		// The pattern "#.00" always prints two decimals but no leading zero: 3 times 2.5 prints
		// 7.50, while 1 times 0.5 prints .50.
		df = new DecimalFormat("#.00");
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setSelectItem(int selectItem) {
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_xiangqing, null);
			viewHold.tv_shangpinming = (TextView) convertView
					.findViewById(R.id.tv_shangpinming);
			viewHold.shangpinshu = (TextView) convertView
					.findViewById(R.id.shangpinshu);
			viewHold.shangpinjiage = (TextView) convertView
					.findViewById(R.id.shangpinjiage);
			viewHold.iv_shangpintu = (ImageView) convertView
					.findViewById(R.id.iv_shangpintu);
			viewHold.shangpinxiaoji = (TextView) convertView
					.findViewById(R.id.shangpinxiaoji);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		viewHold.tv_shangpinming.setText(list.get(position).getGoods_name());
		// Concatenating with an empty string turns the numeric values into text before they are
		// passed to setText.
		viewHold.shangpinshu.setText(list.get(position).getGoods_number()+"");
		viewHold.shangpinjiage.setText(list.get(position).getGoods_price()+"");
		viewHold.shangpinxiaoji.setText(df.format((list.get(position)
				.getGoods_number()*list.get(position)
				.getGoods_price())));
		mBitmapUtils = new BitmapUtils(context);
		String goods_img = list.get(position).getGoods_img();
		// The thumbnail URL keeps the directory and prefixes the file name with thumb_. For a
		// goods_img of /a/b/c.jpg, the last segment c.jpg is cut away and the request goes to the
		// fixed host plus /a/b/thumb_c.jpg.
		String[] split = goods_img.split("/");
		goods_img = goods_img.replace(split[split.length-1], "");
		mBitmapUtils.display(viewHold.iv_shangpintu, "http://www.water-delivery.example"+goods_img+"thumb_"+split[split.length-1]);
		return convertView;
	}

	static class ViewHold {
		TextView tv_shangpinming;
		TextView shangpinshu;
		TextView shangpinjiage;

		TextView shangpinxiaoji;
		ImageView iv_shangpintu;

	}
}
