/*
 * Account screen showing the signed-in user's name, a cart count and rows that each open another
 * screen. onCreate wires every row to one shared Intent field, setting only its target class
 * before each launch. The logout row goes through showDialog(2), then onCreateDialog, then
 * logoutDialog, which clears the login flag and opens the login screen. The avatar row starts a
 * picker for a result, and onActivityResult puts the returned bitmap into the round image view.
 */
package com.selladex.kehu.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selladex.kehu.R;
import com.selladex.kehu.app.DemoApplication;
import com.selladex.kehu.utils.XNGlobal;
import com.selladex.kehu.view.RoundImageView;

public class ZongheInfoAct extends BaseActivity {
	private RelativeLayout kefu;
	private Intent it;
	private ImageView iv_btop_right;
	private LinearLayout layout_dingdan;
	private RelativeLayout layout_dizhi;
	private LinearLayout layout_wopiao;
	private TextView tv_tuichu;
	private RoundImageView iv_toux;
	private RelativeLayout layout_touxiang;
	private TextView yonghuming;
	private RelativeLayout layout_tuitong;
	private RelativeLayout layout_xiugai;
	private RelativeLayout layout_share;
	private RelativeLayout guanyu;
	private XNGlobal xnGlobal;
	private DemoApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zongheinfo_act);
		app= (DemoApplication) this.getApplication();
		// Order matters: this activity is registered only after finishAll runs, so whatever
		// finishAll does to the application's list happens before this instance joins it.
		app.finishAll();
		app.addActivity(this);

		setTabClick();
		setIvZonghe();

		xnGlobal = XNGlobal.getXNGlobal();
		// One Intent is reused by every click handler below. Each handler calls setClass first, so
		// only the target changes, but flags set on it earlier (such as the one added at logout)
		// carry over to later launches.
		it = new Intent();

		kefu = (RelativeLayout) findViewById(R.id.kefu);
		kefu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer and places no call.
				Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ "0755-55501234"));
				dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dial);
			}
		});

		iv_toux = (RoundImageView) findViewById(R.id.iv_toux);

		layout_touxiang = (RelativeLayout) findViewById(R.id.layout_touxiang);
		layout_touxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				it.setClass(ZongheInfoAct.this, TouXAct.class);
				// Request code 988 is sent here, but onActivityResult checks only resultCode and
				// data, never this request code.
				startActivityForResult(it, 988);
			}
		});

		iv_btop_right = (ImageView) findViewById(R.id.iv_btop_right);
		iv_btop_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				it.setClass(ZongheInfoAct.this, MessageAct.class);
				startActivity(it);
			}
		});

		layout_dingdan = (LinearLayout) findViewById(R.id.layout_dingdan);
		layout_dingdan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				it.setClass(ZongheInfoAct.this, DingDanAct.class);
				startActivity(it);
			}
		});

		layout_dizhi = (RelativeLayout) findViewById(R.id.layout_dizhi);
		layout_dizhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				it.setClass(ZongheInfoAct.this, DiZhiAct.class);
				startActivity(it);
			}
		});

		layout_wopiao = (LinearLayout) findViewById(R.id.layout_wopiao);
		layout_wopiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				it.setClass(ZongheInfoAct.this, WodePiaoAct.class);
				startActivity(it);
			}
		});

		tv_tuichu = (TextView) findViewById(R.id.tv_tuichu);
		tv_tuichu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Id 2 matches the only case in onCreateDialog. Activity-managed dialogs are
				// created on the first showDialog call and reused after that, so logoutDialog runs
				// once per activity instance.
				showDialog(2);
			}
		});
		// 购物车
		setGCD(XNGlobal.listGouwuche.size());

		yonghuming = (TextView) findViewById(R.id.yonghuming);
		// A logged-in user sees the last stored user name; otherwise a fixed "not logged in" label
		// is shown.
		if (xnGlobal.getIsLogin()) {
			yonghuming.setText(xnGlobal.getLastuname());
		} else {
			yonghuming.setText("未登录");
		}

		layout_tuitong = (RelativeLayout) findViewById(R.id.layout_tuitong);
		layout_tuitong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				it.setClass(ZongheInfoAct.this, TuiTongAct.class);
				startActivity(it);
			}
		});

		layout_xiugai = (RelativeLayout) findViewById(R.id.layout_xiugai);
		layout_xiugai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				it.setClass(ZongheInfoAct.this, CzmimaAct.class);
				startActivity(it);
			}
		});

		layout_share = (RelativeLayout) findViewById(R.id.layout_share);
		layout_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				it.setClass(ZongheInfoAct.this, OneKeyShareAct.class);
				startActivity(it);
			}
		});

		guanyu = (RelativeLayout) findViewById(R.id.guanyu);
		guanyu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				it.setClass(ZongheInfoAct.this, GuanYuAct.class);
				startActivity(it);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 2 returns null, so showDialog with another id shows nothing.
		Dialog dialog = null;
		switch (id) {
		case 2:
			dialog = logoutDialog();
			break;
		}
		return dialog;
	}

	/** 退出确认对话框 */
	public Dialog logoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("            确定退出账号?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The login flag is cleared before the login screen starts, and this activity is
				// not finished here.
				xnGlobal.setLogin(false);
				Toast.makeText(ZongheInfoAct.this, "退出登录成功", Toast.LENGTH_SHORT)
						.show();
				// NO_ANIMATION then stays on the shared Intent for later launches.
				it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				it.setClass(ZongheInfoAct.this, LoginAct.class);
				startActivity(it);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return builder.create();
	}

	/**
	 * setBackground needs a newer API level than the project minimum, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a result code of 998 with a non-null Intent updates the avatar; any other result
		// leaves the current image as it is.
		if (resultCode == 998 && data != null) {
			Bitmap getBitmap = data.getParcelableExtra("bitmap");
			// Clearing the background stops any placeholder drawable from showing behind the
			// returned bitmap.
			iv_toux.setBackground(null);
			iv_toux.setImageBitmap(getBitmap);
		}
	}
}
