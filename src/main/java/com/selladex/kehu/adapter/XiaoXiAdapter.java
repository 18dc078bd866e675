/*
 * Feeds a list of XiaoXi items to a list view, one row per item with its title and a thumbnail.
 * Rows are recycled through a ViewHold stored in each view's tag. Tapping a row opens
 * XiaoXiDetailAct with the item's info_id.
 */
package com.selladex.kehu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selladex.kehu.R;
import com.selladex.kehu.entity.XiaoXi;
import com.selladex.kehu.ui.XiaoXiDetailAct;
import com.selladex.kehu.utils.XNGlobal;

import java.util.List;

public class XiaoXiAdapter extends BaseAdapter {

	private Context context;
	private List<XiaoXi> list;

	public XiaoXiAdapter(Context context, List<XiaoXi> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows.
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
	 * Holds the row's child views so recycled rows skip findViewById; it is stored as the tag of
	 * the inflated row.
	 */
	static class ViewHold {
		TextView tv_info_title;
		ImageView iv_info_img1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold = null;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_xiaoxi, null);
			hold.tv_info_title = (TextView) convertView.findViewById(R.id.tv_info_title);
			hold.iv_info_img1 = (ImageView) convertView.findViewById(R.id.iv_info_img1);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		final XiaoXi xiaoXi = list.get(position);
		hold.tv_info_title.setText(xiaoXi.getInfo_title());

		// The thumbnail URL puts "thumb_" in front of the last path segment. For example,
		// "news/pic/a.jpg" splits to the last part "a.jpg", the rest becomes "news/pic/", and the
		// request is picUrl + "news/pic/thumb_a.jpg". A path with no "/" becomes picUrl + "thumb_"
		// + the name.
		String img = xiaoXi.getInfo_img();
		String[] split = img.split("/");
		img = img.replace(split[split.length - 1], "");
		new BitmapUtils(context).display(hold.iv_info_img1,
				XNGlobal.picUrl + img + "thumb_" + split[split.length - 1]);

		// The listener is set again on each bind, so a recycled row opens the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, XiaoXiDetailAct.class);
				it.putExtra("xiaoxi_id", xiaoXi.getInfo_id());
				context.startActivity(it);
			}
		});
		return convertView;
	}

}
