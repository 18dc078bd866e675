/*
 * Shows the delivery address currently chosen in XNGlobal and lets the user request a bucket
 * return for it. Each onResume checks the stored recv_address_id. If one is set, it shows the
 * address panel and posts uid and that id to getAddress, and callBack_huoqu fills the recipient,
 * phone and region lines. If none is set, it shows the empty-address panel. Both panels open
 * DiZhiAct, and coming back triggers onResume again, which refreshes the display. Tapping
 * tv_tuitong opens managed dialog 1, whose confirm button posts the same uid and address id to
 * retBucket; callBack_tuitong closes the screen on success.
 */
package com.selladex.kehu.ui;

import PayUtils.SaveOrderForm_data;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selladex.kehu.R;
import com.selladex.kehu.app.DemoApplication;
import com.selladex.kehu.entity.DiZhi;
import com.selladex.kehu.utils.XNGlobal;
import com.selladex.kehu.view.MyDialog;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TuiTongAct extends BaseTActivity {
	private DemoApplication app;

	private TextView d_address, d_shoujianren, d_dianhua, d_chengjiaoshijian,
			d_dingdanbianhao;

	private LinearLayout xuanzedizhi, youdizhi;
	private RelativeLayout wudizhi;

	private Button dianjipeisong;

	private Intent it;

	private DecimalFormat df;

	private Dialog gestrueDialog;
	private MyDialog mdialog;
	private TextView dadianhua;
	private TextView tv_tuitong;
	private String data_data;
	private String address = "";
	private SaveOrderForm_data saveOrderForm_data = null;
	private boolean redEnvelope = false;

	private ScrollView scrollView;
	private XNGlobal xnGlobal;
	private ImageView iv_topleft;

	private RequestCallBack<String> callBack_getAddress = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			dialogDismiss();
			Toast.makeText(TuiTongAct.this, "网络故障", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			dialogDismiss();
			JSONObject json;
			try {
				json = new JSONObject(arg0.result);
				int code = json.getInt("code");
				if (code == 0) {
					JSONArray jsonArray = json.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json2 = jsonArray.getJSONObject(i);
						int recv_address_id = json2.getInt("recv_address_id");
						String recv_cellphone = json2
								.getString("recv_cellphone");
						String recv_contact = json2.getString("recv_contact");
						String recv_address = json2.getString("recv_address");
						DiZhi dizhi = new DiZhi(recv_address_id,
								recv_cellphone, recv_contact, recv_address);

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Only the first entry of data is shown. An empty array or a nonzero code leaves whatever text
	 * the views already had. Malformed JSON or a missing key shows the load-failure toast instead.
	 */
	private RequestCallBack<String> callBack_huoqu = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(TuiTongAct.this, "网络故障", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			JSONObject json;
			try {
				json = new JSONObject(arg0.result);
				int code = json.getInt("code");
				if (code == 0) {
					JSONArray jsonArray = json.getJSONArray("data");
					if (jsonArray.length() > 0) {
						JSONObject json2 = jsonArray.getJSONObject(0);
						d_shoujianren.setText("收件人   : "
								+ json2.getString("recv_contact"));
						d_dianhua.setText("联系电话   : "
								+ json2.getString("recv_cellphone"));
						d_address.setText("详细地址   : "
								+ json2.getString("regions"));
					}

				}

			} catch (JSONException e) {
				Toast.makeText(TuiTongAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}

	};

	/**
	 * Only code 0 produces feedback, a toast plus finish(). Any other code leaves the screen open
	 * with no message.
	 */
	private RequestCallBack<String> callBack_tuitong = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(TuiTongAct.this, "网络故障", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			JSONObject json;
			try {
				json = new JSONObject(arg0.result);
				int code = json.getInt("code");
				if (code == 0) {
					Toast.makeText(TuiTongAct.this, "已提交退桶", Toast.LENGTH_SHORT).show();
					TuiTongAct.this.finish();
				}

			} catch (JSONException e) {
				Toast.makeText(TuiTongAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuitong_act);
		app = (DemoApplication) getApplication();
		// Registers this screen in the application's activity list.
		app.addActivity(this);
		xnGlobal = XNGlobal.getXNGlobal();
		// This is the intent that launched the screen, not a new one. The address-panel clicks
		// retarget it with setClass, so any extras it carried travel on to DiZhiAct.
		it = getIntent();
		df = new DecimalFormat("#.00");
		youdizhi = (LinearLayout) findViewById(R.id.youdizhi);
		wudizhi = (RelativeLayout) findViewById(R.id.wudizhi);
		setTitle("水票购水");
		setLeftImage(R.drawable.jiantouzuo);
		init();
	}

	@Override
	public void leftClick() {
		super.leftClick();
		this.finish();

	}

	private void init() {

		d_address = (TextView) findViewById(R.id.d_address);
		d_shoujianren = (TextView) findViewById(R.id.d_shoujianren);
		d_dianhua = (TextView) findViewById(R.id.d_dianhua);
		d_chengjiaoshijian = (TextView) findViewById(R.id.d_chengjiaoshijian);
		d_dingdanbianhao = (TextView) findViewById(R.id.d_dingdanbianhao);

		xuanzedizhi = (LinearLayout) findViewById(R.id.xuanzedizhi);
		xuanzedizhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// startActivity leaves this screen in place, so returning from DiZhiAct runs
				// onResume, which rereads the chosen address.
				it.setClass(TuiTongAct.this, DiZhiAct.class);
				startActivity(it);

			}
		});
		// Same target as xuanzedizhi, shown when no address is chosen yet.
		wudizhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				it.setClass(TuiTongAct.this, DiZhiAct.class);
				startActivity(it);

			}
		});

		tv_tuitong = (TextView) findViewById(R.id.tv_tuitong);
		tv_tuitong.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				// Uses the deprecated managed-dialog API. The activity calls onCreateDialog(1) the
				// first time only and reuses that dialog on later taps.
				showDialog(1);

			}
		});

	}

	/**
	 * Runs after onCreate and again after every return from DiZhiAct. That makes it the single
	 * place where the panels are toggled and the address is fetched.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// TextUtils.isEmpty treats null and "" the same, so both show the empty-address panel and
		// skip the request.
		if (!TextUtils.isEmpty(xnGlobal.getRecv_address_id())) {
			wudizhi.setVisibility(View.GONE);
			youdizhi.setVisibility(View.VISIBLE);

			RequestParams params = new RequestParams();
			// uid is a static field on XNGlobal, while the address id comes from the singleton
			// instance returned by getXNGlobal.
			params.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
			params.addBodyParameter("recv_address_id",
					xnGlobal.getRecv_address_id());

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://api.service.example/sapp/customapi.php?m=getAddress",
					params, callBack_huoqu);
		} else {
			wudizhi.setVisibility(View.VISIBLE);
			youdizhi.setVisibility(View.GONE);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void finish() {
		super.finish();

	}

	/**
	 * Only id 1 builds a dialog. For any other id this returns null, and showDialog then returns
	 * false without showing anything.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = quxiaoDialog();
			break;

		}
		return dialog;
	}

	/**
	 * Builds the confirm/cancel prompt for a bucket return. The address id is read when confirm is
	 * tapped, not when the dialog is built, so it reflects the latest selection even though the
	 * dialog instance is reused.
	 */
	public Dialog quxiaoDialog() {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		// The leading spaces in the title push the text toward the centre of the title bar.
		builder.setTitle("                 是否退桶?");

		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					
						// Dismissing before the request is sent means the prompt does not stay up
						// while the network call runs. The outcome is reported only through
						// callBack_tuitong.
						dialog.dismiss();
						
						RequestParams params = new RequestParams();
						// String concatenation turns the numeric uid into text, the same result as
						// String.valueOf in onResume.
						params.addBodyParameter("uid", XNGlobal.uid + "");
						params.addBodyParameter("recv_address_id",
								xnGlobal.getRecv_address_id());

						HttpUtils httpUtils = new HttpUtils();
						httpUtils.send(HttpRequest.HttpMethod.POST,
								"http://api.service.example/sapp/customapi.php?m=retBucket",
								params, callBack_tuitong);

					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}

}
