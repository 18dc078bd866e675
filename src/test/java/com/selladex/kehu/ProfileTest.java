/*
 * Exercises the profile screen and the screens it opens: the address list with choosing, adding,
 * editing, deleting and its ten-address limit, the profile rows and cart count, logout, the avatar
 * from album or camera, sharing, about, feedback, and the close animation between screens.
 * Addresses are created on the server for XNGlobal.uid through addAddress and read back through
 * the laid-out list with the row, mark and rows helpers. result and back stand in for the system's
 * return from a started screen: its result is handed over between a pause and a resume of the
 * caller. store and png put a real picture file behind a MediaStore uri so the avatar screen has
 * something to decode.
 */
package com.selladex.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dk.animation.ActivityAnimationTool;
import com.dk.animation.CloseEffect;
import com.selladex.kehu.ui.AddDiZhiAct;
import com.selladex.kehu.ui.DiZhiAct;
import com.selladex.kehu.ui.EditDiZhiAct;
import com.selladex.kehu.ui.FanKuiAct;
import com.selladex.kehu.ui.GouWuCheAct;
import com.selladex.kehu.ui.GuanYuAct;
import com.selladex.kehu.ui.LoginAct;
import com.selladex.kehu.ui.OneKeyShareAct;
import com.selladex.kehu.ui.TouXAct;
import com.selladex.kehu.ui.ViewPagerActivity;
import com.selladex.kehu.ui.ZongheInfoAct;
import com.selladex.kehu.utils.XNGlobal;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTestCase
{
	/** A view of an address row as the laid-out screen shows it. */
	private static View row(Activity a, int position, int id)
	{
		// getChildAt indexes laid-out children, so the list is laid out first and position counts
		// from the first visible row.
		layout(a);
		return ((ListView) a.findViewById(R.id.lv_dizhi)).getChildAt(position).findViewById(id);
	}

	private static String row(Activity a, int position)
	{
		// Joins title, name, phone and street with single spaces, e.g. "地址一 张三 13700000000 张三路1号".
		String shown = "";
		for (int id : new int[] { R.id.title, R.id.item_mingzi, R.id.item_haoma, R.id.item_dizhi })
		{
			shown += " " + text(row(a, position, id), id);
		}
		return shown.trim();
	}

	private static int mark(Activity a, int position)
	{
		// Returns the drawable resource the row's mark background was created from, which tells
		// the chosen row from the others.
		return shadowOf(row(a, position, R.id.tuxiang).getBackground()).getCreatedFromResId();
	}

	private static int rows(Activity a)
	{
		ListView list = (ListView) a.findViewById(R.id.lv_dizhi);
		// Returns -1 before the adapter exists, so an unloaded list is not taken for an empty one
		// (0).
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Hands the finished screen's result to the one that asked for it. */
	private static void result(Activity to, Activity from)
	{
		assertTrue(from.isFinishing());
		ShadowActivity.IntentForResult asked = shadowOf(to).getNextStartedActivityForResult();
		// If the caller started nothing for a result, nothing is delivered.
		if (asked != null)
		{
			shadowOf(to).receiveResult(asked.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		}
	}

	/** Comes back to the screen from the one it started, as the system does. */
	private static void back(ActivityController<? extends Activity> to, Activity from)
	{
		// The result reaches the caller between its pause and resume, so the caller's result
		// handling runs before its resume.
		to.pause();
		result(to.get(), from);
		to.resume();
	}

	private static Object selected(Activity a, int id)
	{
		return ((Spinner) a.findViewById(id)).getSelectedItem();
	}

	private static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	private static JSONArray addresses() throws Exception
	{
		return new JSONObject(post("getAddress", "uid=" + XNGlobal.uid)).getJSONArray("data");
	}

	/** Adds an address in the first region of the current city for the logged-in user. */
	private static int addAddress(String contact) throws Exception
	{
		// Same three-level walk from the city as a string id; the contact goes unencoded into the
		// query and also forms the street, e.g. "张三路1号".
		String region = "112083";
		for (int i = 0; i < 3; i++)
		{
			region = new JSONObject(post("getRegionId", "linkage_id=" + region)).getJSONArray("data").getJSONObject(0)
					.getString("linkage_id");
		}
		return new JSONObject(post("addAddress", "uid=" + XNGlobal.uid + "&recv_contact=" + contact
				+ "&recv_cell=13700000000&recv_address=" + contact + "路1号&region_id=" + region))
				.getJSONObject("data").getInt("recv_address_id");
	}

	@Test
	public void addressesListChooseAndDelete() throws Exception
	{
		ZongheInfoAct profile = profile(newAccount());
		addAddress("张三");
		int second = addAddress("李四");
		profile.findViewById(R.id.layout_dizhi).performClick();
		DiZhiAct dizhi = next(profile, DiZhiAct.class);
		waitFor(() -> rows(dizhi) == 2);
		assertEquals("地址一 张三 13700000000 张三路1号", row(dizhi, 0));
		assertEquals("地址二 李四 13700000000 李四路1号", row(dizhi, 1));

		// Tapping a row stores its id as the global chosen address and switches the marks: dhwodey
		// on the chosen row, dizhixiang on the other.
		row(dizhi, 1, R.id.layout_it).performClick();
		assertEquals("" + second, XNGlobal.getXNGlobal().getRecv_address_id());
		assertEquals(R.drawable.dhwodey, mark(dizhi, 1));
		assertEquals(R.drawable.dizhixiang, mark(dizhi, 0));

		// 取消 keeps the row; deleting another keeps the choice; deleting the chosen one clears it
		row(dizhi, 0, R.id.shanchu).performClick();
		// negid cancels the delete dialog and posid confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.negid).performClick();
		settle();
		assertEquals(2, rows(dizhi));
		row(dizhi, 0, R.id.shanchu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.posid).performClick();
		waitForToast("删除成功");
		// After the first row is deleted the remaining address is renumbered as "地址一", and the
		// choice still holds because a different row was removed.
		assertEquals("地址一 李四 13700000000 李四路1号", row(dizhi, 0));
		assertEquals("" + second, XNGlobal.getXNGlobal().getRecv_address_id());
		row(dizhi, 0, R.id.shanchu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.posid).performClick();
		waitFor(() -> rows(dizhi) == 0);
		assertEquals("", XNGlobal.getXNGlobal().getRecv_address_id());
	}

	@Test
	public void addAddressAsksForEachFieldAndTakesTheChosenRegion() throws Exception
	{
		ZongheInfoAct profile = profile(newAccount());
		profile.findViewById(R.id.layout_dizhi).performClick();
		ActivityController<DiZhiAct> dizhi = open(profile, DiZhiAct.class);
		waitFor(() -> rows(dizhi.get()) == 0);
		dizhi.get().findViewById(R.id.xinzeng).performClick();
		AddDiZhiAct add = next(dizhi.get(), AddDiZhiAct.class);
		// The three region spinners fill asynchronously, each from the one above, starting from
		// the first entry at every level.
		waitFor(() -> "南头一社区".equals(selected(add, R.id.sp3)));
		assertEquals("南山区", selected(add, R.id.sp1));
		((Spinner) add.findViewById(R.id.sp1)).setSelection(1);
		waitFor(() -> "华富一社区".equals(selected(add, R.id.sp3)));
		// The community spinner is refilled from the new district before its second entry is
		// chosen, so the save takes the refilled list's second item.
		settle();
		((Spinner) add.findViewById(R.id.sp3)).setSelection(1);
		settle();
		add.findViewById(R.id.saveadd).performClick();
		// Fields are checked in this order: name, then number, then street; each missing one gives
		// its own toast.
		assertEquals("请输入姓名", toast());
		type(add, R.id.mingzi, "赵六");
		add.findViewById(R.id.saveadd).performClick();
		assertEquals("请输入号码", toast());
		type(add, R.id.haoma, "13612345678");
		add.findViewById(R.id.saveadd).performClick();
		assertEquals("请输入详细地址", toast());
		type(add, R.id.xiangxidizhi, "华富路8号");
		add.findViewById(R.id.saveadd).performClick();
		waitForToast("添加成功");
		back(dizhi, add);
		waitFor(() -> rows(dizhi.get()) == 1);
		assertEquals("地址一 赵六 13612345678 华富路8号", row(dizhi.get(), 0));
		// The saved regions are district index 1 with its first street and that street's second
		// community.
		assertEquals("福田区-华富街道-华富二社区", addresses().getJSONObject(0).getString("regions"));
	}

	@Test
	public void addAddressWaitsForTheRegionAndTellsARefusedSave() throws Exception
	{
		ZongheInfoAct profile = profile(newAccount());
		profile.findViewById(R.id.layout_dizhi).performClick();
		DiZhiAct dizhi = next(profile, DiZhiAct.class);
		dizhi.findViewById(R.id.xinzeng).performClick();
		AddDiZhiAct add = next(dizhi, AddDiZhiAct.class);
		type(add, R.id.mingzi, "赵六");
		type(add, R.id.haoma, "13612345678");
		type(add, R.id.xiangxidizhi, "华富路8号");
		add.findViewById(R.id.saveadd).performClick();
		// Saving before the spinners have filled is refused with a region toast, and the screen
		// stays open.
		assertEquals("请选择所在区域", toast());
		assertFalse(add.isFinishing());
		waitFor(() -> "南头一社区".equals(selected(add, R.id.sp3)));
		int uid = XNGlobal.uid;
		// With uid 0 the save is answered with a failure toast; the real uid is put back
		// afterwards.
		XNGlobal.uid = 0;
		add.findViewById(R.id.saveadd).performClick();
		waitForToast("添加失败");
		XNGlobal.uid = uid;
	}

	@Test
	public void editAddressFromTheList() throws Exception
	{
		ZongheInfoAct profile = profile(newAccount());
		int chosen = addAddress("李四");
		addAddress("张三");
		profile.findViewById(R.id.layout_dizhi).performClick();
		ActivityController<DiZhiAct> dizhi = open(profile, DiZhiAct.class);
		waitFor(() -> rows(dizhi.get()) == 2);
		// The first address is chosen first; the later long press on the second opens it for
		// editing without changing that choice.
		row(dizhi.get(), 0, R.id.layout_it).performClick();
		// the list lays out its marks again before the finger goes down on the second address
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View second = row(dizhi.get(), 1, R.id.layout_it);
		long down = SystemClock.uptimeMillis();
		// A long press is made by hand: down, idle for twice the long-press timeout, then up at
		// the same spot.
		second.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
		second.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		EditDiZhiAct edit = next(dizhi.get(), EditDiZhiAct.class);
		assertEquals(String.valueOf(chosen), XNGlobal.getXNGlobal().getRecv_address_id());
		waitFor(() -> selected(edit, R.id.sp3) != null);
		assertEquals("张三 13700000000 张三路1号",
				text(edit, R.id.mingzi) + " " + text(edit, R.id.haoma) + " " + text(edit, R.id.xiangxidizhi));
		assertEquals("南山区 南头街道 南头一社区",
				selected(edit, R.id.sp1) + " " + selected(edit, R.id.sp2) + " " + selected(edit, R.id.sp3));
		settle();
		((Spinner) edit.findViewById(R.id.sp1)).setSelection(1);
		waitFor(() -> "华富一社区".equals(selected(edit, R.id.sp3)));
		settle();
		// An empty street is rejected before anything is sent.
		type(edit, R.id.xiangxidizhi, "");
		edit.findViewById(R.id.savecun).performClick();
		assertEquals("请输入详细地址", toast());
		type(edit, R.id.xiangxidizhi, "张三路1号");
		type(edit, R.id.mingzi, "王五");
		edit.findViewById(R.id.savecun).performClick();
		waitForToast("修改成功");
		back(dizhi, edit);
		// The edited row keeps its place as the second address and shows the new name.
		waitFor(() -> row(dizhi.get(), 1).equals("地址二 王五 13700000000 张三路1号"));
		assertEquals("福田区-华富街道-华富一社区", addresses().getJSONObject(1).getString("regions"));
	}

	@Test
	public void tenAddressesAreTheMost() throws Exception
	{
		ZongheInfoAct profile = profile(newAccount());
		// the server keeps more than ten, as ones added elsewhere
		for (int i = 0; i < 11; i++)
		{
			// Eleven addresses are added straight on the server, past the screen's limit of ten.
			addAddress("收货人" + i);
		}
		profile.findViewById(R.id.layout_dizhi).performClick();
		DiZhiAct dizhi = next(profile, DiZhiAct.class);
		waitFor(() -> rows(dizhi) == 11);
		// The tenth title is "地址十" and the eleventh "地址11", so numbers past ten are shown in
		// digits.
		assertEquals("地址十", text(dizhi.lv_dizhi.getAdapter().getView(9, null, dizhi.lv_dizhi), R.id.title));
		assertEquals("地址11", text(dizhi.lv_dizhi.getAdapter().getView(10, null, dizhi.lv_dizhi), R.id.title));
		// With ten or more addresses, the add button shows a toast and starts no screen.
		dizhi.findViewById(R.id.xinzeng).performClick();
		assertEquals("地址数不能超过十个", toast());
		assertNull(shadowOf(dizhi).getNextStartedActivity());
	}

	@Test
	public void profileShowsTheUserAndOpensEachRow()
	{
		String phone = newAccount();
		ZongheInfoAct profile = profile(phone);
		assertEquals(phone, text(profile, R.id.yonghuming));

		profile.findViewById(R.id.kefu).performClick();
		Intent dial = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-55501234", dial.getDataString());

		// rows and screens are parallel arrays: each click must start the class named at the same
		// index.
		int[] rows = { R.id.layout_dingdan, R.id.layout_dizhi, R.id.layout_wopiao, R.id.layout_tuitong, R.id.layout_xiugai,
				R.id.layout_share, R.id.guanyu, R.id.iv_btop_right };
		String[] screens = { "DingDanAct", "DiZhiAct", "WodePiaoAct", "TuiTongAct", "CzmimaAct", "OneKeyShareAct",
				"GuanYuAct", "MessageAct" };
		for (int i = 0; i < rows.length; i++)
		{
			profile.findViewById(rows[i]).performClick();
			assertEquals("com.selladex.kehu.ui." + screens[i],
					shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		}
		// after a dial too, the avatar screen starts in this task, or its result would be cancelled at once
		profile.findViewById(R.id.layout_touxiang).performClick();
		// The avatar screen is started for a result without FLAG_ACTIVITY_NEW_TASK even after the
		// dial intent.
		assertEquals(0, shadowOf(profile).getNextStartedActivityForResult().intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void profileShowsTheCartCountAndNotLoggedInAfterLogout() throws Exception
	{
		ViewPagerActivity home = login(newAccount(), "123456");
		JSONArray goods = new JSONObject(post("goodsList", "city_id=112083&cate_id=117")).getJSONArray("data");
		for (int i = 0; i < 2; i++)
		{
			// Two different goods with two of each are put in the cart; the profile's count of "2"
			// counts cart lines, not items.
			post("doCart", "uid=" + XNGlobal.uid + "&goods_info={\"info_id\":" + goods.getJSONObject(i).get("info_id") + ",\"count\":2}");
		}
		home.findViewById(R.id.bushui).performClick();
		GouWuCheAct cart = next(home, GouWuCheAct.class);
		waitFor(() -> ((ListView) cart.findViewById(R.id.lv_gouwuche)).getAdapter() != null);
		cart.findViewById(R.id.wode).performClick();
		ZongheInfoAct profile = next(cart, ZongheInfoAct.class);
		assertEquals("2", text(profile, R.id.gcdshu));

		// Confirming logout opens the login screen, and a profile opened afterwards shows "未登录".
		profile.findViewById(R.id.tv_tuichu).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(profile, LoginAct.class);
		profile.findViewById(R.id.wode).performClick();
		assertEquals("未登录", text(next(profile, ZongheInfoAct.class), R.id.yonghuming));

		// A new account's count starts at "0" on home and on the profile, so the previous
		// account's cart does not carry over.
		ViewPagerActivity other = login(newAccount(), "123456");
		assertEquals("0", text(other, R.id.gcdshu));
		other.findViewById(R.id.wode).performClick();
		assertEquals("0", text(next(other, ZongheInfoAct.class), R.id.gcdshu));
	}

	@Test
	public void avatarFromTheAlbumShowsOnTheProfile() throws Exception
	{
		ZongheInfoAct profile = profile(newAccount());
		profile.findViewById(R.id.layout_touxiang).performClick();
		TouXAct touX = next(profile, TouXAct.class);
		touX.findViewById(R.id.layout_xiangce).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(touX).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

		// A 360×540 album picture is shown as 20×30, one eighteenth of each side.
		shadowOf(touX).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(store("album.png", 360, 540)));
		Bitmap shown = ((BitmapDrawable) ((ImageView) touX.findViewById(R.id.img_touxiang)).getDrawable()).getBitmap();
		assertEquals(20, shown.getWidth());
		assertEquals(30, shown.getHeight());
		// a picture that no provider answers for leaves the avatar
		shadowOf(touX).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://other.gallery/1")));
		assertSame(shown, ((BitmapDrawable) ((ImageView) touX.findViewById(R.id.img_touxiang)).getDrawable()).getBitmap());

		touX.findViewById(R.id.iv_btop_left).performClick();
		// The back arrow finishes with result code 998; the profile then shows the same bitmap
		// object as the avatar screen.
		assertEquals(998, shadowOf(touX).getResultCode());
		result(profile, touX);
		assertSame(shown, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.iv_toux)).getDrawable()).getBitmap());
	}

	@Test
	public void avatarCameraAskedAndNothingReturnedWithoutAPicture()
	{
		ZongheInfoAct profile = profile(newAccount());
		profile.findViewById(R.id.layout_touxiang).performClick();
		TouXAct touX = next(profile, TouXAct.class);
		touX.findViewById(R.id.layout_paizhao).performClick();
		Intent take = shadowOf(touX).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The camera is asked to write to tmpPhoto.jpg in external storage.
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmpPhoto.jpg")),
				take.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// a cancelled camera leaves the avatar as it was
		shadowOf(touX).receiveResult(take, Activity.RESULT_CANCELED, null);
		assertNotNull(((ImageView) touX.findViewById(R.id.img_touxiang)).getBackground());
		// Back without a picture finishes with RESULT_CANCELED.
		touX.onBackPressed();
		assertTrue(touX.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(touX).getResultCode());
	}

	@Test
	public void shareShowsTheCodeAndOpensTheChooser()
	{
		ZongheInfoAct profile = profile(newAccount());
		profile.findViewById(R.id.layout_share).performClick();
		OneKeyShareAct share = next(profile, OneKeyShareAct.class);
		ImageView code = (ImageView) share.findViewById(R.id.img_er_wei_ma);
		// Picasso's dispatcher hands its pictures on in batches 200 ms apart on the paused clock: let that time pass.
		waitFor(() ->
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return code.getDrawable() instanceof BitmapDrawable;
		});
		// The share code picture is decoded at 64 pixels wide.
		assertEquals(64, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());

		share.findViewById(R.id.btn_one_key).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps an intent carrying this subject and a download text.
		assertEquals("#送水客户端#", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("快来下载送水客户端，订水更方便 http://a.app.qq.com/o/simple.jsp?pkgname=com.selladex.kehu#opened",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutLoadsTheAboutPage()
	{
		ZongheInfoAct profile = profile(newAccount());
		profile.findViewById(R.id.guanyu).performClick();
		GuanYuAct about = next(profile, GuanYuAct.class);
		assertEquals("关于我们", text(about, R.id.tv_btop));
		assertEquals("http://www.app-server.example/about/",
				shadowOf((WebView) about.findViewById(R.id.xiaoxi_wv)).getLastLoadedUrl());
	}

	@Test
	public void feedbackSendsAndShowsTheAnswer()
	{
		profile(newAccount());
		FanKuiAct fankui = Robolectric.buildActivity(FanKuiAct.class).setup().get();
		waitFor(() -> "意见反馈".equals(text(fankui, R.id.info_title)));
		assertEquals("你好你好你好你好你好你好你好你好你好你好你好你好", text(fankui, R.id.info_desc));
		// The feedback page's WebView runs with JavaScript off.
		assertFalse(((WebView) fankui.findViewById(R.id.xiaoxi_wv)).getSettings().getJavaScriptEnabled());
		// The time reads "成交时间:" with date and time separated by three spaces.
		assertTrue(text(fankui, R.id.time).matches("成交时间:\\d{4}-\\d{2}-\\d{2}   \\d{2}:\\d{2}:\\d{2}"));
	}

	@Test
	public void closeEffectCoversTheNextScreenForItsDurationEachTime()
	{
		ZongheInfoAct profile = profile(newAccount());
		// Run twice, the second time from the about screen, to show each start gets its own cover.
		ActivityAnimationTool.startActivity(profile, new Intent(profile, GuanYuAct.class));
		GuanYuAct about = next(profile, GuanYuAct.class);
		closes(profile, about);
		ActivityAnimationTool.startActivity(about, new Intent(about, FanKuiAct.class));
		closes(about, next(about, FanKuiAct.class));
	}

	/** The next screen shows the picture of the one before, closing over a second, then without it. */
	private static void closes(Activity before, Activity after)
	{
		ActivityAnimationTool.prepareAnimation(after);
		// The cover's bitmap is as wide as the previous screen's content view.
		assertEquals(before.findViewById(android.R.id.content).getWidth(),
				((BitmapDrawable) cover().getDrawable()).getBitmap().getWidth());
		ActivityAnimationTool.animate(after, 1000);
		settle();
		// The cover is still present just after the animation starts and is gone once its 1000 ms
		// have passed.
		assertNotNull(cover());
		waitFor(() -> cover() == null);
	}

	private static ImageView cover()
	{
		for (View v : WindowManagerGlobal.getInstance().getWindowViews())
		{
			// startsWith also matches nested or anonymous classes of CloseEffect.
			if (v.getClass().getName().startsWith(CloseEffect.class.getName()))
			{
				return (ImageView) v;
			}
		}
		return null;
	}

	/** Adds a picture to Robolectric's picture store (its MediaStore provider) and writes it where the store keeps it. */
	private static Uri store(String name, int width, int height) throws Exception
	{
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The insert returns the new row's uri, and its DATA column gives the file path the store
		// expects.
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null))
		{
			// The moveToFirst result is not checked, so the row is taken to exist right after the
			// insert.
			c.moveToFirst();
			png(new File(c.getString(0)), width, height);
		}
		return uri;
	}

	private static void png(File file, int width, int height) throws Exception
	{
		// Creates the parent folders, then writes a blank RGB image of the given size as PNG.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
	}
}
