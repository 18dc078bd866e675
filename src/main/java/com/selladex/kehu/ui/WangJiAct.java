/*
 * Forgot-password screen that requests SMS verification codes for an entered phone number.
 * bt_yanzheng posts the phone with forget_pwd=1 to getCode. callBack_yanzheng stores the returned
 * numeric code in the static XNGlobal.yanzheng, while the Handler runs a 60-second countdown that
 * keeps the button disabled. tv_zhuce sends the same request, but its callback toasts the outcome
 * and closes the screen on code 0. count is shared between the click handler and the Handler, and
 * both run on the main thread.
 */
package com.selladex.kehu.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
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

public class WangJiAct  extends BaseTActivity {
	private Intent it;
	private TextView tv_fanhui,tv_zhuce;
	/**
	 * Declared as TextView but assigned EditText views in onCreate. getText() still works because
	 * EditText is a TextView.
	 */
	private TextView et_phone_reg ,et_mima_reg;
	private Button bt_yanzheng;
	private TextView et_yanzheng_reg;
	private Message msg;
	/**
	 * Seconds left before bt_yanzheng is enabled again. The Handler resets it to 60 when it
	 * reaches 0.
	 */
	private int count=60;//倒计时秒数
	private XNGlobal xnGlobal;
	private HttpUtils httpUtils;


	/**
	 * 获取验证码
	 */
	private RequestCallBack<String> callBack_yanzheng = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(WangJiAct.this, "获取失败", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			JSONObject json;
			try {
				json = new JSONObject(arg0.result);
				int code = json.getInt("code");
				if (code == 0) {
					// The code is saved in a static field so other code can read it. A nonzero
					// response code leaves the previous value untouched.
					XNGlobal.yanzheng = json.getInt("data");

				} 

			} catch (JSONException e) {
				Toast.makeText(WangJiAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}

	};
	
	/*
	 * 忘记密码
	 */
	private RequestCallBack<String> callBack_zhuce = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(WangJiAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}

		// Unlike callBack_yanzheng, this callback does not store the returned data. It only
		// reports the code and closes the screen on success.
		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			JSONObject json;
			try {
				json = new JSONObject(arg0.result);
				int code = json.getInt("code");
				if (code == 0) {
					Toast.makeText(WangJiAct.this, "获取成功", Toast.LENGTH_SHORT).show();
					WangJiAct.this.finish();

				} else {
					Toast.makeText(WangJiAct.this, "获取失败", Toast.LENGTH_SHORT).show();

				}
			} catch (JSONException e) {
				Toast.makeText(WangJiAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wangji_act);
		it = new Intent();
		xnGlobal = XNGlobal.getXNGlobal();
		
		et_phone_reg = (EditText) findViewById(R.id.et_phone_reg);
		et_mima_reg = (EditText) findViewById(R.id.et_mima_reg);
		et_yanzheng_reg = (EditText) findViewById(R.id.et_yanzheng_reg);

		tv_zhuce = (TextView) findViewById(R.id.tv_zhuce);

		bt_yanzheng = (Button) findViewById(R.id.bt_yanzheng);
		tv_fanhui = (TextView) findViewById(R.id.tv_fanhui);

		
		/*
		 * 获取验证码
		 */

		 bt_yanzheng.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View view) {
			 
			 // Only an empty phone field is rejected. Any other text is sent as typed, without
			 // format checks.
			 if (TextUtils.isEmpty(et_phone_reg.getText())) {
			 Toast.makeText(WangJiAct.this, "请输入用户名", Toast.LENGTH_SHORT).show();
			 
			} else {
			 RequestParams params = new RequestParams();
			 params.addBodyParameter("uphone", et_phone_reg.getText().toString());
			 params.addBodyParameter("forget_pwd","1");
			
			 httpUtils = new HttpUtils();
			 httpUtils.send(HttpRequest.HttpMethod.POST,
					 "http://api.service.example/sapp/customapi.php?m=getCode", params,
			 callBack_yanzheng);
			 // The label shows the full 60 at once, and the first tick arrives a second later. The
			 // countdown starts right away and does not wait for the server's response.
			 bt_yanzheng.setText("获取验证码"+"("+count+")");
			 bt_yanzheng.setClickable(false);
			 bt_yanzheng.setTextColor(getResources().getColor(R.color.gray4));
			 msg = Message.obtain();
			 // The first message uses what 60 and later ones use 30. handleMessage ignores what,
			 // so both tick the same way.
			 msg.what = 60;
			 handler.sendMessageDelayed(msg,1000);
			 }
		 }
		 });

		/*
		 * 重新获取验证码
		 */

		tv_zhuce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(et_phone_reg.getText())) {
					Toast.makeText(WangJiAct.this, "请输入用户名",
							Toast.LENGTH_SHORT).show();
				} else {
					RequestParams params = new RequestParams();// 存放post请求参数
					params.addBodyParameter("uphone", et_phone_reg.getText()
							.toString());
					// 获取验证码
					params.addBodyParameter("forget_pwd","1");
					httpUtils = new HttpUtils();
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://api.service.example/sapp/customapi.php?m=getCode", params,
							callBack_zhuce);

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

	/**
	 * Bound to the main thread's looper because the field is initialised while the activity is
	 * constructed there. Each tick decrements count and schedules the next one a second later. The
	 * label goes 60, 59 after 1 s, and so on down to 0 after 60 s. At the 61 s tick count is 0, so
	 * it resets to 60 and re-enables the button without scheduling another tick.
	 */
	private Handler handler = new Handler() {

		@Override
		@SuppressLint("ResourceAsColor")
		public void handleMessage(android.os.Message mmsg) {


			if (count == 0) {

				count = 60;
				bt_yanzheng.setClickable(true);
				// Restores the colour that was swapped to gray4 when the countdown began.
				bt_yanzheng.setTextColor(Color.WHITE);
				bt_yanzheng.setText("获取验证码");
				// Drops any still-queued what=30 tick so the reset state is not decremented again.
				handler.removeMessages(30);
			}else {
				count--;
				bt_yanzheng.setText("获取验证码" +"("+count+")" );
				msg = Message.obtain();
				msg.what = 30;
				handler.sendMessageDelayed(msg, 1000);
			}

		};
	};

	/**
	 * Title-bar back arrow, which closes the screen just like tv_fanhui.
	 */
	@Override
	public void leftClick() {
		super.leftClick();
		this.finish();

	}
}
