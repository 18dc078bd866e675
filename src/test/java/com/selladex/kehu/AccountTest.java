/*
 * Drives the account screens under Robolectric against ShopServer: starting with and without a
 * kept login, the update dialog and apk download, login, registration with its code countdown,
 * WangJiAct's code, CzmimaAct's password change, logging out, and back-key exits. Each test starts
 * the app through startApp, types into fields, clicks, then reads toasts, started activities,
 * shared preferences and XNGlobal. Tests that set the stub.and_version property clear it in
 * finally, so later tests are not offered the newer version. Phones come from freshPhone or
 * newAccount, so each test gets its own number.
 */
package com.selladex.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.selladex.kehu.entity.City;
import com.selladex.kehu.ui.CzmimaAct;
import com.selladex.kehu.ui.LoginAct;
import com.selladex.kehu.ui.RegisterAct;
import com.selladex.kehu.ui.ViewPagerActivity;
import com.selladex.kehu.ui.WangJiAct;
import com.selladex.kehu.ui.ZongheInfoAct;
import com.selladex.kehu.utils.XNGlobal;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ShopServer;

public class AccountTest extends AppTestCase
{
	/**
	 * Added to the microsecond clock in freshPhone, so two calls within the same microsecond still
	 * give different numbers.
	 */
	private static int phones;

