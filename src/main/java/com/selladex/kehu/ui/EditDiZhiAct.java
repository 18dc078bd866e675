/*
 * Loads one saved delivery address, fills the name, phone and detail fields, then rebuilds a
 * three-level region picker by chaining getRegionId requests: the province list fills sp1, the
 * matching province's cities fill sp2, and the matching city's counties fill sp3. Each level is
 * matched by name against the parts of the stored "regions" string. The shared canselect flag
 * stays false during this chained restore so the spinner listeners send no requests of their own.
 * Once the county matches, canselect turns true; after that, user picks in sp1 or sp2 reload the
 * levels below, and a pick in sp3 sets region_id. Saving checks the fields and region_id, then
 * posts addAddress with the same recv_address_id.
 */
package com.selladex.kehu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.selladex.kehu.R;
import com.selladex.kehu.entity.LinkArea;
import com.selladex.kehu.utils.XNGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDiZhiAct extends BaseTActivity {
	private Intent it;
	private EditText mingzi;
	private EditText haoma;
	private EditText xiangxidizhi;

	private TextView savecun;

	private Spinner sp1;
	private Spinner sp2;
	private Spinner sp3;
	// 第一个sp的数据
	private List<LinkArea> list1;// sp1联动id的属相列表
	/**
	 * Names shown by sp1, built in the same order as list1, so one spinner position indexes both
	 * the array and the list.
	 */
	private String data1[];

	private List<LinkArea> list2;
	private String data2[];

	private List<LinkArea> list3;
	private String data3[];

	/**
	 * Id of the address being edited, or -1 when the intent carries none; the same value is sent
	 * when loading and when saving.
	 */
	private int recv_address_id;

	/**
	 * Parts of the stored "regions" string split on "-"; the last three parts are matched by name
	 * against province, city and county, e.g. "A-B-C" gives split[length-3]="A",
	 * split[length-2]="B", split[length-1]="C".
	 */
	private String[] split;
	/**
	 * Linkage id of the chosen county to save; 0 means no county is chosen, and that blocks
	 * saving.
	 */
	private int region_id;

	/**
	 * Stays false while the saved address is restored, so the programmatic setSelection calls in
	 * the callbacks trigger no requests; set true by callBack_getRegionId3 once the stored county
	 * is found.
	 */
	private boolean canselect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editdizhi_act);
		setTitle("编辑收货地址");
		setLeftImage(R.drawable.jiantouzuo);

		it = getIntent();
		// Read before the load request below, which needs this id.
		recv_address_id = it.getIntExtra("recv_address_id", -1);

		mingzi = (EditText) findViewById(R.id.mingzi);
		haoma = (EditText) findViewById(R.id.haoma);
		xiangxidizhi = (EditText) findViewById(R.id.xiangxidizhi);

		savecun = (TextView) findViewById(R.id.savecun);

		RequestParams rp = new RequestParams();
		rp.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
		rp.addBodyParameter("recv_address_id", String.valueOf(recv_address_id));
		HttpUtils hu = new HttpUtils();
		hu.send(HttpMethod.POST,
				"http://www.appserver.example/sapp/customapi.php?m=getAddress", rp,
				callBack_huoqu);

		sp1 = (Spinner) findViewById(R.id.sp1);
		sp2 = (Spinner) findViewById(R.id.sp2);
		sp3 = (Spinner) findViewById(R.id.sp3);
		// Created empty here; each getRegionId callback clears its list and refills it from the
		// reply.
		list1 = new ArrayList<LinkArea>();
		list2 = new ArrayList<LinkArea>();
		list3 = new ArrayList<LinkArea>();

		sp1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A new province makes the old county invalid, so region_id is reset to 0 until a
				// county is picked again.
				if (canselect) {
					// 省 根据省id去获取市并放到list2中
					region_id = 0;
					// Asks for the cities of the chosen province; callBack_getRegionId2 refills
					// sp2 and still tries to preselect the city named by split[length-2].
					RequestParams rp = new RequestParams();
					rp.addBodyParameter(
							"linkage_id",
							String.valueOf(list1.get(position).getLinkage_id()));

					HttpUtils hu = new HttpUtils();
					hu.send(HttpMethod.POST,
							"http://www.appserver.example/sapp/customapi.php?m=getRegionId",
							rp, callBack_getRegionId2);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same pattern one level down: a new city clears region_id, and
				// callBack_getRegionId3 reloads sp3.
				if (canselect) {
					// 市 根据市id去获取县并放到list3中
					region_id = 0;
					RequestParams rp = new RequestParams();
					rp.addBodyParameter("linkage_id", String.valueOf(list2.get(
							position).getLinkage_id()));

					HttpUtils hu = new HttpUtils();
					hu.send(HttpMethod.POST,
							"http://www.appserver.example/sapp/customapi.php?m=getRegionId",
							rp, callBack_getRegionId3);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp3.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a county pick sets region_id, taken from list3 at the same position as the
				// spinner.
				if (canselect) {
					// 县 获取区域id放到属向变量中
					region_id = list3.get(position).getLinkage_id();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		savecun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first empty field, showing only that one
				// toast.
				if (TextUtils.isEmpty(mingzi.getText().toString())) {
					Toast.makeText(EditDiZhiAct.this, "请输入姓名",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(haoma.getText().toString())) {
					Toast.makeText(EditDiZhiAct.this, "请输入号码",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(xiangxidizhi.getText().toString())) {
					Toast.makeText(EditDiZhiAct.this, "请输入详细地址",
							Toast.LENGTH_SHORT).show();
				} else if (region_id == 0) {
					// region_id is 0 after a province or city change until a county is selected.
					Toast.makeText(EditDiZhiAct.this, "请选择所在区域",
							Toast.LENGTH_SHORT).show();
				} else {
					// Posts the edited fields together with recv_address_id and the county id to
					// addAddress; the reply goes to callBack_bianji.
					RequestParams rp = new RequestParams();
					rp.addBodyParameter("uid", String.valueOf(XNGlobal.uid));
					rp.addBodyParameter("recv_address_id",
							String.valueOf(recv_address_id));
					rp.addBodyParameter("recv_contact", mingzi.getText()
							.toString());
					rp.addBodyParameter("recv_cell", haoma.getText().toString());
					rp.addBodyParameter("recv_address", xiangxidizhi.getText()
							.toString());
					rp.addBodyParameter("region_id", String.valueOf(region_id));
					HttpUtils hu = new HttpUtils();
					hu.send(HttpMethod.POST,
							"http://www.appserver.example/sapp/customapi.php?m=addAddress",
							rp, callBack_bianji);
				}

			}
		});
	}

	@Override
	public void leftClick() {
		super.leftClick();
		// Closes the screen without saving.
		finish();
	}

	// 返回保存好的json
	private RequestCallBack<String> callBack_bianji = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(EditDiZhiAct.this, "网络故障", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			System.out.println(responseInfo.result);
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				int code = json.getInt("code");

				// Code 0 shows success and closes; code 6 shows an edit failure; any other code
				// shows nothing and keeps the screen open.
				if (code == 0) {
					Toast.makeText(EditDiZhiAct.this, "修改成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (code == 6) {
					Toast.makeText(EditDiZhiAct.this, "地址编辑失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// Reached when the reply is not JSON or has no integer "code".
				Toast.makeText(EditDiZhiAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	// 获取地址成功 返回第一个省列表
	private RequestCallBack<String> callBack_huoqu = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(EditDiZhiAct.this, "网络故障", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			System.out.println(responseInfo.result);
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				int code = json.getInt("code");

				if (code == 0) {
					Toast.makeText(EditDiZhiAct.this, "获取成功",
							Toast.LENGTH_SHORT).show();
					JSONArray jsonArray = json.getJSONArray("data");// data 数组
					// Only the first element of "data" is used.
					JSONObject item = jsonArray.getJSONObject(0);// item 数组
					mingzi.setText(item.getString("recv_contact"));
					haoma.setText(item.getString("recv_cellphone"));
					xiangxidizhi.setText(item.getString("recv_address"));
					// Must be set before callBack_getRegionId1 runs, because the callbacks index
					// into it.
					split = item.getString("regions").split("-");

					// 地址成功准备地址数据 获取省列表
					RequestParams rp = new RequestParams();
					// The top-level list is requested with the id from xnGlobal.getCity_id(); the
					// reply is handled by callBack_getRegionId1.
					rp.addBodyParameter("linkage_id",
							String.valueOf(xnGlobal.getCity_id()));

					HttpUtils hu = new HttpUtils();
					hu.send(HttpMethod.POST,
							"http://www.appserver.example/sapp/customapi.php?m=getRegionId",
							rp, callBack_getRegionId1);
				}
			} catch (JSONException e) {
				Toast.makeText(EditDiZhiAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	// 获取第二个sp的数据 市
	private RequestCallBack<String> callBack_getRegionId2 = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(EditDiZhiAct.this, "网络故障", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			System.out.println(responseInfo.result);
			// Cleared first so that a repeated load replaces the cities instead of appending to
			// them.
			list2.clear();// 清除
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				int code = json.getInt("code");

				if (code == 0) {
					JSONArray array = json.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						int linkage_id = jo.getInt("linkage_id");
						int parent_id = jo.getInt("parent_id");
						String linkage_name = jo.getString("linkage_name");

						LinkArea lk = new LinkArea(linkage_id, parent_id, linkage_name);
						list2.add(lk);
					}

					// 首先获取数据加入data数组并加载spinner
					data2 = new String[list2.size()];
					// Copies the names in list order so that spinner positions line up with list2.
					for (int i = 0; i < list2.size(); i++) {
						data2[i] = list2.get(i).getLinkage_name();
					}
					ArrayAdapter<String> ap2 = new ArrayAdapter<String>(
							EditDiZhiAct.this, R.layout.trytry, data2);
					ap2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp2.setAdapter(ap2);

					// 设置sp2的初始值为函数数据
					for (int i = 0; i < list2.size(); i++) {
						// Compares each city name with the second-to-last part of regions; each
						// match selects that entry and requests its counties.
						if (list2.get(i).getLinkage_name()
								.equals(split[split.length - 2])) {
							// The listener does nothing while canselect is false, so the county
							// request below is sent explicitly.
							sp2.setSelection(i, true);

							// 寻找出sp2的id i 请求第三个spinner
							RequestParams rp = new RequestParams();
							rp.addBodyParameter("linkage_id", String
									.valueOf(list2.get(i).getLinkage_id()));

							HttpUtils hu = new HttpUtils();
							hu.send(HttpMethod.POST,
									"http://www.appserver.example/sapp/customapi.php?m=getRegionId",
									rp, callBack_getRegionId3);
						}
					}
				}
			} catch (JSONException e) {
				Toast.makeText(EditDiZhiAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	// 获取第三个sp的数据 县
	private RequestCallBack<String> callBack_getRegionId3 = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(EditDiZhiAct.this, "网络故障", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			System.out.println(responseInfo.result);
			// Cleared first so that a new city replaces the previous counties.
			list3.clear();// 清除
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				int code = json.getInt("code");

				if (code == 0) {
					JSONArray array = json.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						int linkage_id = jo.getInt("linkage_id");
						int parent_id = jo.getInt("parent_id");
						String linkage_name = jo.getString("linkage_name");

						LinkArea lk = new LinkArea(linkage_id, parent_id, linkage_name);
						list3.add(lk);
					}

					// 首先获取数据加入data数组并加载spinner
					data3 = new String[list3.size()];
					for (int i = 0; i < list3.size(); i++) {
						data3[i] = list3.get(i).getLinkage_name();
					}
					ArrayAdapter<String> ap3 = new ArrayAdapter<String>(
							EditDiZhiAct.this, R.layout.trytry, data3);
					ap3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp3.setAdapter(ap3);

					// 设置sp3的初始值为函数数据
					for (int i = 0; i < list3.size(); i++) {
						// Compares each county name with the last part of regions.
						if (list3.get(i).getLinkage_name()
								.equals(split[split.length - 1])) {
							// Storing the matched county's id lets an unchanged address be saved
							// without touching the spinners.
							sp3.setSelection(i, true);
							// 这样就可以打开监听了
							region_id = list3.get(i).getLinkage_id();
							// From here on, user selections in the spinners send their own
							// requests.
							canselect = true;
						}
					}
				}
			} catch (JSONException e) {
				Toast.makeText(EditDiZhiAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	// 获取第一个sp的数据 省
	private RequestCallBack<String> callBack_getRegionId1 = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(EditDiZhiAct.this, "网络故障", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			System.out.println(responseInfo.result);
			// Cleared first so that a repeated load replaces the provinces.
			list1.clear();// 清除
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				int code = json.getInt("code");

				if (code == 0) {
					JSONArray array = json.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						int linkage_id = jo.getInt("linkage_id");
						int parent_id = jo.getInt("parent_id");
						String linkage_name = jo.getString("linkage_name");

						LinkArea lk = new LinkArea(linkage_id, parent_id, linkage_name);
						list1.add(lk);
					}

					// 首先获取数据加入data数组并加载spinner
					data1 = new String[list1.size()];
					for (int i = 0; i < list1.size(); i++) {
						data1[i] = list1.get(i).getLinkage_name();
					}
					ArrayAdapter<String> ap1 = new ArrayAdapter<String>(
							EditDiZhiAct.this, R.layout.trytry, data1);
					ap1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp1.setAdapter(ap1);

					// 设置sp1的初始值为函数数据
					for (int i = 0; i < list1.size(); i++) {
						// Takes the third-to-last part of regions, so the stored string needs at
						// least three "-"-separated parts.
						if (list1.get(i).getLinkage_name()
								.equals(split[split.length - 3])) {
							sp1.setSelection(i, true);

							// 寻找出sp1的id i 请求第二个spinner
							RequestParams rp = new RequestParams();
							// Sent explicitly for the same reason as in callBack_getRegionId2,
							// while canselect is still false.
							rp.addBodyParameter("linkage_id", String.valueOf(list1
									.get(i).getLinkage_id()));

							HttpUtils hu = new HttpUtils();
							hu.send(HttpMethod.POST,
									"http://www.appserver.example/sapp/customapi.php?m=getRegionId",
									rp, callBack_getRegionId2);

						}
					}
				}
			} catch (JSONException e) {
				Toast.makeText(EditDiZhiAct.this,
						getString(R.string.loading_Data_shi_ban),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
}
