/*
 * Base activity for screens with a top navigation bar: onCreate fills the shared XNGlobal
 * singleton with the "global" preferences and the application, and prepares an HttpUtils,
 * RequestParams and Intent for subclasses. Subclasses then call setTitle and the left and right
 * image setters. These look up the bar views by id in whatever layout is current at the time of
 * the call, so a subclass that calls setContentView again must keep those ids in its own layout.
 * Bar icon clicks go to leftClick and rightClick, empty hooks that subclasses override. A
 * show/dismiss pair for a loading dialog and builders for choice dialogs that write the chosen
 * array entries into a TextView complete it.
 */
package com.selladex.kehu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.selladex.kehu.R;
import com.selladex.kehu.app.DemoApplication;
import com.selladex.kehu.utils.XNGlobal;
import com.selladex.kehu.view.ImgLoadingView;
import com.selladex.kehu.view.MyDialog;

/**
 * 基础TActivity,有导航条的界面
 * 
 */
public class BaseTActivity extends Activity
{

	// 导航条
	private ImageView iv_btop_left;
	private TextView tv_btop;
	private ImageView iv_btop_right;
	private ListView lv_left;
	private ListView lv_right;

	public Intent it;
	public XNGlobal xnGlobal;
	/**
	 * Holds only the most recent loading dialog: LoadIngDialog replaces it and dialogDismiss
	 * closes it. It is null until the first LoadIngDialog call, which is why dialogDismiss checks
	 * for null.
	 */
	private Dialog loadingDialog; /* 加载进度对话框 */
	private ImgLoadingView imgLoading;
	private AnimationDrawable animationDrawable;
	public RequestParams pParam;
	public HttpUtils httpUtils;

	public MyDialog mdialog;

	public PopupWindow popupWindow;

	public AlertDialog.Builder popAlertDialog;
	public Button bt1;
	public Button bt2;
	private ListView lv_single;

