/*
 * Shows a list of notices. onCreate posts one request for page 1 of the current city's notices,
 * and callBack_list turns each returned entry into a XiaoXi, then binds the list to the pull list
 * view through XiaoXiAdapter. Pulling to refresh only closes the refresh indicator after one
 * second and fetches nothing new.
 */
package com.selladex.kehu.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selladex.kehu.R;
import com.selladex.kehu.adapter.XiaoXiAdapter;
import com.selladex.kehu.entity.XiaoXi;
import com.selladex.kehu.view.UpPullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAct extends BaseTActivity {

    private UpPullListView lv_dingdan;
    private XiaoXiAdapter xiaoxiAdapter;
    private List<XiaoXi> lists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_act);
        setTitle("消息中心");
        setLeftImage(R.drawable.jiantouzuo);
        lv_dingdan = (UpPullListView) findViewById(R.id.lv_dingdan);

        // Asks for page 1 of notices for the city id held in xnGlobal, with a fixed cate_id. No
        // further pages are requested from this screen.
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("city_id", xnGlobal.getCity_id());
        requestParams.addBodyParameter("cate_id", "123");
        requestParams.addBodyParameter("p", String.valueOf(1));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://www.water-delivery.example/sapp/customapi.php?m=getNoticList", requestParams, callBack_list);

        // callBack_list appends to this list, so it must exist before the reply is handled.
        lists = new ArrayList<XiaoXi>();

        lv_dingdan.setOnRefreshListener(new UpPullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The timer runs on its own thread, so the refresh-complete call goes back through
                // runOnUiThread. Each pull makes a new Timer that fires once after 1000 ms.
                final TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lv_dingdan.onRefreshComplete();
                            }
                        });
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 1000);


            }
        });
    }


    private RequestCallBack callBack_list = new RequestCallBack<String>() {


        @Override
        public void onFailure(HttpException exception, String msg) {
            // The dialog is dismissed on both failure and success.
            dialogDismiss();
            Toast.makeText(MessageAct.this, "网络故障", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            System.out.println(responseInfo.result);

            dialogDismiss();
            try {
                JSONObject jsonObject = new JSONObject(responseInfo.result);
                int code = jsonObject.getInt("code");
                if (code == 0) {

                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    // Each data entry must have info_id, info_title, info_img and info_jump_url. A
                    // missing key jumps to the handler below before any adapter is set, and
                    // entries read up to that point stay in lists.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        int info_id = jsonObject1.getInt("info_id");
                        String info_title = jsonObject1.getString("info_title");
                        String info_img = jsonObject1.getString("info_img");
                        String info_jump_url = jsonObject1.getString("info_jump_url");
                        XiaoXi xiaoXi = new XiaoXi(info_id,info_title,info_img,info_jump_url);
                        lists.add(xiaoXi);
                    }
                    xiaoxiAdapter = new XiaoXiAdapter(MessageAct.this, lists);

                    lv_dingdan.setAdapter(xiaoxiAdapter);
                }
                // This also runs for a nonzero code, so the view gets an adapter over lists
                // whichever code came back; on the first load that list is empty.
                xiaoxiAdapter = new XiaoXiAdapter(MessageAct.this, lists);

                lv_dingdan.setAdapter(xiaoxiAdapter);



        } catch (
        JSONException e)

        {
            Toast.makeText(MessageAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    };

    /**
     * The base handling runs first, then the screen closes.
     */
    @Override
    public void leftClick() {
        super.leftClick();
        finish();
    }
}
