/*
 * Password-change screen. After the base bar setup it swaps in its own layout, checks the two
 * password fields, and POSTs uid, passwd and rpasswd to the setPwd endpoint. The reply goes to
 * callBack_xiugai, which parses the JSON "code". On 0 it stores the new password through
 * XNGlobal.setLastPsw and closes the screen. A second callback handles a registration-style reply
 * with codes 0 and 3.
 */
package com.selladex.kehu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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

public class CzmimaAct extends BaseTActivity {
	private EditText et_xinmima,et_rexinmima;
	private TextView tv_fanhui,tv_queren;
	/**
	 * These private fields hide the base class's public it and xnGlobal of the same names; code in
	 * this class uses these, while base methods use their own.
	 */
	private Intent it;
	private Message msg;
	private XNGlobal xnGlobal;
	private HttpUtils httpUtils;
	private int count=30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the base layout, so setTitle and setLeftImage below find tv_btop and
		// iv_btop_left only if czmima_act contains those ids.
		setContentView(R.layout.czmima_act);
		
		it=new Intent();
		xnGlobal=XNGlobal.getXNGlobal();
	
	
		
		setTitle("修改密码");
		setLeftImage(R.drawable.jiantouzuo);
		et_xinmima = (EditText) findViewById(R.id.et_xinmima);
		et_rexinmima = (EditText) findViewById(R.id.et_rexinmima);
		tv_queren=(TextView) findViewById(R.id.tv_queren);
		
		
		tv_queren.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checks run in order: empty first field, then empty second field, then mismatch.
				// Only the first failure shows a toast, and the request is sent only when both
				// fields are non-empty and equal.
				if(TextUtils.isEmpty(et_xinmima.getText().toString())){
					Toast.makeText(CzmimaAct.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(et_rexinmima.getText().toString())){
						Toast.makeText(CzmimaAct.this, "请再次输入密码", Toast.LENGTH_SHORT).show();
				}else if(!et_xinmima.getText().toString().equals(et_rexinmima.getText().toString())){
						Toast.makeText(CzmimaAct.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				}else{

				RequestParams requestParams = new RequestParams();
				// The static user id is read at click time and concatenated with "" to send it as
				// text.
				requestParams.addBodyParameter("uid", XNGlobal.uid+"");
				requestParams.addBodyParameter("passwd", et_xinmima.getText().toString());
				requestParams.addBodyParameter("rpasswd", et_rexinmima.getText().toString());
				
				HttpUtils httpUtils=new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.watershop.example/sapp/customapi.php?m=setPwd", requestParams, callBack_xiugai);
				}
				
				
			}
		});
		
	}

	
	@Override
	public void leftClick()
	{
		super.leftClick();
		// super.leftClick is the empty base hook, so the back icon simply closes this screen.
		finish();
	}

	private RequestCallBack callBack_xiugai = new RequestCallBack<String>()
	{

		@Override
		public void onFailure(HttpException arg0, String arg1)
		{

			Toast.makeText(CzmimaAct.this, "修改修改", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0)
		{
			System.out.println(arg0.result);
			
			  try {
				// getInt throws JSONException when "code" is missing or not numeric, which lands
				// in the same catch as unparsable text.
				JSONObject jsonObject2=new JSONObject (arg0.result);
				  int code=  jsonObject2.getInt("code");
				  // Only code 0 is acted on; any other code leaves the screen open with no
				  // message. setLastPsw reads the field again, which still holds the sent password
				  // unless it was edited in the meantime.
				  if(code==0){
					  Toast.makeText(CzmimaAct.this, "修改成功", Toast.LENGTH_SHORT).show();
					  xnGlobal.setLastPsw(et_xinmima.getText().toString());
					  finish();	
				  }
				  
			} catch (JSONException e) {
				
				Toast.makeText(CzmimaAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
		}
	};
	
	private RequestCallBack callBack_zhuce = new RequestCallBack<String>()
	{

		@Override
		public void onFailure(HttpException arg0, String arg1)
		{

			Toast.makeText(CzmimaAct.this, "注册失败", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0)
		{
			System.out.println(arg0.result);
			
			  try {
				JSONObject jsonObject2=new JSONObject (arg0.result);
				  int code=  jsonObject2.getInt("code");
				  // Codes 0 and 3 each show a toast; any other code is ignored.
				  if(code==0){
					  Toast.makeText(CzmimaAct.this, "注册成功", Toast.LENGTH_SHORT).show();
	
				  }else if(code==3)
				  {
					  Toast.makeText(CzmimaAct.this, "账号已存在", Toast.LENGTH_SHORT).show();
				  }
				  
			} catch (JSONException e) {
				
				Toast.makeText(CzmimaAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
		}
	};
}
