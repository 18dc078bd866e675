/*
 * Binds a list of DiZhi entries to rows that show a numbered title, contact, cellphone and
 * address, and highlights the row whose recv_address_id matches the one kept in the shared
 * XNGlobal singleton. Tapping a row stores its id in XNGlobal and redraws, so the highlight moves
 * to it; a long press opens EditDiZhiAct with that id. The delete control records the row in
 * cuPosition and opens a confirm dialog, whose positive button POSTs the uid and the id.
 * callBack_shanchu then removes that same cuPosition entry and clears the stored selection if it
 * pointed at the deleted one.
 */
package com.selladex.kehu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selladex.kehu.R;
import com.selladex.kehu.entity.DiZhi;
import com.selladex.kehu.ui.DiZhiAct;
import com.selladex.kehu.ui.EditDiZhiAct;
import com.selladex.kehu.utils.XNGlobal;
import com.selladex.kehu.view.MyDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiZhiAdapter extends BaseAdapter {
	private List<DiZhi> list;
	private Context context;
	private int selectItem;
	private BitmapUtils mBitmapUtils;
	private XNGlobal xnGlobal;
	private MyDialog mdialog;
	private DiZhiAct dizhiAct;
	private Intent it;
	/**
	 * The context must be a DiZhiAct, since the constructor casts it; that instance is used after
	 * a delete to resize its list view.
	 */
	public DiZhiAdapter(Context context, List<DiZhi> list) {
		this.context = context;
		this.list = list;
		xnGlobal = XNGlobal.getXNGlobal();
		dizhiAct = (DiZhiAct) context;
		// One Intent is reused for every long press; each press overwrites its target class and
		// its recv_address_id extra before starting the activity.
		it = new Intent();
	}

	/**
	 * A null list counts as empty, so the list view shows no rows rather than failing.
	 */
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

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		// Views are inflated and looked up only for new rows; recycled rows reuse the ViewHold
		// stored in the tag, so every text, image and listener below must be set again on each
		// call.
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dizhi, null);
			viewHold.title = (TextView) convertView.findViewById(R.id.title);
			viewHold.item_mingzi = (TextView) convertView
					.findViewById(R.id.item_mingzi);
			viewHold.item_haoma = (TextView) convertView
					.findViewById(R.id.item_haoma);
			viewHold.item_dizhi = (TextView) convertView
					.findViewById(R.id.item_dizhi);
			viewHold.shanchu = (TextView) convertView
					.findViewById(R.id.shanchu);
			viewHold.tuxiang = (ImageView) convertView
					.findViewById(R.id.tuxiang);
			viewHold.layout_it = (RelativeLayout) convertView
					.findViewById(R.id.layout_it);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// Titles are one-based: position 0 gets the first of numToString's fixed names, and
		// position 10 gets the digits 11.
		viewHold.title.setText("地址" + numToString(position));
		viewHold.item_mingzi.setText(list.get(position).getRecv_contact());
		viewHold.item_haoma.setText(list.get(position).getRecv_cellphone());
		viewHold.item_dizhi.setText(list.get(position).getRecv_address());
		// Listeners are reattached on every bind so that a recycled row acts on its current
		// position, not the one it was first built for.
		viewHold.layout_it.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the shared id changes here; notifyDataSetChanged re-runs getView, and the
				// check below swaps the row images.
				xnGlobal.setRecv_address_id(String.valueOf(list.get(position).getRecv_address_id()));
				notifyDataSetChanged();
			}
		});
		viewHold.layout_it.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				it.setClass(context, EditDiZhiAct.class);
				it.putExtra("recv_address_id", list.get(position).getRecv_address_id());
				context.startActivity(it);
				return true;
			}
		});
		// An empty stored id means nothing is selected, so every row takes the dizhixiang
		// background; otherwise the row whose id equals the parsed stored string gets dhwodey.
		if (!TextUtils.isEmpty(xnGlobal.getRecv_address_id()) && list.get(position).getRecv_address_id() == Integer.valueOf(xnGlobal.getRecv_address_id())) {
			viewHold.tuxiang.setBackground(context.getResources().getDrawable(R.drawable.dhwodey));
		}else {
			viewHold.tuxiang.setBackground(context.getResources().getDrawable(R.drawable.dizhixiang));
		}
		viewHold.shanchu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position goes into a field because the confirm button and the asynchronous
				// callback read it later, rather than taking it as an argument.
				cuPosition = position;
				popMyAlertDialogShan(context, R.style.mydialogstyle_duan_oil,
						R.layout.my_dialog_shan_dizhi, R.id.posid, R.id.negid);

			}

		});

		return convertView;
	}

	static class ViewHold {
		TextView title;
		TextView item_mingzi;
		TextView item_haoma;
		TextView item_dizhi;
		TextView shanchu;
		ImageView tuxiang;
		RelativeLayout layout_it;
	}

	// 删除地址
	private int cuPosition;

	/**
	 * Builds a MyDialog from the given layout and finds its confirm and cancel buttons by id, so
	 * the layout must hold both posid and negid for the listeners to attach.
	 */
	public void popMyAlertDialogShan(final Context ctx, int dialogTheme,
			int layout, int posid, int negid) {

		mdialog = new MyDialog(ctx, dialogTheme);
		View view = LayoutInflater.from(ctx).inflate(layout, null);

		mdialog.setContentView(view);
		Button bt1 = (Button) view.findViewById(posid);
		Button bt2 = (Button) view.findViewById(negid);

		bt1.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the shared uid and the id of the row at cuPosition. The dialog closes at
				// once, and the list changes only later, in callBack_shanchu.
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("uid",
						String.valueOf(XNGlobal.uid));
				requestParams.addBodyParameter("recv_address_id", String
						.valueOf(list.get(cuPosition).getRecv_address_id()));
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://www.water-delivery.example/sapp/customapi.php?m=delAddress",
						requestParams, callBack_shanchu);
				mdialog.dismiss();
			}
		});
		bt2.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mdialog.dismiss();
			}
		});

		mdialog.show();
	}

	/**
	 * Handles the delete response. A network failure shows a toast. On success, only a JSON code
	 * of 0 changes anything and any other code is ignored, while unparseable JSON shows the
	 * loading_Data_shi_ban string.
	 */
	private RequestCallBack<String> callBack_shanchu = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					// Clears the stored selection when the deleted entry is the selected one, so
					// no row stays tied to a removed id; this must run before remove, because
					// remove shifts the list.
					if ((!TextUtils.isEmpty(xnGlobal.getRecv_address_id()))) {
						if (list.get(cuPosition).getRecv_address_id() == Integer.valueOf(xnGlobal.getRecv_address_id())) {
							xnGlobal.setRecv_address_id("");
						}
					}
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					list.remove(cuPosition);
					notifyDataSetChanged();
					// Removing a row changes the content height, so the activity recomputes the
					// ListView height from its children.
					dizhiAct.setListViewHeightBasedOnChildren(dizhiAct.lv_dizhi);
				}

			} catch (JSONException e) {
				Toast.makeText(context, context.getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
    /**
     * Maps a zero-based index to a label: indexes 0 through 9 take the ten fixed names, and
     * anything from 10 up falls back to i+1 in digits, so 12 gives 13.
     */
    private String numToString(int i){
    	String[] stringChnNames=new String[]{"一","二","三", "四", "五",
        "六","七","八","九","十"};
    	return i<stringChnNames.length?stringChnNames[i]:String.valueOf(i+1);
    }
}
