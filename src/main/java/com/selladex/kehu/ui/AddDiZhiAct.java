/*
 * Collects a contact name, phone number, street address and a three-level area choice, posts them
 * to the addAddress endpoint and hands a result back to the caller. Three spinners are filled in a
 * cascade. onCreate asks getRegionId for the children of the global city id, and each callback
 * fills its list, string array and spinner. A selection in one spinner then requests the children
 * of the chosen linkage_id for the next level. Lists, arrays and spinners share an index, so a
 * spinner position maps straight to a LinkArea. region_id holds the chosen lowest-level area and
 * stays 0 until the third level is known.
 */
package com.selladex.kehu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selladex.kehu.R;
import com.selladex.kehu.entity.DiZhi;
import com.selladex.kehu.entity.LinkArea;
import com.selladex.kehu.utils.XNGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：添加收货地址
 */
public class AddDiZhiAct extends BaseTActivity {
	private XNGlobal xnGlobal;
	private Intent it;
	private TextView saveadd;
	private EditText mingzi;
	private EditText haoma;
	private EditText xiangxidizhi;
	/**
	 * Linkage id of the chosen third-level area; 0 means nothing is chosen, which the save handler
	 * rejects, so it is cleared whenever a higher level changes.
	 */
	private int region_id;
	/**
	 * Display names built from list1 to list3 in the same order, so position i in a spinner names
	 * the LinkArea at index i of the matching list.
	 */
	private String[] data1;
	private String[] data2;
	private String[] data3;
	private Spinner sp1, sp2, sp3;
	/**
	 * Areas parsed from the latest getRegionId response for each level; each list is cleared
	 * before its response is parsed.
	 */
	private List<LinkArea> list1;
	private List<LinkArea> list2;
	private List<LinkArea> list3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adddizhi_act);
		setTitle("添加收货地址");
		setLeftImage(R.drawable.jiantouzuo);

		xnGlobal = XNGlobal.getXNGlobal();
		// Result intent that carries the address back through setResult once saving starts.
		it = new Intent();

		saveadd = (TextView) findViewById(R.id.saveadd);
		mingzi = (EditText) findViewById(R.id.mingzi);
		haoma = (EditText) findViewById(R.id.haoma);
		xiangxidizhi = (EditText) findViewById(R.id.xiangxidizhi);
		sp1 = (Spinner) findViewById(R.id.sp1);
		sp2 = (Spinner) findViewById(R.id.sp2);
		sp3 = (Spinner) findViewById(R.id.sp3);
		list1 = new ArrayList<LinkArea>();
		list2 = new ArrayList<LinkArea>();
		list3 = new ArrayList<LinkArea>();

		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Cleared before the lower levels reload, so a save in between cannot send a
				// third-level id left over from the previous choice.
				region_id = 0;
				RequestParams requestParams = new RequestParams();
				// arg2 is the spinner position, which indexes list1 because data1 was built from
				// list1 in order.
				requestParams.addBodyParameter("linkage_id",
						String.valueOf(list1.get(arg2).getLinkage_id()));

				HttpUtils httpUtils = new HttpUtils();
				// callBack_getRegionId2 fills sp2; giving a spinner an adapter makes it report its
				// first item as selected, which carries the cascade on to the third level.
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://api.example/sapp/customapi.php?m=getRegionId",
						requestParams, callBack_getRegionId2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same reset as the first level; region_id waits for callBack_getRegionId3 or a
				// sp3 selection.
				region_id = 0;
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("linkage_id",
						String.valueOf(list2.get(arg2).getLinkage_id()));

				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://api.example/sapp/customapi.php?m=getRegionId",
						requestParams, callBack_getRegionId3);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		sp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The lowest level supplies the final region_id that is sent with the address.
				region_id = list3.get(arg2).getLinkage_id();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Starts the cascade from the city id held in XNGlobal; the first-level spinner stays
		// empty until callBack_getRegionId1 answers.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("linkage_id",
				String.valueOf(xnGlobal.getCity_id()));

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/sapp/customapi.php?m=getRegionId", requestParams,
				callBack_getRegionId1);

		saveadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, so only one toast shows:
				// name, then phone, then street address, then area. Only emptiness is tested, so
				// text made only of spaces passes.
				if (TextUtils.isEmpty(mingzi.getText().toString())) {
					Toast.makeText(AddDiZhiAct.this, "请输入姓名", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(haoma.getText().toString())) {
					Toast.makeText(AddDiZhiAct.this, "请输入号码", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(xiangxidizhi.getText().toString())) {
					Toast.makeText(AddDiZhiAct.this, "请输入详细地址",
							Toast.LENGTH_SHORT).show();
				} else if (region_id == 0) {
					Toast.makeText(AddDiZhiAct.this, "请选择所在区域",
							Toast.LENGTH_SHORT).show();
				} else {
					// 调用添加地址接口
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("uid",
							String.valueOf(XNGlobal.uid));
					requestParams.addBodyParameter("recv_contact", mingzi
							.getText().toString());
					requestParams.addBodyParameter("recv_cell", haoma.getText()
							.toString());
					requestParams.addBodyParameter("recv_address",
							xiangxidizhi.getText().toString());
					requestParams.addBodyParameter("region_id",
							String.valueOf(region_id));

					HttpUtils httpUtils = new HttpUtils();
					// The post is asynchronous and the activity does not wait for
					// callBack_addAddress, so the result below is set whatever the server later
					// answers.
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://api.example/sapp/customapi.php?m=addAddress",
							requestParams, callBack_addAddress);

					// The caller receives result code 9999 with a newly constructed DiZhi under
					// the key "dizhi"; none of the entered fields are copied into it here.
					DiZhi dizhi = new DiZhi();

					it.putExtra("dizhi", dizhi);
					setResult(9999, it);
					finish();
				}
			}
		});
	}

	@Override
	public void leftClick() {
		super.leftClick();

		finish();
	}

	/**
	 * 回调方法
	 */
	private RequestCallBack<String> callBack_addAddress = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(AddDiZhiAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			// Code 0 counts as success and any other code as failure; a body that is not JSON or
			// has no code field lands in the catch with the loading-failure message.
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					Toast.makeText(AddDiZhiAct.this, "添加成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(AddDiZhiAct.this, "添加失败", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				Toast.makeText(AddDiZhiAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
	/**
	 * 回调方法
	 */
	private RequestCallBack<String> callBack_getRegionId1 = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(AddDiZhiAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			// Cleared before parsing, so entries from an earlier response never mix with this one.
			list1.clear();
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				int code = jsonObject.getInt("code");
				// Each entry of data must carry linkage_id, parent_id and linkage_name; one
				// missing field throws JSONException and aborts the whole refill. A non-zero code
				// is ignored without a message.
				if (code == 0) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						int linkage_id = jsonObject1.getInt("linkage_id");
						int parent_id = jsonObject1.getInt("parent_id");
						String linkage_name = jsonObject1
								.getString("linkage_name");

						LinkArea la = new LinkArea(linkage_id, parent_id,
								linkage_name);
						list1.add(la);
					}
					data1 = new String[list1.size()];
					for (int i = 0; i < list1.size(); i++) {
						data1[i] = list1.get(i).getLinkage_name();
					}
					// R.layout.trytry renders the closed spinner, and the platform dropdown layout
					// renders the open list.
					ArrayAdapter<String> ap = new ArrayAdapter<String>(
							AddDiZhiAct.this, R.layout.trytry, data1);
					ap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp1.setAdapter(ap);
				}
			} catch (JSONException e) {
				Toast.makeText(AddDiZhiAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
	/**
	 * 回调方法
	 */
	private RequestCallBack<String> callBack_getRegionId2 = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(AddDiZhiAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			// Same parsing as the first level, for the children of the area chosen in sp1;
			// replacing sp2's adapter restarts the third level.
			list2.clear();
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						int linkage_id = jsonObject1.getInt("linkage_id");
						int parent_id = jsonObject1.getInt("parent_id");
						String linkage_name = jsonObject1
								.getString("linkage_name");

						LinkArea la = new LinkArea(linkage_id, parent_id,
								linkage_name);
						list2.add(la);
					}
					data2 = new String[list2.size()];
					for (int i = 0; i < list2.size(); i++) {
						data2[i] = list2.get(i).getLinkage_name();
					}
					ArrayAdapter<String> ap = new ArrayAdapter<String>(
							AddDiZhiAct.this, R.layout.trytry, data2);
					ap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp2.setAdapter(ap);
				}
			} catch (JSONException e) {
				Toast.makeText(AddDiZhiAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
	/**
	 * 回调方法
	 */
	private RequestCallBack<String> callBack_getRegionId3 = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(AddDiZhiAct.this, "网络故障", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			// Third-level parsing; unlike the upper levels, this callback also sets region_id once
			// the list is built.
			list3.clear();
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						int linkage_id = jsonObject1.getInt("linkage_id");
						int parent_id = jsonObject1.getInt("parent_id");
						String linkage_name = jsonObject1
								.getString("linkage_name");

						LinkArea la = new LinkArea(linkage_id, parent_id,
								linkage_name);
						list3.add(la);
					}
					data3 = new String[list3.size()];
					for (int i = 0; i < list3.size(); i++) {
						data3[i] = list3.get(i).getLinkage_name();
					}
					ArrayAdapter<String> ap = new ArrayAdapter<String>(
							AddDiZhiAct.this, R.layout.trytry, data3);
					ap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp3.setAdapter(ap);

					// 默认选中第一个区域
					if (!list3.isEmpty()) {
						region_id = list3.get(0).getLinkage_id();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(AddDiZhiAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
}