	@Test
	public void currentVersionLogsInAgainOnlyWhenLoginWasKept()
	{
		// With no kept login, LoginAct must neither start a screen nor show a dialog; settle gives
		// any late answer time to arrive first.
		LoginAct login = startApp();
		settle();
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// login keeps the seed account, so the next start logs in by itself and opens
		// ViewPagerActivity.
		login(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		login = startApp();
		next(login, ViewPagerActivity.class);
		assertEquals("登录成功", toast());
	}

	@Test
	public void newerVersionLaterClosesTheDialogAndLogsInAgain()
	{
		login(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		// With this property set, the app is offered a newer version and startApp is followed by
		// the notice that updateDialog waits for.
		System.setProperty("stub.and_version", "10001");
		try
		{
			LoginAct login = startApp();
			AlertDialog notice = updateDialog();
			// The negative button closes the notice, and the app then goes on with the kept login.
			notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(notice.isShowing());
			next(login, ViewPagerActivity.class);
		} finally
		{
			System.clearProperty("stub.and_version");
		}
	}

	@Test
	public void updateDownloadsTheApkButOffersNoUnsignedOneForInstall()
	{
		// The apk is written under external storage, so storage is mounted first; deleting any
		// earlier file lets the 4096-byte check prove that this download wrote it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "download/xylbs.apk");
		apk.delete();
		System.setProperty("stub.and_version", "10001");
		try
		{
			LoginAct login = startApp();
			// The positive button replaces the notice with a progress dialog; its bar is looked up
			// before the dialog closes.
			updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
			ProgressBar bar = progress.findViewById(R.id.update_progress);
			waitFor(() -> !progress.isShowing());
			assertEquals(4096, apk.length());
			assertTrue(bar.getProgress() > 90);
			// settle gives any install screen time to start; none may.
			settle();
			assertNull(shadowOf(login).peekNextStartedActivity());
		} finally
		{
			System.clearProperty("stub.and_version");
		}
	}

	@Test
	public void loginKeepsTheAccountFillsCitiesAndOpensHome()
	{
		login(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		assertEquals("登录成功", toast());
		// The login is kept in the "global" preferences as the phone, the password and the same
		// uid that XNGlobal.uid holds.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("global", Context.MODE_PRIVATE);
		assertEquals(ShopServer.SEED_PHONE, prefs.getString("uname", ""));
		assertEquals(ShopServer.SEED_PASSWORD, prefs.getString("password", ""));
		assertEquals(XNGlobal.uid, prefs.getInt("uid", 0));
		// The login answer fills XNGlobal.listcity with two cities; the first city's brand texts,
		// brand ids, phone and two banner urls all come from it.
		assertEquals(2, XNGlobal.listcity.size());
		City city = XNGlobal.listcity.get(0);
		assertEquals("深圳", city.getName());
		assertEquals("112083", city.getId());
		assertEquals("0755-26668888", city.getPhone());
		assertEquals("娃哈哈", city.getBrandTexts()[0]);
		assertEquals("767480", city.getBrandIds()[4]);
		assertEquals("更多", city.getBrandTexts()[5]);
		assertEquals(2, city.getTuUrls().size());

		// A second start refills both fields from the kept login, and the two clear buttons then
		// empty them.
		LoginAct again = startApp();
		EditText phone = again.findViewById(R.id.et_phone_login);
		EditText password = again.findViewById(R.id.et_mima_login);
		assertEquals(ShopServer.SEED_PHONE, phone.getText().toString());
		assertEquals(ShopServer.SEED_PASSWORD, password.getText().toString());
		again.findViewById(R.id.bt_clrphone).performClick();
		again.findViewById(R.id.bt_clrmima).performClick();
		assertEquals("", phone.getText().toString());
		assertEquals("", password.getText().toString());
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordAndUnknownAccount()
	{
		LoginAct login = startApp();
		// loginToast resets the toasts before clicking, so each assertion reads only the toast of
		// its own click.
		assertEquals("请输入手机号", loginToast(login, "", "123456"));
		assertEquals("请输入密码", loginToast(login, ShopServer.SEED_PHONE, ""));
		assertEquals("密码错误", loginToast(login, ShopServer.SEED_PHONE, "654321"));
		assertEquals("账号不存在", loginToast(login, freshPhone(), "123456"));
		// After all four refusals, no screen may start; settle lets a late login answer show up
		// first.
		settle();
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void registerSendsCodeCountsDownAndOpensLoginFilled()
	{
		// click returns the activity, so clicking the register link feeds straight into next,
		// which waits for RegisterAct.
		RegisterAct register = next(click(startApp(), R.id.tv_zhuce), RegisterAct.class);
		String phone = freshPhone();
		((EditText) register.findViewById(R.id.et_phone_reg)).setText(phone);
		Button code = register.findViewById(R.id.bt_yanzheng);
		code.performClick();
		assertEquals("获取验证码(30)", code.getText().toString());
		assertFalse(code.isClickable());
		waitForToast("获取成功");
		// The count falls one step per second from 30; 10.5 s moves it to 20, the half second
		// making sure the tick at 10 s has run. Another 21 s, 31.5 s in all, ends it and makes the
		// button clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
		assertEquals("获取验证码(20)", code.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals("获取验证码", code.getText().toString());
		assertTrue(code.isClickable());

		((EditText) register.findViewById(R.id.et_mima_reg)).setText("abc123");
		((EditText) register.findViewById(R.id.et_yanzheng_reg)).setText(String.valueOf(ShopServer.sentCode(phone)));
		// Submitting with the code that ShopServer.sentCode reports for this phone opens LoginAct
		// with the phone and password filled in, and that login succeeds.
		register.findViewById(R.id.tv_zhuce).performClick();
		LoginAct login = next(register, LoginAct.class);
		assertEquals("注册成功", toast());
		assertEquals(phone, ((EditText) login.findViewById(R.id.et_phone_login)).getText().toString());
		assertEquals("abc123", ((EditText) login.findViewById(R.id.et_mima_login)).getText().toString());
		login.findViewById(R.id.tv_denglu).performClick();
		next(login, ViewPagerActivity.class);
	}

	@Test
	public void registerRefusesEmptyPhoneAndExistingAccountAndGoesBack()
	{
		RegisterAct register = next(click(startApp(), R.id.tv_zhuce), RegisterAct.class);
		// With the phone field empty, the code request is refused with its own toast.
		register.findViewById(R.id.bt_yanzheng).performClick();
		assertEquals("请输入用户名", toast());
		EditText phone = register.findViewById(R.id.et_phone_reg);
		phone.setText(ShopServer.SEED_PHONE);
		register.findViewById(R.id.bt_yanzheng).performClick();
		waitForToast("用户已存在");
		// Runs the looper past any 30 s countdown, so the code button answers again later in this
		// test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
		((EditText) register.findViewById(R.id.et_mima_reg)).setText("abc123");
		assertEquals("请输入验证码", clickForToast(register, R.id.tv_zhuce));
		EditText code = register.findViewById(R.id.et_yanzheng_reg);
		// XNGlobal.yanzheng holds the code the app kept; here it does not match for the seed
		// phone.
		code.setText(String.valueOf(XNGlobal.yanzheng));
		assertEquals("验证码错误", clickForToast(register, R.id.tv_zhuce));
		// the code texted to a new phone is wrong when changed, and wrong for another phone
		String fresh = freshPhone();
		phone.setText(fresh);
		assertEquals("获取成功", clickForToast(register, R.id.bt_yanzheng));
		// Appending a digit makes the kept code wrong for the fresh phone.
		code.setText(XNGlobal.yanzheng + "1");
		assertEquals("验证码错误", clickForToast(register, R.id.tv_zhuce));
		code.setText(String.valueOf(ShopServer.sentCode(fresh)));
		// The right code typed under another phone is refused as well.
		phone.setText(ShopServer.SEED_PHONE);
		assertEquals("验证码错误", clickForToast(register, R.id.tv_zhuce));
		// the new phone's account is made elsewhere meanwhile
		phone.setText(fresh);
		// post registers the fresh phone directly on the server. Submitting afterwards meets the
		// existing-account answer, and no screen opens.
		post("register", "uphone=" + fresh + "&passwd=123456");
		register.findViewById(R.id.tv_zhuce).performClick();
		waitForToast("账号已存在");
		assertNull(shadowOf(register).peekNextStartedActivity());
		register.findViewById(R.id.tv_fanhui).performClick();
		assertTrue(register.isFinishing());
	}

	@Test
	public void forgottenPasswordGivesACodeThatLogsIn()
	{
		String phone = newAccount();
		WangJiAct wangji = next(click(startApp(), R.id.wangji), WangJiAct.class);
		((EditText) wangji.findViewById(R.id.et_phone_reg)).setText(phone);
		Button code = wangji.findViewById(R.id.bt_yanzheng);
		// Zeroing the kept code lets waitFor see when the app stores the code from this request's
		// answer; that code must equal the server's sent code.
		XNGlobal.yanzheng = 0;
		code.performClick();
		assertFalse(code.isClickable());
		waitFor(() -> XNGlobal.yanzheng != 0);
		assertEquals(ShopServer.sentCode(phone), XNGlobal.yanzheng);
		// Submitting finishes WangJiAct, and the sent code then works as the account's password.
		wangji.findViewById(R.id.tv_zhuce).performClick();
		waitForToast("获取成功");
		assertTrue(wangji.isFinishing());
		login(phone, String.valueOf(ShopServer.sentCode(phone)));

		WangJiAct unknown = next(click(startApp(), R.id.wangji), WangJiAct.class);
		((EditText) unknown.findViewById(R.id.et_phone_reg)).setText(freshPhone());
		// For an unknown phone, submitting without requesting a code gives the failure toast, and
		// the screen stays open.
		unknown.findViewById(R.id.tv_zhuce).performClick();
		waitForToast("获取失败");
		assertFalse(unknown.isFinishing());
	}

	@Test
	public void changePasswordChecksBothFieldsAndOnlyTheNewOneLogsIn()
	{
		String phone = newAccount();
		ZongheInfoAct profile = profile(phone, "123456");
		CzmimaAct change = next(click(profile, R.id.layout_xiugai), CzmimaAct.class);
		// changeToast fills both fields and clicks confirm. An empty new password, an empty repeat
		// and a mismatch are refused in that order; a matching pair succeeds and finishes
		// CzmimaAct.
		assertEquals("请输入新密码", changeToast(change, "", ""));
		assertEquals("请再次输入密码", changeToast(change, "654321", ""));
		assertEquals("两次输入的密码不一致", changeToast(change, "654321", "654320"));
		assertEquals("修改成功", changeToast(change, "654321", "654321"));
		assertTrue(change.isFinishing());

		// The old password is refused afterwards. The next start shows the new one as kept and
		// logs in with it.
		assertEquals("密码错误", loginToast(startApp(), phone, "123456"));
		LoginAct again = startApp();
		assertEquals("654321", ((EditText) again.findViewById(R.id.et_mima_login)).getText().toString());
		next(again, ViewPagerActivity.class);
	}

	@Test
	public void logOutAsksThenForgetsTheLogin()
	{
		ZongheInfoAct profile = profile(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		profile.findViewById(R.id.tv_tuichu).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the confirm dialog leaves the login in place and starts nothing.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertNull(shadowOf(profile).peekNextStartedActivity());
		assertTrue(XNGlobal.getXNGlobal().getIsLogin());

		profile.findViewById(R.id.tv_tuichu).performClick();
		// Confirming clears the login, opens LoginAct and finishes the profile; settle then checks
		// that LoginAct does not log in by itself.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("退出登录成功", toast());
		assertFalse(XNGlobal.getXNGlobal().getIsLogin());
		LoginAct login = next(profile, LoginAct.class);
		assertTrue(profile.isFinishing());
		settle();
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void twoBackPressesOnATabScreenFinishEveryScreen()
	{
		LoginAct login = startApp();
		((EditText) login.findViewById(R.id.et_phone_login)).setText(ShopServer.SEED_PHONE);
		((EditText) login.findViewById(R.id.et_mima_login)).setText(ShopServer.SEED_PASSWORD);
		ViewPagerActivity home = next(click(login, R.id.tv_denglu), ViewPagerActivity.class);
		// The first back press only shows a toast; the second finishes the home screen and also
		// the LoginAct below it.
		pressBack(home);
		assertEquals("再按一次退出程序", toast());
		assertFalse(home.isFinishing());
		pressBack(home);
		assertTrue(home.isFinishing());
		assertTrue(login.isFinishing());

		ZongheInfoAct profile = profile(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		// other keys, such as the volume, get their usual handling
		assertFalse(profile.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The profile tab exits the same way after two back presses.
		pressBack(profile);
		pressBack(profile);
		assertTrue(profile.isFinishing());
	}

	/**
	 * Unlike AppTestCase.profile, which always uses "123456", this overload takes the password, so
	 * it also works for the seed account.
	 */
	private static ZongheInfoAct profile(String phone, String password)
	{
		ViewPagerActivity home = login(phone, password);
		return next(click(home, R.id.wode), ZongheInfoAct.class);
	}

	/**
	 * Returning the activity lets a click feed directly into next.
	 */
	private static <T extends Activity> T click(T activity, int id)
	{
		activity.findViewById(id).performClick();
		return activity;
	}

	private static void pressBack(Activity activity)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idling runs what the key handling posted, such as the toast or the finish.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String loginToast(LoginAct login, String phone, String password)
	{
		((EditText) login.findViewById(R.id.et_phone_login)).setText(phone);
		((EditText) login.findViewById(R.id.et_mima_login)).setText(password);
		return clickForToast(login, R.id.tv_denglu);
	}

	private static String changeToast(CzmimaAct change, String password, String again)
	{
		((EditText) change.findViewById(R.id.et_xinmima)).setText(password);
		((EditText) change.findViewById(R.id.et_rexinmima)).setText(again);
		return clickForToast(change, R.id.tv_queren);
	}

	private static String clickForToast(Activity activity, int id)
	{
		// Without this reset, toast could return an older toast instead of the one this click
		// shows.
		org.robolectric.shadows.ShadowToast.reset();
		activity.findViewById(id).performClick();
		return toast();
	}

	private static AlertDialog updateDialog()
	{
		// The notice appears only after the version answer reaches the main looper, so the test
		// waits for it before checking its message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("发现新版本，是否更新？", shadowOf(notice).getMessage().toString());
		return notice;
	}

	private static String freshPhone()
	{
		// The number is 137 followed by 8 digits. For example, a clock of 123456789012 µs plus
		// counter 1 gives 123456789013; modulo 100000000 that is 56789013, so the phone is
		// 13756789013. %08d pads smaller results with zeros.
		return "137" + String.format("%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
	}
}
