/*
 * Registers a user in two steps. The code button posts the entered phone to getCode and starts a
 * 30-second countdown through the Handler. On a zero response code, it stores the returned code in
 * XNGlobal.yanzheng and records the phone it went to in yanzhengPhone. The register button checks
 * that all three fields are filled, that the phone still equals yanzhengPhone and that the typed
 * code equals the stored one, and only then posts phone and password to register. On success the
 * phone and password are saved through xnGlobal and LoginAct is opened.
 */
package com.selladex.kehu.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selladex.kehu.R;
import com.selladex.kehu.utils.XNGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterAct extends BaseTActivity {

	private TextView et_phone_reg;
	private TextView et_mima_reg;
	private TextView et_yanzheng_reg;
	private TextView tv_zhuce;
	private TextView tv_fanhui;
	private Button bt_yanzheng;
	private Button bt_clrphone;
	private Button bt_clrmima;
	private XNGlobal xnGlobal;
	private Intent it;
	/**
	 * Set when the code request is sent, before the server answers.
	 */
	private String qingqiuPhone;// 请求验证码的手机号
	/**
	 * Null until a getCode reply with code 0 arrives, so registering is refused before any code
	 * has been issued.
	 */
	private String yanzhengPhone;// 验证码已发到的手机号

	private HttpUtils httpUtils;

	/**
	 * Seconds left on the countdown; the Handler resets it to 30 when it reaches zero.
	 */
	private int count = 30;
	private Message msg;
	// 验证码按钮倒计时，每秒刷新一次
	private Handler handler = new Handler() {
		@SuppressLint("ResourceAsColor")
		public void handleMessage(android.os.Message mmsg) {
			if (count == 0) {
				count = 30;
				bt_yanzheng.setClickable(true);
				bt_yanzheng.setText("获取验证码");
				bt_yanzheng.setTextColor(getResources().getColor(R.color.white));
				// Drops any still-pending what-30 message so the countdown chain stops here.
				handler.removeMessages(30);
			} else {
				count--;
				bt_yanzheng.setText("获取验证码(" + count + ")");
				msg = Message.obtain();
				msg.what = 30;
				handler.sendMessageDelayed(msg, 1000);
				bt_yanzheng.setTextColor(getResources().getColor(R.color.gray));
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_act);

		// One Intent is reused for navigation; callBack_zhuce sets its target class just before
		// starting it.
		it = new Intent();
		xnGlobal = XNGlobal.getXNGlobal();

		et_phone_reg = (EditText) findViewById(R.id.et_phone_reg);
		et_mima_reg = (EditText) findViewById(R.id.et_mima_reg);
		et_yanzheng_reg = (EditText) findViewById(R.id.et_yanzheng_reg);
		tv_zhuce = (TextView) findViewById(R.id.tv_zhuce);
		bt_yanzheng = (Button) findViewById(R.id.bt_yanzheng);
		bt_clrphone = (Button) findViewById(R.id.bt_clrphone);
		bt_clrmima = (Button) findViewById(R.id.bt_clrmima);
		tv_fanhui = (TextView) findViewById(R.id.tv_fanhui);

		bt_clrphone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_phone_reg.setText("");
			}
		});
		bt_clrmima.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_mima_reg.setText("");
			}
		});

		bt_yanzheng.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty treats null or zero-length text as empty, so no request is
				// sent for a blank phone.
				if (TextUtils.isEmpty(et_phone_reg.getText())) {
					Toast.makeText(RegisterAct.this,
							"请输入用户名", Toast.LENGTH_SHORT)
							.show();
				} else {

					RequestParams params = new RequestParams();
					params.addBodyParameter("uphone", et_phone_reg.getText()
							.toString());
					// Saved so callBack_yanzheng binds the returned code to this number, even if
					// the field is edited while the request is in flight.
					qingqiuPhone = et_phone_reg.getText().toString();
					httpUtils = new HttpUtils();
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://www.app-server.example/sapp/customapi.php?m=getCode",
							params, callBack_yanzheng);

					bt_yanzheng.setText("获取验证码(" + count + ")");
					// Disabled at once, without waiting for the server, so repeated taps during
					// the countdown send nothing.
					bt_yanzheng.setClickable(false);
					bt_yanzheng.setTextColor(getResources().getColor(R.color.gray));
					msg = Message.obtain();
					msg.what = 30;
					// Starts the countdown chain; from here on the Handler re-posts itself each
					// second.
					handler.sendMessageDelayed(msg, 1000);
				}
			}
		});

		tv_zhuce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_phone_reg.getText())) {
					Toast.makeText(RegisterAct.this,
							"请输入用户名", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(et_mima_reg.getText())) {
					Toast.makeText(RegisterAct.this,
							"请输入密码", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(et_yanzheng_reg.getText())) {
					Toast.makeText(RegisterAct.this,
							"请输入验证码", Toast.LENGTH_SHORT).show();
				} else if (!et_phone_reg.getText().toString().equals(yanzhengPhone)
						|| !et_yanzheng_reg.getText().toString()
						.equals(String.valueOf(XNGlobal.yanzheng))) {
					// Reached when the phone differs from yanzhengPhone or the typed code differs
					// from XNGlobal.yanzheng compared as text, e.g. a stored 4821 matches only the
					// input "4821". A null yanzhengPhone makes equals false, so this branch runs.
					Toast.makeText(RegisterAct.this,
							"验证码错误", Toast.LENGTH_SHORT).show();
				} else {

					// Only phone and password are sent; the code was checked locally above.
					RequestParams params = new RequestParams();
					params.addBodyParameter("uphone", et_phone_reg.getText()
							.toString());
					params.addBodyParameter("passwd", et_mima_reg.getText()
							.toString());
					httpUtils = new HttpUtils();
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://www.app-server.example/sapp/customapi.php?m=register",
							params, callBack_zhuce);
				}
			}
		});

		tv_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private RequestCallBack callBack_yanzheng = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(RegisterAct.this,
					"网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				int code = jsonObject.getInt("code");
				// Code 0 means a code was issued and code 3 means the phone is already registered.
				// Any other value shows nothing.
				if (code == 0) {
					XNGlobal.yanzheng = jsonObject.getInt("data");
					// Copied only now, so a code is tied to a phone only after the server accepted
					// the request.
					yanzhengPhone = qingqiuPhone;
					Toast.makeText(RegisterAct.this, "获取成功",
							Toast.LENGTH_SHORT).show();
				} else if (code == 3) {
					Toast.makeText(RegisterAct.this, "用户已存在",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing code or data key ends up here.
				Toast.makeText(RegisterAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	private RequestCallBack callBack_zhuce = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(RegisterAct.this, "注册失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					Toast.makeText(RegisterAct.this,
							"注册成功", Toast.LENGTH_SHORT).show();

					// Stored through xnGlobal before LoginAct is started.
					xnGlobal.setLastuname(et_phone_reg.getText().toString());
					xnGlobal.setLastPsw(et_mima_reg.getText().toString());

					it.setClass(RegisterAct.this, LoginAct.class);
					// This activity is not finished, so it stays on the back stack under LoginAct.
					startActivity(it);
				} else if (code == 3) {
					Toast.makeText(RegisterAct.this, "账号已存在",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(RegisterAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Title-bar back action; closes the screen the same way tv_fanhui does.
	 */
	@Override
	public void leftClick() {
		super.leftClick();
		finish();
	}
}
