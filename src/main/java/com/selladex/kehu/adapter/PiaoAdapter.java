/*
 * Lists Piao tickets with one checkbox each, inside a BuyDatailAct. Each row shows the ticket
 * title and its usable count, water_have minus ticket_freezing. Checking a ticket subtracts from
 * the activity's total zongee the value of the matching goods in buyDatailAct.list, with the
 * quantity capped at the usable count; unchecking adds the same amount back.
 */
package com.selladex.kehu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selladex.kehu.R;
import com.selladex.kehu.entity.Piao;
import com.selladex.kehu.ui.BuyDatailAct;

import java.util.List;

public class PiaoAdapter extends BaseAdapter{
	
	private Context context;
	private List<Piao> list;
	private int selectItem;
	private BitmapUtils mBitmapUtils;
	private BuyDatailAct buyDatailAct;
	public PiaoAdapter(Context context, List<Piao> list) {
		super();
		this.context = context;
		this.list = list;
		// The context must be a BuyDatailAct, whose list, zongee, tv_zonge and df are used by the
		// checkbox listener.
		buyDatailAct = (BuyDatailAct) context;
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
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
		final ViewHold hold;
		if (convertView == null) {
			hold=new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_piao, null);
			hold.tv_shangpinming=(TextView) convertView.findViewById(R.id.tv_shangpinming);
			hold.shangpinshu=(TextView) convertView.findViewById(R.id.shangpinshu);
			hold.iv_shangpintu=(ImageView) convertView.findViewById(R.id.iv_shangpintu);
			hold.cb_piao=(CheckBox) convertView.findViewById(R.id.cb_piao);
			convertView.setTag(hold);
		}else {
			hold= (ViewHold) convertView.getTag();
		}
		hold.tv_shangpinming.setText(list.get(position).getTicket_title());
		hold.shangpinshu.setText(list.get(position).getWater_have()-(list.get(position).getTicket_freezing())+"");
		// Detaches the old listener before restoring the stored check state. Otherwise setting a
		// recycled view to this row's state would fire the previous row's listener and change the
		// total.
		hold.cb_piao.setOnCheckedChangeListener(null);
		hold.cb_piao.setChecked(list.get(position).isChecked());
		hold.cb_piao.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				list.get(position).setChecked(isChecked);
				int tong=0;
				double now_price=0;
				// Finds the goods whose info_id equals this ticket's ticket_info_id. tong is the
				// smaller of that quantity and the usable tickets: 5 bought with 3 usable gives 3.
				// With no match, both values stay 0 and the total does not change; with several
				// matches, the last one wins.
				for (int i = 0; i < buyDatailAct.list.size(); i++) {
					if (list.get(position).getTicket_info_id()==buyDatailAct.list.get(i).getInfo_id()) {
						now_price=buyDatailAct.list.get(i).getNow_price();
						if (buyDatailAct.list.get(i).getGoods_total()>(list.get(position).getWater_have()-(list.get(position).getTicket_freezing()))) {
							tong=(list.get(position).getWater_have()-(list.get(position).getTicket_freezing()));
						}else {
							tong=buyDatailAct.list.get(i).getGoods_total();
						}
					}
				}
				if (isChecked) {
					// With now_price 4.00 and tong 3, checking lowers zongee by 12.00 and
					// unchecking raises it by the same 12.00.
					buyDatailAct.zongee=buyDatailAct.zongee-(tong*now_price);
					buyDatailAct.tv_zonge.setText("总价:¥"+buyDatailAct.df.format(buyDatailAct.zongee));
				} else {
					buyDatailAct.zongee=buyDatailAct.zongee+(tong*now_price);
					buyDatailAct.tv_zonge.setText("总价:¥"+buyDatailAct.df.format(buyDatailAct.zongee));
				}
			}
		});
		return convertView;
	}
	static class ViewHold{
		ImageView iv_shangpintu;
		TextView tv_shangpinming;
		TextView shangpinshu;
		CheckBox cb_piao;
	}

}
