/*
 * Checks the home screen and the screens it opens, logged in as the seed account: city name, brand
 * grid and banner, the entries to ShuiAct, ShuiPiaoAct, SheBeiAct, MessageAct and the dialer, city
 * switching through XuanzeChengshiAct, banner and notice detail pages, and the tab bar. Rows and
 * cells are built through the adapters' getView rather than by laying lists out. A chosen city
 * reaches home only through receiveResult, which passes on the chooser's result. Lists filled from
 * server answers are read only after waitFor sees their adapter set.
 */
package com.selladex.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selladex.kehu.ui.GouWuCheAct;
import com.selladex.kehu.ui.MessageAct;
import com.selladex.kehu.ui.SheBeiAct;
import com.selladex.kehu.ui.ShuiAct;
import com.selladex.kehu.ui.ShuiPiaoAct;
import com.selladex.kehu.ui.TuUrlDetailAct;
import com.selladex.kehu.ui.ViewPagerActivity;
import com.selladex.kehu.ui.XiaoXiDetailAct;
import com.selladex.kehu.ui.XuanzeChengshiAct;
import com.selladex.kehu.ui.ZongheInfoAct;
import com.selladex.kehu.utils.XNGlobal;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.ShopServer;

public class HomeTest extends AppTestCase
{
	/**
	 * Every test here starts from the seed account, whose first city is the one shown before any
	 * choice.
	 */
	private static ViewPagerActivity home()
	{
		return login(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
	}

	private static View row(Activity a, int listId, int position)
	{
		ListView list = (ListView) a.findViewById(listId);
		// Passing null as the recycled view makes the adapter inflate a fresh row, so its contents
		// can be read without layout.
		return list.getAdapter().getView(position, null, list);
	}

	/** Picks a city in XuanzeChengshiAct and hands its result back to the home screen. */
	private static void chooseCity(ViewPagerActivity home, String name)
	{
		home.findViewById(R.id.layout_chengshi).performClick();
		XuanzeChengshiAct choose = next(home, XuanzeChengshiAct.class);
		GridView grid = (GridView) choose.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			View cell = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) cell).getText().toString()))
			{
				// Clicks every cell whose text matches; with no match, nothing is clicked and the
				// chooser is not finished.
				grid.performItemClick(cell, i, i);
			}
		}
		assertTrue(choose.isFinishing());
		// Passes the chooser's result code and intent to home together with the intent home
		// started it with, so home handles the choice as its activity result.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
				shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	private static String brands(ViewPagerActivity home)
	{
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			sb.append(((TextView) grid.getAdapter().getView(i, null, grid)).getText()).append(' ');
		}
		// trim drops the space appended after the last cell.
		return sb.toString().trim();
	}

	@Test
	public void homeShowsCityBannerBrandsAndOpensEachEntry()
	{
		ViewPagerActivity home = home();
		assertEquals("深圳", text(home, R.id.tv_geo));
		assertEquals("娃哈哈 景田 益力 怡宝 屈臣氏 更多", brands(home));
		ViewFlipper banner = (ViewFlipper) home.findViewById(R.id.viewPager_main);
		assertEquals(2, banner.getChildCount());
		waitFor(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);

		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// Cell 1 opens ShuiAct filtered by its brand id.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		ShuiAct shui = next(home, ShuiAct.class);
		assertEquals("景田饮用水", text(shui, R.id.tv_btop));
		assertEquals("767477", shui.getIntent().getStringExtra("pinpaiid"));
		// Cell 5, the last one, opens the unfiltered list, with an empty pinpaiid.
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		shui = next(home, ShuiAct.class);
		assertEquals("饮用水", text(shui, R.id.tv_btop));
		assertEquals("", shui.getIntent().getStringExtra("pinpaiid"));

		home.findViewById(R.id.shuipiao).performClick();
		assertEquals("超值水票", text(next(home, ShuiPiaoAct.class), R.id.tv_btop));
		home.findViewById(R.id.shebei).performClick();
		assertEquals("饮水设备", text(next(home, SheBeiAct.class), R.id.tv_btop));
		home.findViewById(R.id.iv_msg).performClick();
		assertEquals("消息中心", text(next(home, MessageAct.class), R.id.tv_btop));
		home.findViewById(R.id.layout_dianhua).performClick();
		// The dialer intent carries the current city's phone, the same value that City.getPhone
		// returned after login.
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-26668888", dial.getDataString());
	}

	@Test
	public void choosingACitySwitchesBrandsBannerAndLists()
	{
		ViewPagerActivity home = home();
		home.findViewById(R.id.layout_chengshi).performClick();
		XuanzeChengshiAct choose = next(home, XuanzeChengshiAct.class);
		assertEquals("深圳", text(choose, R.id.cuCity));
		// The chooser shows the current city and offers both cities from XNGlobal.listcity.
		assertEquals(2, ((GridView) choose.findViewById(R.id.gridview)).getAdapter().getCount());

		chooseCity(home, "广州");
		assertEquals("广州", text(home, R.id.tv_geo));
		assertEquals("娃哈哈 景田 益力 怡宝 屈臣氏 更多", brands(home));
		((ViewFlipper) home.findViewById(R.id.viewPager_main)).getChildAt(1).performClick();
		// The second banner of the new city opens its detail page with that city's title.
		assertEquals("广州送水到家2", next(home, TuUrlDetailAct.class).getIntent().getStringExtra("title"));
		home.findViewById(R.id.shebei).performClick();
		SheBeiAct shebei = next(home, SheBeiAct.class);
		ListView devices = (ListView) shebei.findViewById(R.id.lv_left);
		waitFor(() -> devices.getAdapter() != null);
		// three devices: the last row shows one; a full row drawn into its recycled view shows both
		assertEquals(2, devices.getAdapter().getCount());
		View last = devices.getAdapter().getView(1, null, devices);
		// Passing the last row's view back in as the recycled view for row 0 checks that a full
		// row resets the hidden half to visible.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.layout_item_you).getVisibility());
		assertEquals(View.VISIBLE, devices.getAdapter().getView(0, last, devices).findViewById(R.id.layout_item_you).getVisibility());
		home.findViewById(R.id.shuipiao).performClick();
		ListView tickets = (ListView) next(home, ShuiPiaoAct.class).findViewById(R.id.lv_shuipiao);
		waitFor(() -> tickets.getAdapter() != null);
		assertEquals(2, tickets.getAdapter().getCount());
		// Two rows of tickets, with the second image of row 1 hidden, so the last row holds only
		// one ticket.
		assertEquals(View.INVISIBLE, tickets.getAdapter().getView(1, null, tickets).findViewById(R.id.iv_shangpintu2).getVisibility());
		home.findViewById(R.id.iv_msg).performClick();
		MessageAct messages = next(home, MessageAct.class);
		waitFor(() -> ((ListView) messages.findViewById(R.id.lv_dingdan)).getAdapter() != null);
		// The first notice row now belongs to the chosen city.
		assertEquals("广州水站通知3",
				((TextView) row(messages, R.id.lv_dingdan, 0).findViewById(R.id.tv_info_title)).getText().toString());
		home.findViewById(R.id.layout_dianhua).performClick();
		assertEquals("tel:020-38886666", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void cityIsKeptUnlessOneIsChosenAndAnUnknownOneFallsBackToTheFirst()
	{
		ViewPagerActivity home = home();
		home.findViewById(R.id.layout_chengshi).performClick();
		XuanzeChengshiAct choose = next(home, XuanzeChengshiAct.class);
		choose.findViewById(R.id.iv_btop_left).performClick();
		assertTrue(choose.isFinishing());
		// Leaving with the back icon still delivers a result to home, and the city stays
		// unchanged.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
				shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("深圳", text(home, R.id.tv_geo));

		chooseCity(home, "广州");
		home.findViewById(R.id.wode).performClick();
		ZongheInfoAct wode = next(home, ZongheInfoAct.class);
		wode.findViewById(R.id.dingdan).performClick();
		// Reopening the home screen from the profile tab keeps the chosen city.
		assertEquals("广州", text(next(wode, ViewPagerActivity.class), R.id.tv_geo));

		// An id that matches no city in the list makes the next home screen show the first city
		// and reset the kept id to that city's, 112083.
		XNGlobal.getXNGlobal().setCity_id("1");
		wode.findViewById(R.id.dingdan).performClick();
		assertEquals("深圳", text(next(wode, ViewPagerActivity.class), R.id.tv_geo));
		assertEquals("112083", XNGlobal.getXNGlobal().getCity_id());
	}

	@Test
	public void bannerPageShowsItsTitleAndLoadsItsUrl()
	{
		ViewPagerActivity home = home();
		((ViewFlipper) home.findViewById(R.id.viewPager_main)).getChildAt(0).performClick();
		TuUrlDetailAct page = next(home, TuUrlDetailAct.class);
		assertEquals("深圳送水到家1", text(page, R.id.tv_btop));
		// The page url ends with the city id and the banner's number, 112083_1.
		assertEquals("http://www.water-delivery.example/focus/112083_1.html",
				shadowOf((WebView) page.findViewById(R.id.xiaoxi_wv)).getLastLoadedUrl());
	}

	@Test
	public void messagesListTheCityNoticesAndOpenTheirDetail()
	{
		ViewPagerActivity home = home();
		home.findViewById(R.id.iv_msg).performClick();
		MessageAct messages = next(home, MessageAct.class);
		ListView list = (ListView) messages.findViewById(R.id.lv_dingdan);
		waitFor(() -> list.getAdapter() != null);
		// The first city has three notices, and row 0 shows the one numbered 3.
		assertEquals(3, list.getAdapter().getCount());
		View first = row(messages, R.id.lv_dingdan, 0);
		assertEquals("深圳水站通知3", ((TextView) first.findViewById(R.id.tv_info_title)).getText().toString());
		waitFor(() -> ((ImageView) first.findViewById(R.id.iv_info_img1)).getDrawable() != null);

		first.performClick();
		XiaoXiDetailAct detail = next(messages, XiaoXiDetailAct.class);
		waitFor(() -> text(detail, R.id.info_title).length() > 0);
		assertEquals("深圳水站通知3", text(detail, R.id.info_title));
		assertEquals("深圳水站第3条通知：送水时间为每天8点到20点。", text(detail, R.id.info_desc));
		assertTrue(text(detail, R.id.time), text(detail, R.id.time)
				.matches("成交时间:\\d{4}-\\d{2}-\\d{2}   \\d{2}:\\d{2}:\\d{2}"));
		WebView page = (WebView) detail.findViewById(R.id.xiaoxi_wv);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.matches("http://www\\.water-delivery\\.example/notice/\\d+\\.html"));
		// The notice page loads its url with JavaScript left off.
		assertFalse(page.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void tabBarLightsItsTabAndShowsTheCartCount() throws Exception
	{
		// A new account starts with an empty cart, so the badge reflects only the item added
		// below.
		String phone = newAccount();
		ViewPagerActivity home = login(phone, "123456");
		assertEquals(home.getResources().getColor(R.color.orange), ((TextView) home.findViewById(R.id.tv_dingdan)).getCurrentTextColor());
		String goods = post("goodsList", "city_id=112083&cate_id=117&p=1");
		// The id of the first good in the first city's category 117 comes from the server's own
		// list answer.
		int good = new JSONObject(goods).getJSONArray("data").getJSONObject(0).getInt("info_id");
		// Two pieces of one good go into the cart, so the badge shows 1, not 2.
		post("doCart", "uid=" + XNGlobal.uid + "&goods_info={\"info_id\":" + good + ",\"count\":2}");

		home.findViewById(R.id.bushui).performClick();
		GouWuCheAct cart = next(home, GouWuCheAct.class);
		assertTabs(cart, R.id.tv_bushui, R.drawable.dhgouchey);
		// The cart tab reads its count from a server answer, so the test waits for the badge; the
		// next screens show it straight away.
		waitFor(() -> "1".equals(text(cart, R.id.gcdshu)));
		cart.findViewById(R.id.wode).performClick();
		ZongheInfoAct wode = next(cart, ZongheInfoAct.class);
		assertTabs(wode, R.id.tv_wode, R.drawable.dhwodey);
		assertEquals("1", text(wode, R.id.gcdshu));
		wode.findViewById(R.id.dingdan).performClick();
		ViewPagerActivity back = next(wode, ViewPagerActivity.class);
		assertTabs(back, R.id.tv_dingdan, R.drawable.dhzhuyey);
		assertEquals("1", text(back, R.id.gcdshu));
	}

	private static void assertTabs(Activity a, int lit, int litIcon)
	{
		// texts and icons are parallel arrays: index i names the text and the icon of the same
		// tab.
		int[] texts = { R.id.tv_dingdan, R.id.tv_bushui, R.id.tv_wode };
		int[] icons = { R.id.iv_dingdan, R.id.iv_bushui, R.id.iv_wode };
		for (int i = 0; i < texts.length; i++)
		{
			boolean on = texts[i] == lit;
			assertEquals(a.getResources().getColor(on ? R.color.orange : R.color.gray3),
					((TextView) a.findViewById(texts[i])).getCurrentTextColor());
			// Only the lit tab's icon is checked, because unlit icons are not asserted.
			if (on)
			{
				assertNotNull(a.findViewById(icons[i]).getBackground());
				assertEquals(litIcon, shadowOf(a.findViewById(icons[i]).getBackground()).getCreatedFromResId());
			}
		}
	}
}
