/*
 * Lets the user choose an avatar from the gallery or take one with the camera, shows it in the
 * round image view and hands it back to the calling screen. Both sources return through
 * onActivityResult, told apart by request code. The gallery path is resolved through a MediaStore
 * query, and the camera photo is read from a fixed file on external storage. Either way the image
 * is decoded at reduced size into the bitmap field. leftClick and onBackPressed then put that
 * bitmap into the result intent with result code 998 before finishing.
 */
package com.selladex.kehu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.selladex.kehu.R;
import com.selladex.kehu.adapter.BuyDataWanAdapter;
import com.selladex.kehu.entity.BuyWaterData;
import com.selladex.kehu.view.RoundImageView;
import com.selladex.kehu.view.UpPullListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

// 设置头像页面
public class TouXAct extends BaseTActivity {

	private BuyDataWanAdapter buyAdapter;
	private UpPullListView lv_dingdan;
	private List<BuyWaterData> lists;
	private RelativeLayout layout_paizhao, layout_xiangce;
	private RoundImageView img_touxiang;
	private Intent it;
	private File imageFile;
	/**
	 * Request code for the gallery pick; the camera request uses the literal 10.
	 */
	private static final int RESULT = 1;
	/**
	 * SD_CARD_TEMP_DIR holds the full path of the camera output file, not a directory.
	 */
	private String  imagePath,SD_CARD_TEMP_DIR;
	/**
	 * Latest decoded avatar; null until an image is chosen, and cleared once it has been put into
	 * the result.
	 */
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toux_act);
		setTitle("设置头像");
		setLeftImage(R.drawable.jiantouzuo);
		it = new Intent();
		bitmap = null;
		img_touxiang = (RoundImageView) findViewById(R.id.img_touxiang);
		layout_paizhao = (RelativeLayout) findViewById(R.id.layout_paizhao);
		layout_paizhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhotosAndGetBitmap();
			}
		});
		layout_xiangce = (RelativeLayout) findViewById(R.id.layout_xiangce);
		layout_xiangce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
								Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, RESULT);
			}
		});
	}
	
	@Override
	public void leftClick() {
		super.leftClick();
		// With no image chosen no result is set, so the caller receives the default canceled
		// result.
		if (bitmap != null) {
			it.putExtra("bitmap", bitmap);
			setResult(998, it);
			bitmap = null;
		}
		System.gc();
		finish();
	}

	@Override
	public void onBackPressed() {
		// 先设置返回结果再结束页面
		if (bitmap != null) {
			it.putExtra("bitmap", bitmap);
			setResult(998, it);
			bitmap = null;
		}
		System.gc();
		finish();
	}

	// 相机拍摄
		public void takePhotosAndGetBitmap() {
			// The camera writes its full-size photo to this file through EXTRA_OUTPUT; the camera
			// branch of onActivityResult rebuilds the same path to read it.
			SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator + "tmpPhoto.jpg";
			Intent takePictureFromCameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(SD_CARD_TEMP_DIR)));
			startActivityForResult(takePictureFromCameraIntent, 10);
		}
		
	@Override
	@SuppressLint("NewApi")
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// 相册返回路径 设定图片到头像
			if (requestCode == RESULT && resultCode == Activity.RESULT_OK
						&& null != data) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					String picturePath = null;
					// An empty cursor, a missing DATA column or a null path leaves picturePath
					// empty, and then nothing is decoded or shown.
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
					}
					if (cursor != null) {
						cursor.close();
					}
					if (!TextUtils.isEmpty(picturePath)) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// The first pass fills only outWidth and outHeight, without allocating
						// pixels.
						opts.inJustDecodeBounds = true;
						bitmap = BitmapFactory.decodeFile(picturePath, opts);
						int ratio = (int) ((float) opts.outWidth / 300f);

						// The second pass decodes at a fixed sample size, which the decoder rounds
						// down to a power of two, 16. A 4000 x 3000 photo therefore becomes about
						// 250 x 187.
						opts.inSampleSize = 18;
						opts.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(picturePath, opts);
						// When the manufacturer string contains samsung, the image is rotated 90
						// degrees about its centre into a new bitmap that replaces the field.
						if (Build.MANUFACTURER.contains("samsung")) {
							Matrix matrix = new Matrix();
							matrix.reset();
							matrix.setRotate(90, bitmap.getWidth() / 2.0F,
									bitmap.getHeight() / 2.0F);
							Bitmap bMapRotate = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(), bitmap.getHeight(), matrix,
									true);
							bitmap = bMapRotate;
						}
						img_touxiang.setBackground(null);
						img_touxiang.setImageBitmap(bitmap);
						img_touxiang.setMaxHeight(350);
					}
				}else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {// 相机图片 设定到头像
					SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory()
							+ File.separator + "tmpPhoto.jpg";
					File file = new File(SD_CARD_TEMP_DIR);
					try {
						// Adds the camera file to the media store so it appears in the gallery;
						// the returned Uri string is parsed but not kept.
						Uri.parse(MediaStore.Images.Media.insertImage(
								getContentResolver(), file.getAbsolutePath(), null,
								null));
						System.out.println(file.exists());
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
								opts);
						// 压缩图片
						opts.inSampleSize = 18;
						opts.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
								opts);

						// Same rotation step as the gallery branch, applied to the camera photo.
						if (Build.MANUFACTURER.contains("samsung")) {
							Matrix matrix = new Matrix();
							matrix.reset();
							matrix.setRotate(90, bitmap.getWidth() / 2.0F,
									bitmap.getHeight() / 2.0F);
							Bitmap bMapRotate = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(), bitmap.getHeight(), matrix,
									true);
							bitmap = bMapRotate;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					img_touxiang.setBackground(null);
					img_touxiang.setImageBitmap(bitmap);
				}
		}

	    /*
		 * 读取输入流的全部内容
		 */
		public static byte[] readStream(InputStream inStream) throws Exception {
			// Copies the stream in 1024-byte chunks until read returns -1, then closes both
			// streams; an empty stream yields a zero-length array.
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
	
}
