/*
 * Lists the user's water tickets, one per row, showing each ticket's thumbnail and the count still
 * usable, which is water_have minus ticket_freezing. When iswan is false, tapping a row's image
 * opens ShuiPiaoBuyDatailAct with the ticket id, its info id and that usable count. When iswan is
 * true, no click listener is attached.
 */
package com.selladex.kehu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selladex.kehu.R;
import com.selladex.kehu.entity.Piao;
import com.selladex.kehu.ui.ShuiPiaoBuyDatailAct;

import java.util.List;

/**
 * 我的水票列表adapter
 */
public class WodePiaoAdapter extends BaseAdapter {

	private Context context;
	private List<Piao> list;
	private BitmapUtils mBitmapUtils;
	private int selectItem;
	private Intent it;
	/**
	 * Set once per adapter; when true, rows are display only.
	 */
	private boolean iswan;

	public WodePiaoAdapter(Context context, List<Piao> list, boolean iswan) {
		this.context = context;
		this.list = list;
		this.iswan = iswan;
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

	public void setSelectItem(int selectItem) {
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
					R.layout.item_wodepiao, null);
			hold.iv_shangpintu = (RelativeLayout) convertView
					.findViewById(R.id.iv_shangpintu);
			hold.shuliang = (TextView) convertView.findViewById(R.id.shuliang);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}

		// Usable count: water_have 10 with ticket_freezing 3 shows 7.
		hold.shuliang.setText(String.valueOf(list.get(position).getWater_have()
				- list.get(position).getTicket_freezing()));

		mBitmapUtils = new BitmapUtils(context);
		String img = list.get(position).getTicket_img();
		// A ticket whose image is the text null downloads nothing and shows a light grey
		// background instead.
		if (!img.equals("null")) {
			String[] split = img.split("/");
			// Same thumbnail rule as the goods grid: the folder is kept and the file name gets a
			// thumb_ prefix.
			img = img.replace(split[split.length - 1], "");
			mBitmapUtils.display(hold.iv_shangpintu,
					"http://www.shop.example" + img + "thumb_"
							+ split[split.length - 1]);
		} else {
			hold.iv_shangpintu.setBackgroundColor(0xFFEEEEEE);// 没有图片时露出底色
		}

		if (!iswan) {
			hold.iv_shangpintu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					it = new Intent();
					it.setClass(context, ShuiPiaoBuyDatailAct.class);
					// The list is read when the click happens, so the extras carry the list
					// contents at that moment.
					it.putExtra("ticket_id", list.get(position).getTicket_id());
					it.putExtra("ticket_info_id",
							list.get(position).getTicket_info_id());
					it.putExtra("ticket_num",
							list.get(position).getWater_have()
									- list.get(position).getTicket_freezing());
					context.startActivity(it);
				}
			});
		}

		return convertView;
	}

	static class ViewHold {
		RelativeLayout iv_shangpintu;
		TextView tv_shangpinming;
		TextView shangpinjiage;
		TextView shangpinshu;
		TextView shuliang;
	}

}