	private long exitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_base_top);
		xnGlobal = XNGlobal.getXNGlobal();
		// Each activity's onCreate reassigns these singleton fields; the preference name and
		// application are the same every time, so every screen sees the same values.
		xnGlobal.allSharePreferences = getSharedPreferences("global", Context.MODE_PRIVATE);
		xnGlobal.app = (DemoApplication) getApplication();

		httpUtils = new HttpUtils();
		pParam = new RequestParams();
		it = new Intent();
	}

	public void setTitle(String string)
	{
		// Looked up on each call rather than cached, so the id must exist in the layout set at
		// call time, not just in act_base_top; otherwise findViewById returns null and setText
		// throws.
		tv_btop = (TextView) findViewById(R.id.tv_btop);
		tv_btop.setText(string);
	}

	public void LoadIngDialog()
	{
		// Dismisses any dialog still showing before the field is overwritten; without this the old
		// dialog would no longer be reachable and would stay on screen.
		dialogDismiss();
		loadingDialog = new Dialog(this, R.style.mydialogstyle_duan_oil);
		View contentView = LayoutInflater.from(this).inflate(R.layout.loading, null);
		imgLoading = (ImgLoadingView) contentView.findViewById(R.id.imgLoading);
		imgLoading.setBackgroundResource(R.anim.loading);
		loadingDialog.setContentView(contentView);
		// The frame animation is the background just set from R.anim.loading, so the cast holds
		// only while that resource is an animation list, and start must come after
		// setBackgroundResource.
		animationDrawable = (AnimationDrawable) imgLoading.getBackground();
		animationDrawable.start();
		loadingDialog.show();
	}

	public void dialogDismiss()
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
	}

	/**
	 * set Left Image
	 * 
	 * @param res
	 *            resource of the left image
	 */
	public void setLeftImage(int res)
	{
		iv_btop_left = (ImageView) findViewById(R.id.iv_btop_left);
		// Made visible here so the icon comes back even after an earlier noLeftImage call.
		iv_btop_left.setVisibility(View.VISIBLE);
		iv_btop_left.setBackgroundResource(res);
		iv_btop_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				leftClick();
			}
		});
	}

	/**
	 * on left Image Click <br>
	 * default action: nothing, subclasses override
	 */
	public void leftClick()
	{
	}

	public void noLeftImage()
	{
		iv_btop_left = (ImageView) findViewById(R.id.iv_btop_left);
		// INVISIBLE rather than GONE keeps the view's space in the layout.
		iv_btop_left.setVisibility(View.INVISIBLE);
	}

	/**
	 * set Right Image
	 */
	public void setRightImage(int res)
	{
		iv_btop_right = (ImageView) findViewById(R.id.iv_btop_right);
		// Unlike setLeftImage, this does not change visibility, so after noRightImage the icon
		// stays hidden even with a new image.
		iv_btop_right.setBackgroundResource(res);
		iv_btop_right.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				rightClick();
			}
		});
	}

	/**
	 * right image click method
	 */
	public void rightClick()
	{
	}

	public void noRightImage()
	{
		iv_btop_right = (ImageView) findViewById(R.id.iv_btop_right);
		iv_btop_right.setVisibility(View.INVISIBLE);
	}

	public void popAlertDialog()
	{
		popAlertDialog = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dilog_set_oil_price, null);
		popAlertDialog.setView(view);
		final EditText etOilPrice = (EditText) view.findViewById(R.id.et_oil_price);
		popAlertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String etstr = etOilPrice.getText().toString();
			}
		});
		popAlertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		popAlertDialog.create();
		// Clears the price field so each call starts empty. show on the builder creates and
		// displays a dialog from the current settings.
		etOilPrice.getText().clear();

		popAlertDialog.show();
	}


	// Dialog形式的多项选择
	public Dialog multiChooseDialog(String title, boolean[] choiceBool, final int arrayId, final TextView textview)
	{
		AlertDialog.Builder builder = null;
		Dialog dialog = null;
		// This is the caller's array itself, so each tap writes into it: its state outlives the
		// dialog and changes even if the user then cancels. Its length must match the string
		// array's, or indexing fails.
		final boolean[] isSelected = choiceBool;

		builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which, boolean isChecked)
			{
				isSelected[which] = isChecked;
			}
		};
		// 设置条目
		builder.setMultiChoiceItems(arrayId, isSelected, mutiListener);
		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				// Joins the checked entries in array order, two spaces apart. With entries {A,B,C}
				// and flags {true,false,true} the text becomes "A  C"; with nothing checked it
				// becomes empty.
				String tmp = "";
				for (int i = 0; i < isSelected.length; i++)
				{
					if (isSelected[i])
					{
						if (tmp.equals(""))
							tmp += getResources().getStringArray(arrayId)[i];
						else
						{
							tmp += "  " + getResources().getStringArray(arrayId)[i];
						}
					}
				}
				textview.setText(tmp);
			}
		};

		builder.setPositiveButton("确定", btnListener);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		dialog = builder.create();
		return dialog;
	}

	// Dialog形式的单项单选
	public Dialog singleChooseDialog(String title, int[] choiceInt, final int arrayId, final TextView textview)
	{
		AlertDialog.Builder builder = null;
		Dialog dialog = null;
		// Only element 0 is used, as the checked index. Because the array is shared with the
		// caller, the last tapped index carries into later dialogs built from it, even after
		// cancel.
		final int[] isSelected = choiceInt;

		builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				isSelected[0] = which;
			}
		};
		builder.setSingleChoiceItems(arrayId, isSelected[0], btnListener);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Uses the last tapped index, or the initial isSelected[0] if OK is pressed
				// without a tap. For example, initial {2} followed by a tap on item 0 sets entry
				// 0. The index must be valid for the string array.
				textview.setText(getResources().getStringArray(arrayId)[isSelected[0]]);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		dialog = builder.create();
		return dialog;
	}
}
