/*
 * Base activity holding shared screen behaviour: a three-tab bottom bar, a loading dialog, a
 * press-back-twice-to-exit rule, a camera capture flow and small bitmap helpers. onCreate installs
 * the act_base_bottom layout. setTabClick must run before any setIv method, because those methods
 * use the views it looks up. The camera flow spans two calls: takePhotosAndGetBitmap stores the
 * target path and starts capture with request code 10, and onActivityResult reads that path back
 * to build myBitmap.
 */
package com.selladex.kehu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selladex.kehu.R;
import com.selladex.kehu.utils.XNGlobal;
import com.selladex.kehu.view.ImgLoadingView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 类描述：基类Activity
 */
public class BaseActivity extends Activity {
	/**
	 * Set in onCreate from the XNGlobal accessor; onKeyDown uses its app field to close all
	 * screens.
	 */
	public XNGlobal xnGlobal;
	private LinearLayout dingdan;
	private LinearLayout bushui;
	private LinearLayout wode;
	private LinearLayout chuzu;
	private LinearLayout jiesuan;

	public Intent it;
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime; // 退出时，记录上次退出的时间

	// 用来显示购物车商品个数
	private TextView gcdshu;

	private ImgLoadingView imgLoading;
	private AnimationDrawable animationDrawable;
	private Dialog loadingDialog;

	private ImageView iv_dingdan;
	private ImageView iv_bushui;
	private ImageView iv_wode;
	private ImageView iv_chuzu;
	private ImageView iv_jiesuan;

	private TextView tv_dingdan;
	private TextView tv_bushui;
	private TextView tv_wode;
	private TextView tv_chuzu;
	private TextView tv_jiesuan;
	private TextView tv_top;

