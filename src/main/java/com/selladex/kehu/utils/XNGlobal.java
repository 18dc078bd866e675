/*
 * Holds process-wide state for the app: server endpoint strings, static session and paging values,
 * a keyed object store, a Handler that shows toasts and forwards alarm callbacks, and a lazily
 * created singleton that wraps a SharedPreferences file and a Messenger link to a bound service.
 * initSingleton must run first, because it creates the instance and stores the application context
 * that getAppContext, show and getString depend on. initGlobal then records the Activity and
 * creates the reply Messenger that sendService attaches. The hashing, HTTP fetching and stream
 * reading helpers need none of this setup.
 */
package com.selladex.kehu.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.selladex.kehu.app.DemoApplication;
import com.selladex.kehu.entity.City;
import com.selladex.kehu.entity.DiZhi;
import com.selladex.kehu.entity.GoodData;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class XNGlobal
{
	/**
	 * Keys under which the constructor stores the application Context and initGlobal stores the
	 * current Activity in mShareObject.
	 */
	private static final String const_app = "Appliction";
	private static final String const_main = "MainActive";
	public static final int CONST_APP_SENDMESSAGE = 10002;
	public static final int CONST_APP_REGUSER = 10004;
	public static final int CONST_WEB_REG = 10010;
	/**
	 * Endpoint strings are public and non-final, so any class can replace them at runtime.
	 */
	public static String buyAndLoadUrl = "http://www.house-portal.example/data/list?fapp=1";
	public static String citiesUrl = "http://www.house-portal.example/city";
	public static String sellAndRentUrl = "http://www.house-portal.example/data/publicsave?fapp=1";
	public static String needUrl = "http://www.house-portal.example/data/needsave?fapp=1";
	public static String codeUrl = "http://www.house-portal.example/captcha?fapp=1";
	public static String loginUrl = "http://www.house-portal.example/auth/login?fapp=1";
	public static String detailUrl = "http://www.house-portal.example/data/detail?fapp=1";
	public static String mydataUrl = "http://www.house-portal.example/person/mydata?fapp=1";
	public static String collectUrl = "http://www.house-portal.example/person/collectsave?fapp=1";
	public static String myPswUrl = "http://www.house-portal.example/person/password?fapp=1";
	public static String myRegisterUrl = "http://www.house-portal.example/auth/register?fapp=1";
	public static String mapFangUrl = "http://www.house-portal.example//city/around?fapp=1";
	public static String mapFangUrlAll = "http://www.house-portal.example//city/maparea?fapp=1";
	public static String modifyUrl = "http://www.house-portal.example//person/update?fapp=1";
	public static int uid;// 用户id
	public static int yanzheng;
	public static String authcode;
	public static List<GoodData> listGouwuche = new ArrayList<GoodData>();

	public static LatLng lcompany = new LatLng(22.60738, 114.160172);// 公司地址
	public static int buypage = 1;
	public static boolean reGet = false;
	public static List<City> listcity = new ArrayList<City>();
	public static int loadpage = 1;
	public static boolean lreGet = false;
	public static int max_order_id = 0;
	public static int max_order_id_giveup = 0;
	public static double lat = 0;
	public static double lon = 0;
	public static double latLast = 0;
	public static double lonLast = 0;
	/**
	 * Hashtable rejects null keys and values, which is why setShareObject turns a null value into
	 * a removal; its methods are synchronized, so threads can share it.
	 */
	private static Dictionary<String, Object> mShareObject = new Hashtable<String, Object>();
	public static int mVer = 10000;// 运行版本
	/**
	 * Set once by initSingleton and never reset; getSharePreferences, CloseSystem and initGlobal
	 * dereference it and throw NullPointerException if called before initSingleton.
	 */
	private static XNGlobal mSingleton = null;
	public static String picUrl = "http://www.pic-host.example";
	public static final int MSG_SHOW_MESSAGE = 1000;
	public static final int MSG_SHOW_PUSH = 1007;
	public static String phone;
	public static String contact;
	public static String uname, uphone;
	public static String gongsimingcheng;
	public static int company_id;
	public static int left_click_position;
	public static String area_name_left_click;
	public static int order_code;
	public static int order_state;
	public static int shuaxinTime = 10;
	public static boolean isnetConnect;
	public boolean canPop;
	public static int send_goods;// 送货上门
	public static List<String> lists_single_paixu;// 单选－排序
	public static List<String> lists_single_leixing;// 单选－类型
	public static String[] display_pinpai;
	public static int lanType;
	public static LatLng lme;
	public static DiZhi dangqiandizhi;

	public int errCode;

	public DemoApplication app = null;

	public boolean firstGouwuche = true;
	/**
	 * This class never assigns it, unlike mSharePreferences; the persisted-value accessors below
	 * dereference it without a null check, so a caller must set it before using any of them.
	 */
	public SharedPreferences allSharePreferences = null;
	private SharedPreferences.Editor edit = null;
	public int area_id = 0;
	public int business_id = 0;
	public int typeid = -1;
	public String[] mBrandTexts = { "娃哈哈", "景田", "益力", "怡宝", "屈臣氏", "更多" };
	public String[] mBrandIds = { "娃哈哈", "景田", "益力", "怡宝", "屈臣氏", "" };

	/**
	 * commit writes synchronously on the calling thread and its success flag is discarded; the
	 * local edit here shadows the field, while the setters below reuse the field.
	 */
	public void setLogin(boolean islogin)
	{
		SharedPreferences.Editor edit = allSharePreferences.edit();
		edit.putBoolean("applogin", islogin);
		edit.commit();
	}

	public boolean getIsLogin()
	{
		return allSharePreferences.getBoolean("applogin", false);
	}

	public void setLastPhone(String phone)
	{
		edit = allSharePreferences.edit();
		edit.putString("uphone", phone);
		edit.commit();
	}

	public String getLastPhone()
	{
		return allSharePreferences.getString("uphone", "");
	}

	public void setLastPsw(String password)
	{
		edit = allSharePreferences.edit();
		edit.putString("password", password);
		edit.commit();
	}

	public String getLastPsw()
	{
		return allSharePreferences.getString("password", "");
	}

	public void setLastUserId(int uid)
	{
		edit = allSharePreferences.edit();
		edit.putInt("uid", uid);
		edit.commit();
	}

	public int getLastUserId()
	{
		return allSharePreferences.getInt("uid", 0);
	}

	public void setLastuname(String uname)
	{
		edit = allSharePreferences.edit();
		edit.putString("uname", uname);
		edit.commit();
	}

	public String getLastuname()
	{
		return allSharePreferences.getString("uname", "");
	}

	// 最近一次订单地址id

	public void setRecv_address_id(String recv_address_id)
	{
		edit = allSharePreferences.edit();
		edit.putString("recv_address_id", recv_address_id);
		edit.commit();
	}

	public String getRecv_address_id()
	{
		return allSharePreferences.getString("recv_address_id", "");
	}

	// 最大订单id
	public void setMax_Order_id(int max_order_id)
	{
		edit = allSharePreferences.edit();
		edit.putInt("max_order_id", max_order_id);
		edit.commit();
	}

	/**
	 * The default of -1 separates "nothing stored" from a stored 0, whereas the static
	 * max_order_id starts at 0.
	 */
	public int getMax_Order_id()
	{
		return allSharePreferences.getInt("max_order_id", -1);
	}

	// 最近一次订单手机

	public void setSend_Phone(String send_phone)
	{
		edit = allSharePreferences.edit();
		edit.putString("send_phone", send_phone);
		edit.commit();
	}

	public String getSend_Phone()
	{
		return allSharePreferences.getString("send_phone", "");
	}

	// 城市ID
	public void setCity_id(String city_id)
	{
		edit = allSharePreferences.edit();
		edit.putString("city_id", city_id);
		edit.commit();
	}

	public String getCity_id()
	{
		return allSharePreferences.getString("city_id", "");
	}

	// 记录是否登陆
	private boolean isLogined = false;

	/**
	 * Kept only in memory, unlike getIsLogin, so it starts as false for every new instance and
	 * process.
	 */
	public boolean isLogined()
	{
		return isLogined;
	}

	public void setisLogined(boolean isLogined)
	{
		this.isLogined = isLogined;
	}

	private boolean isExistedAlerm = false;

	public boolean isExistedAlerm()
	{
		return isExistedAlerm;
	}

	public void setExistedAlerm(boolean isExistedAlerm)
	{
		this.isExistedAlerm = isExistedAlerm;
	}

	private String mds;

	public String getMds()
	{
		return mds;
	}

	public void setMds(String mds)
	{
		this.mds = mds;
	}

	private String AlermMaicd = "";

	public String getAlermMaicd()
	{
		return AlermMaicd;
	}

	public void setAlermMaicd(String alermMaicd)
	{
		AlermMaicd = alermMaicd;
	}

	/**
	 * Later calls are ignored even with a different Context, so the first Context passed stays in
	 * the shared store as the application context.
	 */
	public static void initSingleton(Context context)
	{
		if (mSingleton == null)
		{
			mSingleton = new XNGlobal(context);
		}
	}

	/**
	 * Needs initSingleton, since it dereferences mSingleton; killProcess ends this process at
	 * once, so no lifecycle callbacks run afterwards.
	 */
	public static void CloseSystem() // 退出程序方法
	{
		mSingleton.mSharePreferences = null;
		// 完全退出 杀死进程
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * Must follow initSingleton. The Activity stored here serves getActivity and getAndroidID, a
	 * later call replaces it, and null removes it; the new Messenger makes service replies arrive
	 * in mHandler.
	 */
	public static void initGlobal(Activity value)
	{
		setShareObject(const_main, value);
		mSingleton.mMessenger = new Messenger(mHandler);
	}

	public static int getVer()
	{
		return mVer;
	}

	public static Handler getHandler()
	{
		return mHandler;
	}

	public static Activity getActivity()
	{
		return (Activity) mShareObject.get(const_main);
	}

	public static Context getAppContext()
	{
		return (Context) mShareObject.get(const_app);
	}

	/**
	 * Posts instead of toasting directly, so it may be called from any thread; the toast appears
	 * on mHandler's thread.
	 */
	public static void show(String aMsg)
	{
		mHandler.sendMessage(Message.obtain(null, MSG_SHOW_MESSAGE, 0, 0, aMsg));
	}

	/**
	 * The string is resolved on the calling thread before posting, which needs the application
	 * context stored by initSingleton.
	 */
	public static void show(int retId)
	{
		mHandler.sendMessage(Message.obtain(null, MSG_SHOW_MESSAGE, 0, 0,
				getString(retId)));
	}

	public static String getString(int resId)
	{
		return getAppContext().getString(resId);
	}

	public static Object getShareObject(String key)
	{
		return mShareObject.get(key);
	}

	/**
	 * getShareObject returns null both for a key never set and after a null was set, because null
	 * deletes the entry.
	 */
	public static void setShareObject(String key, Object value)
	{
		if (value == null)
		{
			mShareObject.remove(key);
		} else
		{
			mShareObject.put(key, value);
		}
	}

	/**
	 * Each char is cast to a byte, keeping only its low 8 bits (for example 'A' contributes 0x41).
	 * The result is 32 lowercase hex digits, or "" if no MD5 provider exists.
	 */
	public static String MD5(String aStr)
	{
		MessageDigest tmpMd5;
		try
		{
			tmpMd5 = MessageDigest.getInstance("MD5");
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}

		char[] tmpCharArray = aStr.toCharArray();
		byte[] tmpByteArray = new byte[tmpCharArray.length];
		for (int i = 0; i < tmpCharArray.length; i++)
		{
			tmpByteArray[i] = (byte) tmpCharArray[i];
		}
		byte[] tmpMd5Bytes = tmpMd5.digest(tmpByteArray);
		StringBuffer tmpHexValue = new StringBuffer();
		for (int i = 0; i < tmpMd5Bytes.length; i++)
		{
			// Masking maps the signed byte to 0..255; values below 16 get a leading zero so every
			// byte gives two digits, e.g. byte 10 yields "0a", not "a".
			int val = tmpMd5Bytes[i] & 0xff;
			if (val < 16)
			{
				tmpHexValue.append("0");
			}
			tmpHexValue.append(Integer.toHexString(val));
		}
		return tmpHexValue.toString();
	}

	public static Handler getShareHandler()
	{
		return (Handler) getShareObject("sharehandler");
	}

	public static void setShareHandler(Handler value)
	{
		setShareObject("sharehandler", value);
	}

	public static SharedPreferences getSharePreferences()
	{
		return mSingleton.mSharePreferences;
	}

	public static String getAddrUrl()
	{
		return (String) getShareObject("addrUrl");
	}

	public static void setAddrUrl(String value)
	{
		setShareObject("addrUrl", value);
	}

	public static void setUserType(List<String> value)
	{
		setShareObject("UserType", value);
	}

	public static String getIllegaUrl()
	{
		return (String) getShareObject("illegaUrl");
	}

	public static void setIllegaUrl(String value)
	{
		setShareObject("illegaUrl", value);
	}

	/**
	 * Reads the MediaStore DATA column of the first row the uri returns and closes the cursor
	 * before returning the value.
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri)
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null,
				null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * Private, so instances come only from initSingleton; opens the app-private preference file
	 * and records the Context as the application context.
	 */
	private XNGlobal(Context context)
	{
		mSharePreferences = context.getSharedPreferences("zg118", Context.MODE_PRIVATE);
		setShareObject(const_app, context);
	}

	private SharedPreferences mSharePreferences = null;
	/**
	 * The no-argument constructor binds it to the Looper of the thread that first initializes
	 * XNGlobal, so that thread must have a Looper, such as the main thread.
	 */
	private static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The listener is read when the message is handled, so one set or cleared after
			// sending is the one that runs.
			if (msg.what == CONST_APP_RECVMESSAGE)
			{
				if (receiverAlermMsg != null)
				{
					receiverAlermMsg.onReceiverAlermMsg();
				}
			} else if (msg.what == MSG_SHOW_MESSAGE)
			{
				Toast.makeText(getAppContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}

		}
	};

	public String PushID = "";

	public String routeTime = "";
	/**
	 * mHandler ignores every code except CONST_APP_RECVMESSAGE and MSG_SHOW_MESSAGE; UserSignOut
	 * sends CONST_APP_UNREGUSER to the bound service.
	 */
	private static final int CONST_APP_REGSOCKET = 10000;
	private static final int CONST_APP_UNREGSOCKET = 10001;
	private static final int CONST_APP_RECVMESSAGE = 10003;
	private static final int CONST_APP_UNREGUSER = 10005;

	public static final int MSG_RECEIVER_NOTIFICATION = 111;
	public boolean weixinBack = false;
	private static ReceiverAlermMsg receiverAlermMsg;
	public boolean isExisMain = false;
	public boolean isChanged = false;
	private boolean mBound = false;
	private Messenger mServiceSend = null;
	private Messenger mMessenger = null;
	private List<Handler> mMsgHandlers = new ArrayList<Handler>();

	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// A null binder leaves mBound false, so sendService keeps dropping messages.
			if (service != null)
			{
				mServiceSend = new Messenger(service);
				mBound = true;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Clearing both turns sendService into a no-op until the service connects again.
			mServiceSend = null;
			mBound = false;
		}
	};

	public interface ReceiverAlermMsg
	{
		public void onReceiverAlermMsg();
	}

	/**
	 * Reads 2048-byte chunks, copying each so the reused buffer can be refilled, then joins them
	 * into one array of the summed length and decodes it with the platform default charset. For a
	 * 5000-byte body read as 2048, 2048 and 904 bytes, buffsize ends at 5000 and the copies land
	 * at offsets 0, 2048 and 4096. On IOException nothing is appended, so "" comes back even if
	 * some bytes were read. The stream is left open for the caller to close.
	 */
	public static String InputStreamToString(InputStream aIs)
	{
		List<byte[]> tmpList = new ArrayList<byte[]>();

		byte[] tmpBuffer = new byte[2048];
		int i = 0;
		int buffsize = 0;

		StringBuffer tmpSb = new StringBuffer();
		try
		{
			while ((i = aIs.read(tmpBuffer)) != -1)
			{
				byte[] tmpData = new byte[i];
				System.arraycopy(tmpBuffer, 0, tmpData, 0, i);
				tmpList.add(tmpData);
				buffsize += i;
			}

			i = 0;
			byte[] tmpString = new byte[buffsize];
			for (int x = 0; x < tmpList.size(); x++)
			{
				byte[] tmpData = tmpList.get(x);
				System.arraycopy(tmpData, 0, tmpString, i, tmpData.length);
				i += tmpData.length;
			}
			tmpSb.append(new String(tmpString, 0, buffsize));
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return tmpSb.toString();
	}

	public static String chkServerVer() // 校验版本升级
	{
		String retValue = "";
		try
		{
			JSONTokener jsonParser = null;
			// Any failure to fetch or parse the body ends in the empty catch below.
			String data = getWebData(
					"http://www.update-host.example/app/client/newdownload_xy.txt")
					.trim();
			jsonParser = new JSONTokener(data);

			if (((JSONObject) jsonParser.nextValue()).getString("success")
					.equals("true"))
			{

			}
		} catch (Exception e)
		{

		}

		return retValue;
	}

	/**
	 * Returns the whole response body as text; any failure, such as a malformed URL, no network,
	 * or an HTTP error that makes getInputStream throw, yields "" and is only printed. On
	 * Android's main thread the connection throws NetworkOnMainThreadException, which also ends as
	 * "". The finally block disconnects whether or not reading succeeded.
	 */
	public static String getWebData(String url)
	{
		String retValue = "";
		HttpURLConnection conn = null;
		try
		{
			URL myurl = new URL(url);
			conn = (HttpURLConnection) myurl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			retValue = InputStreamToString(is);
			is.close();
		} catch (Exception e)
		{
			boolean isUnknownHost = (e instanceof UnknownHostException);
			e.printStackTrace();
		} finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}

		return retValue;
	}

	/**
	 * Callers pass this to bindService; its callbacks fill mServiceSend and mBound.
	 */
	public ServiceConnection getConnection()
	{
		return mConnection;
	}

	public void UserSignOut()
	{
		sendService(CONST_APP_UNREGUSER, null);
	}

	/**
	 * Messages are dropped silently while unbound. Each carries type as what and data as obj, with
	 * replyTo set to the Messenger from initGlobal, which stays null until that runs. Send
	 * failures, such as a dead service, are printed and not rethrown.
	 */
	public void sendService(int type, Object data)
	{
		if (mBound && mServiceSend != null)
		{
			try
			{
				Message tmpMsg = Message.obtain(null, type, data);
				tmpMsg.replyTo = mMessenger;
				mServiceSend.send(tmpMsg);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Duplicates are kept, and each unRegisterHandler call removes one occurrence.
	 */
	public void registerHandler(Handler aMsgHandler)
	{
		mMsgHandlers.add(aMsgHandler);
	}

	public void unRegisterHandler(Handler aMsgHandler)
	{
		mMsgHandlers.remove(aMsgHandler);
	}

	/**
	 * An instance method writing a static field: there is one listener per process, a new one
	 * replaces the old, and null disables the callback.
	 */
	public void setReceiverAlermMsg(ReceiverAlermMsg receiverAlermMsg)
	{
		XNGlobal.receiverAlermMsg = receiverAlermMsg;
	}

	/**
	 * Needs the Activity stored by initGlobal; otherwise getActivity returns null and this throws.
	 */
	public static String getAndroidID()
	{
		return Settings.Secure.getString(getActivity().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	private static Context context;

	public static XNGlobal getXNGlobal()
	{
		return mSingleton;
	}

	/**
	 * Keeps the application context rather than the passed one, so the static field never holds an
	 * Activity; it does not create the singleton and returns null before initSingleton.
	 */
	public static XNGlobal getXNGlobal(Context context)
	{
		XNGlobal.context = context.getApplicationContext();
		return mSingleton;
	}

	/**
	 * Replaces any editor-action listener already set on et.
	 */
	public void setEditText(EditText et)
	{
		et.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// soft-keyboard IME actions deliver a null event
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{
					// Returning true consumes a hardware Enter so the field does not act on it;
					// IME actions return false and get default handling.
					return true; // 禁止键盘
				}
				return false;
			}
		});

	}
}
