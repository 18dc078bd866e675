/*
 * Shows the goods of one order as list rows with name, quantity, unit price, a thumbnail and a
 * two-decimal subtotal, reusing row views through a ViewHold tag.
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
import com.selladex.kehu.entity.GoodData;

import java.text.DecimalFormat;
import java.util.List;

public class BuyDetailAdapter extends BaseAdapter {
	private Context context;
	private List<GoodData> list;
	private int selectItem;
	private BitmapUtils mBitmapUtils;
	public DecimalFormat df;

	public BuyDetailAdapter(Context context, List<GoodData> list) {
		super();
		this.context = context;
		this.list = list;
		df = new DecimalFormat("#.00");
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows instead of failing.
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
	 * Refreshes the list only when the selected index actually changes, which avoids a redraw for
	 * repeated calls with the same value.
	 */
	public void setSelectItem(int selectItem) {
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		// A new row inflates item_xiangqing and caches its views in the tag; a recycled row takes
		// them back from the tag.
		if (convertView == null) {
			hold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_xiangqing, null);
			hold.tv_shangpinming = (TextView) convertView
					.findViewById(R.id.tv_shangpinming);
			hold.shangpinshu = (TextView) convertView
					.findViewById(R.id.shangpinshu);
			hold.shangpinjiage = (TextView) convertView
					.findViewById(R.id.shangpinjiage);
			hold.iv_shangpintu = (ImageView) convertView
					.findViewById(R.id.iv_shangpintu);
			hold.shangpinxiaoji = (TextView) convertView
					.findViewById(R.id.shangpinxiaoji);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		hold.tv_shangpinming.setText(list.get(position).getInfo_title());
		hold.shangpinshu.setText(list.get(position).getGoods_total() + "");
		hold.shangpinjiage.setText(list.get(position).getNow_price() + "");
		 mBitmapUtils = new BitmapUtils(context);
		String img = list.get(position).getInfo_img();
		// Builds the thumbnail URL on a fixed host: "/a/b/x.jpg" loads host + "/a/b/" +
		// "thumb_x.jpg".
		String[] split = img.split("/");
		img = img.replace(split[split.length - 1], "");
		mBitmapUtils.display(hold.iv_shangpintu, "http://www.shop.example" +img + "thumb_"
				+ split[split.length - 1]);
		// The subtotal is goods_total × now_price in "#.00" form, so 4 × 1.25 shows "5.00".
		hold.shangpinxiaoji.setText(df.format(list.get(position).getGoods_total()
				* list.get(position).getNow_price()));
		return convertView;
	}

	static class ViewHold {
		TextView tv_shangpinming, shangpinshu, shangpinjiage,
				shangpinxiaoji;
		ImageView iv_shangpintu;
	}
}