	// 拍照取图时需要
	String SD_CARD_TEMP_DIR;
	/**
	 * Target size in pixels used to pick the sampling factor when decoding the captured photo.
	 */
	int width = 250;
	int height = 250;
	Bitmap myBitmap;
	/**
	 * Raw bytes of the captured image as read back from the media store.
	 */
	private byte[] mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_base_bottom);

		xnGlobal = XNGlobal.getXNGlobal();

		it = new Intent();
	}

	/**
	 * 设置TAB栏的点击事件
	 */
	public void setTabClick() {
		dingdan = (LinearLayout) findViewById(R.id.dingdan);
		bushui = (LinearLayout) findViewById(R.id.bushui);
		wode = (LinearLayout) findViewById(R.id.wode);

		iv_dingdan = (ImageView) findViewById(R.id.iv_dingdan);
		iv_bushui = (ImageView) findViewById(R.id.iv_bushui);
		iv_wode = (ImageView) findViewById(R.id.iv_wode);

		tv_dingdan = (TextView) findViewById(R.id.tv_dingdan);
		tv_bushui = (TextView) findViewById(R.id.tv_bushui);
		tv_wode = (TextView) findViewById(R.id.tv_wode);

		// A fresh Intent replaces the one from onCreate. All three listeners share it, and each
		// click resets its class and flags before starting.
		it = new Intent();

		dingdan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				it.setClass(BaseActivity.this, ViewPagerActivity.class);
				startActivity(it);
			}
		});

		bushui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				it.setClass(BaseActivity.this, GouWuCheAct.class);
				startActivity(it);
			}
		});

		wode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				it.setClass(BaseActivity.this, ZongheInfoAct.class);
				startActivity(it);
			}
		});
	}

	/**
	 * Highlights the first tab with an orange label and the selected icon and greys the other two;
	 * setIvGouChe and setIvZonghe do the same for the second and third tabs.
	 */
	public void setIvZhuYe() {
		iv_dingdan.setBackgroundResource(R.drawable.dhzhuyey);
		iv_bushui.setBackgroundResource(R.drawable.dhgouchen);
		iv_wode.setBackgroundResource(R.drawable.dhwoden);

		tv_dingdan.setTextColor(getResources().getColor(R.color.orange));
		tv_bushui.setTextColor(getResources().getColor(R.color.gray3));
		tv_wode.setTextColor(getResources().getColor(R.color.gray3));
	}

	public void setIvGouChe() {
		iv_dingdan.setBackgroundResource(R.drawable.dhzhuyen);
		iv_bushui.setBackgroundResource(R.drawable.dhgouchey);
		iv_wode.setBackgroundResource(R.drawable.dhwoden);

		tv_dingdan.setTextColor(getResources().getColor(R.color.gray3));
		tv_bushui.setTextColor(getResources().getColor(R.color.orange));
		tv_wode.setTextColor(getResources().getColor(R.color.gray3));
	}

	public void setIvZonghe() {
		iv_dingdan.setBackgroundResource(R.drawable.dhzhuyen);
		iv_bushui.setBackgroundResource(R.drawable.dhgouchen);
		iv_wode.setBackgroundResource(R.drawable.dhwodey);

		tv_dingdan.setTextColor(getResources().getColor(R.color.gray3));
		tv_bushui.setTextColor(getResources().getColor(R.color.gray3));
		tv_wode.setTextColor(getResources().getColor(R.color.orange));
	}

	public void sendRequestToGetDataShow(String url,
			RequestCallBack<String> callback_GetDataShow) {
		HttpUtils httpUtils = new HttpUtils();
		// GET without parameters; the callback runs when the response or the failure arrives.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, callback_GetDataShow);
	}

	public void setGCD(int i) {
		// Looked up on each call, so the current layout must contain gcdshu.
		gcdshu = (TextView) findViewById(R.id.gcdshu);
		gcdshu.setText(String.valueOf(i));
	}

	/**
	 * Loading
	 */
	public void LoadIngDialog() {
		// Dismissing first keeps at most one loading dialog referenced, so repeated calls do not
		// leave an earlier one showing with no handle to close it.
		dialogDismiss();
		loadingDialog = new Dialog(this, R.style.mydialogstyle_duan_oil);
		View view = LayoutInflater.from(this).inflate(R.layout.loading, null);
		imgLoading = (ImgLoadingView) view.findViewById(R.id.imgLoading);
		imgLoading.setBackgroundResource(R.anim.loading);
		loadingDialog.setContentView(view);
		// The background set from R.anim.loading is an animation list, so the cast holds and start
		// runs its frames.
		animationDrawable = (AnimationDrawable) imgLoading.getBackground();
		animationDrawable.start();
		loadingDialog.show();
	}

	public void dialogDismiss() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	// 拍照所需
	public void takePhotosAndGetBitmap() {
		// The photo is written to tmpPhoto.jpg at the external storage root, replacing any earlier
		// capture.
		SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory()
				+ File.separator + "tmpPhoto.jpg";
		Intent takePictureFromCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(SD_CARD_TEMP_DIR)));
		// 启动
		startActivityForResult(takePictureFromCameraIntent, 10);
	}

	/**
	 * 按两次返回键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: a press at 10000 ms shows the hint and stores 10000. A second press at
			// 11500 ms comes 1500 ms later, within 2000, so the activity finishes and finishAll
			// closes the rest. A second press at 12500 ms would show the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				xnGlobal.app.finishAll();
			}
			// Returning true consumes the back key, so the default back action never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the capture started with request code 10 that returns RESULT_OK goes on.
		if (requestCode != 10 || resultCode != RESULT_OK) {
			return;
		}
		ContentResolver resolver = getContentResolver();
		Uri originalUri = null;
		try {
			File f = new File(SD_CARD_TEMP_DIR);

			try {
				// The file is inserted into the media store. The returned URI string is parsed,
				// shown in a centred toast and then read back as bytes.
				originalUri = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), f.getAbsolutePath(), null, null));
				Toast toast = Toast.makeText(getApplicationContext(),
						originalUri.toString(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				mContent = readStream(resolver.openInputStream(Uri
						.parse(originalUri.toString())));

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass decodes only the bounds, which gives the size without allocating
				// pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(mContent, 0, mContent.length,
						options);
				int outWidth = options.outWidth;
				int outHeight = options.outHeight;
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inSampleSize = 1;
				if (outWidth != 0 && outHeight != 0 && width != 0
						&& height != 0) {
					// Averages the width and height ratios: 1000x750 against the 250x250 target
					// gives (4 + 3) / 2 = 3. A photo smaller than the target gives 0, which the
					// decoder treats like 1.
					options.inSampleSize = (outWidth / width + outHeight / height) / 2;
				}
				options.inJustDecodeBounds = false;
				myBitmap = getPicFromBytes(mContent, options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			// Any other failure, including stream reads, is only printed and leaves myBitmap as it
			// was.
			System.out.println(e.getMessage());
		}
	}

	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		// Null bytes give null; null options decode with the defaults.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies in 1024-byte chunks until read returns -1, then closes both streams and returns
		// the collected bytes.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;

	}

	// 未登录
	public void staLogin() {
		// Opens the login screen as a new activity without finishing this one.
		Intent intent = new Intent();
		intent.setClass(BaseActivity.this, LoginAct.class);
		this.startActivity(intent);
	}

	public static Bitmap getLoacalBitmap(String url) {
		// try-with-resources closes the stream. An unreadable path returns null, and decodeStream
		// can also return null for content it cannot decode.
		try (FileInputStream fis = new FileInputStream(url)) {
			return BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
