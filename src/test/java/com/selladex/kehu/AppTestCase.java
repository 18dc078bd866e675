package com.selladex.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selladex.kehu.ui.InitialAct;
import com.selladex.kehu.ui.LoginAct;
import com.selladex.kehu.ui.ViewPagerActivity;
import com.selladex.kehu.ui.ZongheInfoAct;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ShopServer;

/** Runs the app under Robolectric against the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	private static final AtomicInteger accounts = new AtomicInteger();
	private static int toastsSeen;

	@BeforeClass
	public static void startServer()
	{
		ShopServer.start();
	}

	@Before
	public void forgetToasts()
	{
		toastsSeen = 0;
	}

	/** Runs the main looper until the condition holds: worker threads post their answers there. */
	protected static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting");
			}
			try
			{
				Thread.sleep(10);
			} catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the pictures and other answers in flight arrive. */
	protected static void settle()
	{
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(10);
			} catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the screen that the given one started last, as the system would, and returns its controller. */
	protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type)
	{
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Starts the screen that the given one started last, as the system would, and returns it. */
	protected static <T extends Activity> T next(Activity from, Class<T> type)
	{
		return open(from, type).get();
	}

	/** Logs in and opens the profile tab (我的). */
	protected static ZongheInfoAct profile(String phone)
	{
		ViewPagerActivity home = login(phone, "123456");
		home.findViewById(R.id.wode).performClick();
		return next(home, ZongheInfoAct.class);
	}

	protected static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id)
	{
		return text(a.getWindow().getDecorView(), id);
	}

	/** Measures and lays the screen out at 480 x 800. */
	protected static void layout(Activity a)
	{
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Launches the app from its launcher screen and returns LoginAct once the splash has passed. */
	protected static LoginAct startApp()
	{
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null)
		{
		}
		InitialAct initial = Robolectric.buildActivity(InitialAct.class).setup().get();
		// a LoginAct of an earlier start may still log in again meanwhile: skip what it starts
		waitFor(() -> {
			Intent started = shadowOf(app).peekNextStartedActivity();
			if (started != null && !LoginAct.class.getName().equals(started.getComponent().getClassName()))
			{
				shadowOf(app).getNextStartedActivity();
			}
			return started != null && LoginAct.class.getName().equals(started.getComponent().getClassName());
		});
		LoginAct login = next(initial, LoginAct.class);
		answered();
		return login;
	}

	/** Waits until every request that the app has sent is answered and its answer handled. */
	protected static void answered()
	{
		waitFor(() -> !requesting() && !requesting());
	}

	private static boolean requesting()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "xutils-http".equals(t.getName()));
	}

	/** Drags a finger along the list from one height to another, lifts it at rest and lets the list settle. */
	protected static void drag(ListView list, int fromY, int toY)
	{
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 20; i++)
		{
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 20, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected static String toast()
	{
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with that text, shown after the one that the last call found. */
	protected static void waitForToast(String text)
	{
		waitFor(() -> {
			List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
			toastsSeen = Math.min(toastsSeen, shown.size());
			for (int i = toastsSeen; i < shown.size(); i++)
			{
				if (text.equals(ReflectionHelpers.getField(Shadow.extract(shown.get(i)), "text")))
				{
					toastsSeen = i + 1;
					return true;
				}
			}
			return false;
		});
	}

	/** Logs in through LoginAct's fields and returns the home screen it opens. */
	protected static ViewPagerActivity login(String phone, String password)
	{
		LoginAct login = startApp();
		((EditText) login.findViewById(R.id.et_phone_login)).setText(phone);
		((EditText) login.findViewById(R.id.et_mima_login)).setText(password);
		login.findViewById(R.id.tv_denglu).performClick();
		return next(login, ViewPagerActivity.class);
	}

	/** Makes a new account on the server and returns its phone; its password is "123456". */
	protected static String newAccount()
	{
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + accounts.incrementAndGet()) % 100000000);
		String answer = post("register", "uphone=" + phone + "&passwd=123456");
		assertNotNull(answer);
		return phone;
	}

	/** Calls a method of the shop's server directly, as the app's requests do. */
	protected static String post(String method, String form)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(
					"http://www.water-delivery.example/sapp/customapi.php?m=" + method).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream os = conn.getOutputStream())
			{
				os.write(form.getBytes("UTF-8"));
			}
			try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8"))
			{
				return in.useDelimiter("\\A").next();
			}
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
