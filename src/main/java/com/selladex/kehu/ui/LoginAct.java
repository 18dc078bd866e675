/*
 * Runs the login screen. On start it asks the server for the latest Android version, then either
 * offers an update or goes on to an automatic login when a login flag is stored. A login posts the
 * typed name and password. A successful reply fills XNGlobal's static fields and stored values,
 * rebuilds the city list and opens ViewPagerActivity. An accepted update runs downloadApkThread,
 * which writes the package to external storage and reports through mHandler, so the progress bar
 * and the installer run on the main thread. cancelUpdate, progress, mServerURL and mSavePath are
 * shared between these steps.
 */
package com.selladex.kehu.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import com.selladex.kehu.entity.City;
import com.selladex.kehu.entity.TuUrl;
import com.selladex.kehu.utils.XNGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAct extends BaseTActivity {
    private TextView tv_denglu, tv_zhuce, wangji;
    /**
     * A single Intent is reused for every navigation from this screen; each use resets its target
     * with setClass just before startActivity.
     */
    private Intent it;
    private EditText et_phone_login, et_mima_login;
    private DemoApplication app;
    private Button bt_clrphone, bt_clrmima;
    private XNGlobal xnGlobal;
    /**
     * Kept so showNoticeDialog can dismiss an earlier notice before it builds and shows a new one.
     */
    private Dialog noticeDialog;
    private Dialog mDownloadDialog;
    /**
     * Folder of the downloaded package. downloadApkThread sets it and installApk reads it later,
     * so installing depends on a download having run first.
     */
    private String mSavePath;
    private ProgressBar mProgress;
    /**
     * Percentage written by the download thread and read on the main thread when mHandler receives
     * DOWNLOAD.
     */
    private int progress;
    /**
     * Download address of the newer package. It is set from the version reply before the update
     * notice can appear.
     */
    private String mServerURL = "";
    /**
     * Set on the main thread when the user declines or stops the update. The download loop checks
     * it after each chunk and stops writing once it is true.
     */
    private boolean cancelUpdate = false;
    /**
     * Message codes for mHandler. The update notice uses the literal 101 instead of a named
     * constant.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * Scratch array, reused for the pieces of each string split while parsing login replies.
     */
    private String[] split1;
    private Object invoke;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_act);
        app = (DemoApplication) getApplication();
        app.finishAll();
        app.addActivity(this);
        it = new Intent();
        xnGlobal = XNGlobal.getXNGlobal();
        // A fixed default city id is stored before any login reply updates the city data.
        xnGlobal.setCity_id("112083");
        tv_denglu = (TextView) findViewById(R.id.tv_denglu);
        tv_zhuce = (TextView) findViewById(R.id.tv_zhuce);
        wangji = (TextView) findViewById(R.id.wangji);
        bt_clrphone = (Button) findViewById(R.id.bt_clrphone);
        bt_clrmima = (Button) findViewById(R.id.bt_clrmima);
        // The clear buttons use et_phone_login and et_mima_login, which are assigned further down.
        // This works because the fields are read only when a click happens, and that is after
        // onCreate has finished.
        bt_clrphone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                et_phone_login.setText("");
            }
        });
        bt_clrmima.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                et_mima_login.setText("");
            }
        });
        et_phone_login = (EditText) findViewById(R.id.et_phone_login);
        et_mima_login = (EditText) findViewById(R.id.et_mima_login);
        tv_denglu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The phone field is checked before the password, so only the first empty field
                // gets a toast. No request is sent until both fields hold text.
                if (TextUtils.isEmpty(et_phone_login.getText().toString())) {
                    Toast.makeText(LoginAct.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_mima_login.getText().toString())) {
                    Toast.makeText(LoginAct.this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    postToLogin();
                }

            }
        });
        // The register and wangji screens open on the shared Intent, and this screen stays open
        // underneath.
        tv_zhuce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                it.setClass(LoginAct.this, RegisterAct.class);
                startActivity(it);
            }
        });
        wangji.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                it.setClass(LoginAct.this, WangJiAct.class);
                startActivity(it);
            }
        });
        // Starts the version check. An automatic login happens only from its reply or from
        // declining the update, never directly from here.
        chkSerVer();
    }

    @Override
    protected void onResume() {
        // Both stored values must be non-empty before the fields are prefilled. postToLogin reads
        // these fields, so an automatic login sends whatever was restored here.
        if (!TextUtils.isEmpty(xnGlobal.getLastuname()) && !TextUtils.isEmpty(xnGlobal.getLastPsw())) {
            et_phone_login.setText(xnGlobal.getLastuname());
            et_mima_login.setText(xnGlobal.getLastPsw());
            boolean loginbl = xnGlobal.getIsLogin();
        }
        super.onResume();
    }

    private RequestCallBack callBack_login = new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException exception, String msg) {
            Toast.makeText(LoginAct.this, "登录失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            System.out.println(responseInfo.result);

            try {
                JSONObject jsonObject = new JSONObject(responseInfo.result);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    Toast.makeText(LoginAct.this, "登录成功", Toast.LENGTH_SHORT).show();
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    XNGlobal.uid = jsonObject1.getInt("uid");
                    XNGlobal.company_id = XNGlobal.uid;
                    if (jsonObject1.has("uphone")) {
                        XNGlobal.uphone = jsonObject1.getString("uphone");
                    }

                    XNGlobal.uname = jsonObject1.getString("uname");
                    if (!XNGlobal.uname.equals(xnGlobal.getLastuname())) {
                        xnGlobal.setRecv_address_id("");
                        xnGlobal.setMax_Order_id(-1);
                    }
                    xnGlobal.setLastUserId(XNGlobal.uid);
                    xnGlobal.setLastuname(XNGlobal.uname);
                    xnGlobal.setLastPsw(et_mima_login.getText().toString());
                    if (null != XNGlobal.uphone)
                        xnGlobal.setLastPhone(XNGlobal.uphone);
                    xnGlobal.setLogin(true);

                    // cities_id is an object of name:id pairs, split from its text form
                    JSONObject jsonObject2 = jsonObject1.getJSONObject("cities_id");
                    String[] split = jsonObject2.toString().replace("{", "").replace("}", "").split(",");
                    for (int i = 0; i < split.length; i++) {
                        split1 = split[i].split(":");
                        City c = new City(split1[0], split1[1]);
                        XNGlobal.listcity.add(c);
                    }
                    it.setClass(LoginAct.this, ViewPagerActivity.class);
                    startActivity(it);
                } else if (code == 1) {
                    Toast.makeText(LoginAct.this, "密码错误", Toast.LENGTH_SHORT).show();
                } else if (code == 2) {
                    Toast.makeText(LoginAct.this, "账号不存在", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(LoginAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };

    /**
     * Posts the current text of both fields as uname and upass; callBack_login1 handles the reply.
     */
    private void postToLogin() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("uname", et_phone_login.getText().toString());
        requestParams.addBodyParameter("upass", et_mima_login.getText().toString());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.water-delivery.example/sapp/customapi.php?m=login1", requestParams, callBack_login1);

    }

    private RequestCallBack callBack_login1 = new RequestCallBack<String>() {


        @Override
        public void onFailure(HttpException exception, String msg) {
            Toast.makeText(LoginAct.this, "登录失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            System.out.println(responseInfo.result);

            try {
                JSONObject jsonObject = new JSONObject(responseInfo.result);
                // The reply's code picks the outcome: 0 is success, 1 and 2 each show their own
                // toast, and any other code shows nothing.
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    Toast.makeText(LoginAct.this, "登录成功", Toast.LENGTH_SHORT).show();
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    // The same uid is also used as company_id.
                    XNGlobal.uid = jsonObject1.getInt("uid");
                    XNGlobal.company_id = XNGlobal.uid;
                    // When the reply has no uphone, the static XNGlobal.uphone keeps its earlier
                    // value, and that older value is what gets stored as the last phone.
                    if (jsonObject1.has("uphone")) {
                        XNGlobal.uphone = jsonObject1.getString("uphone");
                    }

                    XNGlobal.uname = jsonObject1.getString("uname");
                    // A user different from the last stored one drops the saved address id, resets
                    // the max order id to -1 and empties listGouwuche, so the previous user's
                    // state is not carried over.
                    if (!XNGlobal.uname.equals(xnGlobal.getLastuname())) {
                        xnGlobal.setRecv_address_id("");
                        xnGlobal.setMax_Order_id(-1);
                        XNGlobal.listGouwuche.clear();
                    }
                    xnGlobal.setLastUserId(XNGlobal.uid);
                    xnGlobal.setLastuname(XNGlobal.uname);
                    // The password stored here is the text in the field, not anything taken from
                    // the reply.
                    xnGlobal.setLastPsw(et_mima_login.getText().toString());
                    if (null != XNGlobal.uphone)
                        xnGlobal.setLastPhone(XNGlobal.uphone);
                    xnGlobal.setLogin(true);


                    JSONArray jsonArray = jsonObject1.getJSONArray("cities_id");
                    // Cleared first, so a repeated login rebuilds the list instead of appending
                    // duplicate cities.
                    XNGlobal.listcity.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // New arrays are made for each city, so every City keeps its own. The loop
                        // below fills only slots 0 to 4, so the sixth slot keeps its literal
                        // default text and id.
                        String[] mBrandTexts = { "娃哈哈", "景田", "益力", "怡宝",
                                "屈臣氏", "更多" };
                        String[] mBrandIds = { "娃哈哈", "景田", "益力", "怡宝",
                                "屈臣氏", "" };
                        List<TuUrl> tuurl=new ArrayList<TuUrl>();
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                        String city_name = jsonObject2.getString("city_name");
                        String city_id = jsonObject2.getString("city_id");
                        String phone = jsonObject2.getString("phone");
                        JSONObject jsonObject5 = jsonObject2.getJSONObject("brand_list");
                        // Reads the keys brand_nameid0 to brand_nameid4 and splits each value on
                        // an underscore. For example, "abc_7" gives the text "abc" and the id "7".
                        for (int j = 0; j < 5; j++) {
                            String brand_nameid = jsonObject5.getString("brand_nameid" + j );
                            split1 = brand_nameid.split("_");
                            mBrandTexts[j] = split1[0];
                            mBrandIds[j] = split1[1];
                        }

                        // Each index_focus entry becomes a TuUrl built from img, jump_url and
                        // title, in reply order.
                        JSONArray index_focus = jsonObject2.getJSONArray("index_focus");
                        for (int j = 0; j < index_focus.length(); j++) {
                            JSONObject jsonObject6 = index_focus.getJSONObject(j);
                            String img = jsonObject6.getString("img");
                            String jump_url = jsonObject6.getString("jump_url");
                            String title = jsonObject6.getString("title");
                            TuUrl tr = new TuUrl(img, jump_url, title);
                            tuurl.add(tr);
                        }

                        City c = new City(city_name, city_id,mBrandTexts,mBrandIds,phone,tuurl);
                        XNGlobal.listcity.add(c);
                    }
                    // ViewPagerActivity opens only after all user state and cities are stored;
                    // this screen is not finished.
                    it.setClass(LoginAct.this, ViewPagerActivity.class);
                    startActivity(it);
                } else if (code == 1) {
                    Toast.makeText(LoginAct.this, "密码错误", Toast.LENGTH_SHORT).show();
                } else if (code == 2) {
                    Toast.makeText(LoginAct.this, "账号不存在", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(LoginAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };

    /**
     * Walks the folder tree under path recursively. It prints each file's name and descends into
     * each subfolder.
     */
    public void fileTest(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isFile()) {
                System.out.println(f.getName() + "是文件!");
            } else if (f.isDirectory()) {
                fileTest(f.getPath());
            }
        }
    }

    /**
     * Asks the server for the current Android version. In callBack_download, the reply decides
     * between offering an update and an automatic login.
     */
    public void chkSerVer() {
        RequestParams requestParams = new RequestParams();
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.water-delivery.example/sapp/customapi.php?m=downLoad", requestParams, callBack_download);
    }

    private RequestCallBack callBack_download = new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException exception, String msg) {
            Toast.makeText(LoginAct.this, "登录失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            System.out.println(responseInfo.result);
            try {
                JSONObject jsonObject = new JSONObject(responseInfo.result);
                int code = jsonObject.getInt("code");
                // Only code 0 leads anywhere. Any other code neither offers an update nor logs in.
                if (code == 0) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    int and_version = jsonObject1.getInt("and_version");
                    // The download address comes from the top-level "and" key, not from data.
                    mServerURL = jsonObject.getString("and");
                    // A server version above XNGlobal.getVer() sends message 101, so the update
                    // notice is shown through mHandler. An equal or lower version goes straight to
                    // autoLogin.
                    if (and_version > XNGlobal.getVer()) {
                        mHandler.sendEmptyMessage(101);
                    } else {
                        autoLogin();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(LoginAct.this, getString(R.string.loading_Data_shi_ban), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };

    /**
     * Hands the saved file to the system installer as a file URI with the package-archive type.
     * This happens only when the file exists and passes isSignedAsThisApp.
     */
    private void installApk() {
        File apkfile = new File(mSavePath, "xylbs.apk");
        if (apkfile.exists() && isSignedAsThisApp(apkfile)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            startActivity(i);
        }
    }

    /**
     * Accepts the downloaded archive only when its package name is this app's and its signature
     * array equals the installed app's, element by element and in order. An unreadable archive,
     * missing signatures or an unknown package all give false.
     */
    private boolean isSignedAsThisApp(File apkfile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    private void downloadApk() {
        new downloadApkThread().start();
    }

    /**
     * Accepting the notice opens the download dialog, while declining sets cancelUpdate and calls
     * autoLogin, so startup continues either way. Exceptions while building or showing the dialog
     * are dropped.
     */
    public void showNoticeDialog() {
        try {
            if (noticeDialog != null) {
                noticeDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.soft_update_title);
            builder.setMessage(R.string.main_gengxin);
            builder.setPositiveButton(R.string.main_shi, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showDownloadDialog();
                }
            });
            builder.setNegativeButton(R.string.soft_update_later, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    cancelUpdate = true;
                    autoLogin();
                }
            });
            noticeDialog = builder.create();
            noticeDialog.show();
        } catch (Exception e) {
        }
    }


    /**
     * Builds the progress dialog around softupdate_progress and keeps its bar in mProgress for
     * DOWNLOAD messages, then starts the download at once. The negative button sets cancelUpdate
     * to end the loop and continues with autoLogin.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.soft_updating);
        final LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        builder.setNegativeButton(R.string.main_fou, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelUpdate = true;
                autoLogin();
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        downloadApk();
    }

    /**
     * Created as a field while the activity is constructed on the main thread. Messages from
     * downloadApkThread are therefore handled on that thread, where views and dialogs are updated.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // mProgress is already set here, because showDownloadDialog assigns it before
                    // it starts the thread.
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    installApk();
                    break;
                case 101:
                    showNoticeDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Logs in again with the restored field text, but only when a login flag is stored. Otherwise
     * the user stays on this screen.
     */
    private void autoLogin() {
        if (xnGlobal.getIsLogin()) {
            postToLogin();
        }
    }

    /**
     * Downloads off the main thread into download/xylbs.apk under external storage, and only when
     * that storage is mounted.
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    mSavePath = sdpath + "download";
                    URL url = new URL(mServerURL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    File file = new File(mSavePath);
                    if (!file.exists()) {
                        // mkdir creates only this single folder.
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, "xylbs.apk");
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // Reads 1 KB at a time. Progress is count divided by the reported length,
                    // times 100, so 512000 of 1024000 bytes gives 50. A read of zero or less means
                    // the stream has ended and sends DOWNLOAD_FINISH to start the install.
                    byte buf[] = new byte[1024];
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        progress = (int) (((float) count / length) * 100);
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        if (numread <= 0) {
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This runs after the try for every outcome, so the progress dialog is closed after
            // success, cancel or error.
            mDownloadDialog.dismiss();
        }
    }
}
