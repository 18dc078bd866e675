/*
 * Drives the order list, order detail, water-ticket and bucket-return screens through their UI and
 * checks what they show and start. Each test first builds its own server data through post: it
 * creates an account, takes its uid, adds an address, and places orders or buys tickets. It then
 * opens the screen from the profile and waits for the asynchronous loads. The private helpers at
 * the end build that data. orders and ticketOrdering navigate to a screen and wait until its list
 * holds the expected rows; chooseAddress round-trips through the address list. Several tests zero
 * XNGlobal.uid for one request to make the app's call come back without the account, then restore
 * it.
 */
package com.selladex.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selladex.kehu.ui.DiZhiAct;
import com.selladex.kehu.ui.DingDanAct;
import com.selladex.kehu.ui.DingDanDatailAct;
import com.selladex.kehu.ui.ShuiPiaoAct;
import com.selladex.kehu.ui.ShuiPiaoBuyDatailAct;
import com.selladex.kehu.ui.TuiTongAct;
import com.selladex.kehu.ui.WodePiaoAct;
import com.selladex.kehu.ui.ZongheInfoAct;
import com.selladex.kehu.utils.XNGlobal;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class OrdersTest extends AppTestCase
{
	/**
	 * Serves as the city_id for goodsList and as the linkage id that address starts its
	 * three-level region walk from.
	 */
	private static final int CITY = 112083;

	@Test
	public void ordersShowEachOrderAndATapOpensItsDetail() throws Exception
	{
		String phone = newAccount();
		int uid = uid(phone), addr = address(uid, "张三");
		JSONObject a = good(117, 0), b = good(117, 1);
		// Pay type 1 with a×2 and b×1: the row puts the first good in the wan_dongtai group and
		// the last good in the tvbottom fields, so the group holds one child.
		JSONObject o = order(uid, addr, 1, a, 2, b, 1);
		DingDanAct orders = orders(phone, 1).get();
		ListView lv = orders.findViewById(R.id.lv_dingdan);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(o.getString("trade_no"), text(row, R.id.tv_dingdanbianhao));
		// The first ten characters of trade_no are read as epoch seconds and multiplied by 1000
		// for Date, then shown as day and time only.
		assertEquals(new SimpleDateFormat("dd-HH:mm").format(new Date(Long.parseLong(o.getString("trade_no").substring(0, 10)) * 1000)),
				text(row, R.id.tv_dingdanshijian));
		ViewGroup goods = row.findViewById(R.id.wan_dongtai);
		assertEquals(1, goods.getChildCount());
		View first = goods.getChildAt(0);
		assertEquals(a.getString("info_title"), text(first, R.id.tv_dingdanming1));
		// The group row writes "× 2" with a space while the bottom row writes "×1" without one;
		// both exact forms are pinned.
		assertEquals("× 2", text(first, R.id.tv_dingdanshu1));
		assertEquals(String.valueOf(a.getDouble("now_price")), text(first, R.id.tv_danjia));
		// The unit price is String.valueOf of the double, while the line total is price × count
		// rounded to two decimals, e.g. 9.5 × 2 gives "19.00".
		assertEquals(String.format("%.2f", a.getDouble("now_price") * 2), text(first, R.id.tv_dingdane1));
		assertEquals(b.getString("info_title"), text(row, R.id.tvbottom_dingdanming1));
		assertEquals("×1", text(row, R.id.tvbottom_dingdanshu1));
		assertEquals(String.format("%.2f", b.getDouble("now_price")), text(row, R.id.tvbottom_dingdane1));
		TextView state = row.findViewById(R.id.tvbottom_danzhuangtai);
		assertEquals("未付款", state.getText().toString());
		// An unpaid (pay type 1) order is labelled "未付款" in red.
		assertEquals(orders.getResources().getColor(R.color.red), state.getCurrentTextColor());

		lv.performItemClick(row, 0, 0);
		Intent intent = shadowOf(orders).getNextStartedActivity();
		assertEquals(DingDanDatailAct.class.getName(), intent.getComponent().getClassName());
		assertEquals(o.getInt("user_order_id"), intent.getIntExtra("user_order_id", 0));
	}

	@Test
	public void pullingUpAtTheEndAddsTheNextPageAndScrollingThereAsksForNothing() throws Exception
	{
		String phone = newAccount();
		int uid = uid(phone), addr = address(uid, "李四");
		JSONObject a = good(117, 2);
		JSONObject oldest = order(uid, addr, 2, a, 1, null, 0);
		// Seven more orders make eight in all; the list shows the newest first, so oldest ends up
		// at position 7.
		for (int i = 0; i < 7; i++)
		{
			order(uid, addr, 2, a, 1, null, 0);
		}
		// The first page holds six rows; the other two come from a pull-up.
		ActivityController<DingDanAct> screen = orders(phone, 6);
		DingDanAct orders = screen.get();
		ListView lv = orders.findViewById(R.id.lv_dingdan);
		layout(orders);
		// Selecting row 5 and laying out again puts the list at its end, which is where a pull-up
		// asks for the next page.
		lv.setSelection(5);
		layout(orders);
		// The first pull-up is sent with uid 0 and answered before the real uid returns, so only
		// the second pull-up is waited on to take the count from 6 to 8.
		XNGlobal.uid = 0;
		drag(lv, 600, 300);
		answered();
		XNGlobal.uid = uid;
		layout(orders);
		drag(lv, 600, 300);
		waitFor(() -> lv.getAdapter().getCount() == 8);
		assertEquals(oldest.getString("trade_no"), text(lv.getAdapter().getView(7, null, lv), R.id.tv_dingdanbianhao));

		layout(orders);
		// A long upward drag reaches the end with every row loaded; after the answer the last
		// visible row is 7 and a tap on it still opens the oldest order.
		drag(lv, 750, -3000);
		answered();
		layout(orders);
		assertEquals(7, lv.getLastVisiblePosition());
		// getChildAt counts from the first visible row, so adapter position 7 is turned into a
		// child index by subtracting getFirstVisiblePosition.
		lv.performItemClick(lv.getChildAt(7 - lv.getFirstVisiblePosition()), 7, 7);
		Intent intent = shadowOf(orders).getNextStartedActivity();
		assertEquals(DingDanDatailAct.class.getName(), intent.getComponent().getClassName());
		assertEquals(oldest.getInt("user_order_id"), intent.getIntExtra("user_order_id", 0));
		// A resume whose reload is made with uid 0 keeps the eight rows already shown. A resume
		// with the real uid reloads from page one, which brings the list back to six.
		XNGlobal.uid = 0;
		screen.pause().resume();
		answered();
		XNGlobal.uid = uid;
		layout(orders);
		assertEquals(8, lv.getAdapter().getCount());
		screen.pause().resume();
		waitFor(() -> lv.getAdapter().getCount() == 6);
	}

	@Test
	public void orderDetailShowsTheOrderAndTheArrowClosesIt() throws Exception
	{
		String phone = newAccount();
		int uid = uid(phone), addr = address(uid, "王五");
		JSONObject a = good(117, 0), b = good(117, 3);
		JSONObject o = order(uid, addr, 1, a, 2, b, 3);
		DingDanAct orders = orders(phone, 1).get();
		ListView lv = orders.findViewById(R.id.lv_dingdan);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		DingDanDatailAct detail = next(orders, DingDanDatailAct.class);
		ListView goods = detail.findViewById(R.id.lv_detail);
		// The detail screen loads the order itself; its goods list has no adapter until that
		// answer arrives.
		waitFor(() -> goods.getAdapter() != null);
		assertEquals(o.getString("trade_no"), text(detail, R.id.d_dingdanbianhao));
		// The same epoch seconds as the list row, here with full date and seconds.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(o.getString("trade_no").substring(0, 10)) * 1000)),
				text(detail, R.id.d_chengjiaoshijian));
		assertEquals("未付款", text(detail, R.id.order_state));
		// The regions from the address helper's walk are joined by hyphens, then the street
		// follows after a space; the phone is the one that helper sends.
		assertEquals("南山区-南头街道-南头一社区 科技园1号", text(detail, R.id.d_address));
		assertEquals("13500000000", text(detail, R.id.d_dianhua));
		assertEquals(String.valueOf(o.getDouble("order_money_count")), text(detail, R.id.tv_zonge));
		assertEquals(2, goods.getAdapter().getCount());
		View line = goods.getAdapter().getView(1, null, goods);
		assertEquals(b.getString("info_title"), text(line, R.id.tv_shangpinming));
		assertEquals("3", text(line, R.id.shangpinshu));
		// The line subtotal for b is price × 3 with two decimals.
		assertEquals(String.format("%.2f", b.getDouble("now_price") * 3), text(line, R.id.shangpinxiaoji));
		detail.findViewById(R.id.iv_btop_left).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void orderStatesFollowThePayTypeInListAndDetail() throws Exception
	{
		String phone = newAccount();
		int uid = uid(phone), addr = address(uid, "赵六");
		// Row order, newest first: the useTicket order, the ticket purchase (pay type 2), then
		// this pay type 1 order.
		order(uid, addr, 1, good(117, 1), 1, null, 0);
		int ticket = ticket(uid, addr);
		post("useTicket", "uid=" + uid + "&ticket_id=" + ticket + "&num=1&recv_address_id=" + addr);
		DingDanAct orders = orders(phone, 3).get();
		ListView lv = orders.findViewById(R.id.lv_dingdan);
		// Both ticket-related orders read "等待配送" in orange and the unpaid one reads "未付款" in red.
		// The tv_ticketwan mark shows only on row 0, the order made by using a ticket.
		String[] words = { "等待配送", "等待配送", "未付款" };
		int[] colors = { R.color.orange, R.color.orange, R.color.red };
		for (int i = 0; i < 3; i++)
		{
			View row = lv.getAdapter().getView(i, null, lv);
			TextView state = row.findViewById(R.id.tvbottom_danzhuangtai);
			assertEquals(words[i], state.getText().toString());
			assertEquals(orders.getResources().getColor(colors[i]), state.getCurrentTextColor());
			assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.tv_ticketwan).getVisibility());
		}
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		DingDanDatailAct detail = next(orders, DingDanDatailAct.class);
		// The detail loads its state on its own, so it is waited for rather than read at once.
		waitFor(() -> "等待配送".equals(text(detail, R.id.order_state)));
	}

	@Test
	public void ticketsShowByTabAndOpenOrderingWithTheirWaterLeft() throws Exception
	{
		String phone = newAccount();
		int uid = uid(phone), addr = address(uid, "孙七");
		int used = ticket(uid, addr);
		// Using all ten waters of the first ticket moves it to the used-up tab; the second ticket
		// stays full.
		post("useTicket", "uid=" + uid + "&ticket_id=" + used + "&num=10&recv_address_id=" + addr);
		int full = ticket(uid, addr);
		ZongheInfoAct profile = profile(phone);
		profile.findViewById(R.id.layout_wopiao).performClick();
		WodePiaoAct piao = next(profile, WodePiaoAct.class);
		ListView left = piao.findViewById(R.id.lv_suoyou), right = piao.findViewById(R.id.lv_yongwan);
		waitFor(() -> left.getAdapter() != null && right.getAdapter() != null);
		assertEquals(1, left.getAdapter().getCount());
		assertEquals(1, right.getAdapter().getCount());
		View ticketRow = left.getAdapter().getView(0, null, left);
		assertEquals("10", text(ticketRow, R.id.shuliang));
		assertEquals("0", text(right.getAdapter().getView(0, null, right), R.id.shuliang));
		// The ticket picture is loaded asynchronously and set as the view's background once
		// decoded.
		waitFor(() -> ticketRow.findViewById(R.id.iv_shangpintu).getBackground() instanceof BitmapDrawable);

		// The right tab shows the used-up panel, hides the full one and colours its own label
		// blue6; the left tab switches back.
		piao.findViewById(R.id.tv_you).performClick();
		assertEquals(View.VISIBLE, piao.findViewById(R.id.yiyongwan).getVisibility());
		assertEquals(View.INVISIBLE, piao.findViewById(R.id.suoyou).getVisibility());
		assertEquals(piao.getResources().getColor(R.color.blue6), ((TextView) piao.findViewById(R.id.tv_you)).getCurrentTextColor());
		piao.findViewById(R.id.tv_zuo).performClick();
		assertEquals(View.VISIBLE, piao.findViewById(R.id.suoyou).getVisibility());

		// A used-up ticket's picture starts nothing, while a full one opens ordering with its id,
		// ticket type and water left.
		right.getAdapter().getView(0, null, right).findViewById(R.id.iv_shangpintu).performClick();
		assertNull(shadowOf(piao).getNextStartedActivity());
		ticketRow.findViewById(R.id.iv_shangpintu).performClick();
		Intent intent = shadowOf(piao).getNextStartedActivity();
		assertEquals(ShuiPiaoBuyDatailAct.class.getName(), intent.getComponent().getClassName());
		assertEquals(full, intent.getIntExtra("ticket_id", 0));
		// The ticket type is the ticket_info_id of the first good in category 160, the one
		// ticket() buys.
		assertEquals(good(160, 0).getInt("ticket_info_id"), intent.getIntExtra("ticket_info_id", 0));
		assertEquals(10, intent.getIntExtra("ticket_num", 0));
		piao.findViewById(R.id.jiapiao).performClick();
		assertEquals(ShuiPiaoAct.class.getName(), shadowOf(piao).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void orderingWaterWithATicketMakesAnOrder() throws Exception
	{
		String phone = newAccount();
		int uid = uid(phone), addr = address(uid, "周八");
		ticket(uid, addr);
		ActivityController<ShuiPiaoBuyDatailAct> buy = ticketOrdering(phone);
		ShuiPiaoBuyDatailAct act = buy.get();
		chooseAddress(buy, R.id.wudizhi, 0);
		waitFor(() -> "周八".equals(text(act, R.id.d_shoujianren)));
		assertEquals("13500000000", text(act, R.id.d_dianhua));
		assertEquals("10", text(act, R.id.tv_ticket_num));
		// The amount starts at 1, the minus button does not take it below 1, and three taps of
		// plus give 4.
		assertEquals("1", text(act, R.id.tv_mais));
		act.findViewById(R.id.bt_jian).performClick();
		assertEquals("1", text(act, R.id.tv_mais));
		for (int i = 0; i < 3; i++)
		{
			act.findViewById(R.id.bt_jia).performClick();
		}
		assertEquals("4", text(act, R.id.tv_mais));
		act.findViewById(R.id.xiadan).performClick();
		waitForToast("下单成功");
		assertTrue(act.isFinishing());
		// Ordering 4 of 10 leaves 6 on the ticket. The newest order carries pay type 3 and a
		// goods_number of 4.
		JSONObject left = data(post("userTicket", "uid=" + uid + "&type=0")).getJSONObject(0);
		assertEquals(6, left.getInt("water_have"));
		JSONObject o = data(post("ordersList", "uid=" + uid + "&p=1")).getJSONObject(0);
		assertEquals(3, o.getInt("pay_type"));
		assertEquals(4, o.getJSONArray("order_goods").getJSONObject(0).getInt("goods_number"));
	}

	@Test
	public void ticketOrderingNeedsAnAddressAndWaterLeft() throws Exception
	{
		String phone = newAccount();
		int uid = uid(phone), addr = address(uid, "吴九");
		int ticket = ticket(uid, addr);
		ActivityController<ShuiPiaoBuyDatailAct> buy = ticketOrdering(phone);
		ShuiPiaoBuyDatailAct act = buy.get();
		// Without a chosen address the address block stays GONE and ordering asks for one.
		assertEquals(View.GONE, act.findViewById(R.id.youdizhi).getVisibility());
		act.findViewById(R.id.xiadan).performClick();
		waitForToast("请选择收货地址");
		// Twelve taps from 1 would give 13, but the amount stops at the ticket's 10 waters.
		for (int i = 0; i < 12; i++)
		{
			act.findViewById(R.id.bt_jia).performClick();
		}
		assertEquals("10", text(act, R.id.tv_mais));
		chooseAddress(buy, R.id.wudizhi, 0);
		waitFor(() -> "吴九".equals(text(act, R.id.d_shoujianren)));
		// Eight waters are used on the server behind the screen's back, leaving 2 against the 10
		// asked. Ordering then fails and the screen stays open.
		post("useTicket", "uid=" + uid + "&ticket_id=" + ticket + "&num=8&recv_address_id=" + addr);
		act.findViewById(R.id.xiadan).performClick();
		waitForToast("下单失败");
		assertFalse(act.isFinishing());
	}

	@Test
	public void returningBucketsUsesTheChosenAddress() throws Exception
	{
		String phone = newAccount();
		int uid = uid(phone);
		address(uid, "郑十");
		address(uid, "钱十一");
		ZongheInfoAct profile = profile(phone);
		profile.findViewById(R.id.layout_tuitong).performClick();
		ActivityController<TuiTongAct> tui = open(profile, TuiTongAct.class);
		TuiTongAct act = tui.get();
		assertEquals(View.VISIBLE, act.findViewById(R.id.wudizhi).getVisibility());
		// Index 1 picks the second address added; once chosen, the "no address" row is hidden.
		chooseAddress(tui, R.id.wudizhi, 1);
		waitFor(() -> "收件人   : 钱十一".equals(text(act, R.id.d_shoujianren)));
		assertEquals(View.GONE, act.findViewById(R.id.wudizhi).getVisibility());
		assertEquals("联系电话   : 13500000000", text(act, R.id.d_dianhua));
		// This screen shows only the region part of the address, prefixed by its label, without
		// the street.
		assertEquals("详细地址   : 南山区-南头街道-南头一社区", text(act, R.id.d_address));
		act.findViewById(R.id.tv_tuitong).performClick();
		// Returning buckets asks for confirmation first; only the positive button sends it and
		// closes the screen.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("已提交退桶");
		assertTrue(act.isFinishing());
	}

	/**
	 * Opens the order list from the profile and waits until the adapter holds exactly count rows,
	 * so count must be the first page's size.
	 */
	private static ActivityController<DingDanAct> orders(String phone, int count)
	{
		ZongheInfoAct profile = profile(phone);
		profile.findViewById(R.id.layout_dingdan).performClick();
		ActivityController<DingDanAct> orders = open(profile, DingDanAct.class);
		ListView lv = orders.get().findViewById(R.id.lv_dingdan);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return orders;
	}

	/**
	 * Expects exactly one ticket in the full tab and taps its picture to open ordering with that
	 * ticket.
	 */
	private static ActivityController<ShuiPiaoBuyDatailAct> ticketOrdering(String phone)
	{
		ZongheInfoAct profile = profile(phone);
		profile.findViewById(R.id.layout_wopiao).performClick();
		WodePiaoAct piao = next(profile, WodePiaoAct.class);
		ListView left = piao.findViewById(R.id.lv_suoyou);
		waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == 1);
		left.getAdapter().getView(0, null, left).findViewById(R.id.iv_shangpintu).performClick();
		return open(piao, ShuiPiaoBuyDatailAct.class);
	}

	/** Taps the row that opens the addresses, chooses the one at that place and comes back. */
	private static void chooseAddress(ActivityController<? extends Activity> screen, int row, int index)
	{
		screen.get().findViewById(row).performClick();
		DiZhiAct dizhi = next(screen.get(), DiZhiAct.class);
		// The calling screen is paused while the address list is in front and resumed after it
		// finishes. The tests then wait for the chosen contact to appear there.
		screen.pause();
		ListView lv = dizhi.findViewById(R.id.lv_dizhi);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > index);
		lv.getAdapter().getView(index, null, lv).findViewById(R.id.layout_it).performClick();
		dizhi.finish();
		screen.resume();
	}

	private static JSONArray data(String answer) throws Exception
	{
		return new JSONObject(answer).getJSONArray("data");
	}

	private static int uid(String phone) throws Exception
	{
		return new JSONObject(post("login1", "uname=" + phone + "&upass=123456")).getJSONObject("data").getInt("uid");
	}

	private static int address(int uid, String contact) throws Exception
	{
		// Each getRegionId call returns the children of a linkage id; taking the first child three
		// times goes from the city down to its first community.
		int region = CITY;
		for (int i = 0; i < 3; i++)
		{
			region = data(post("getRegionId", "linkage_id=" + region)).getJSONObject(0).getInt("linkage_id");
		}
		// Contact and street are URL-encoded as UTF-8; the phone is fixed, so tests can assert it.
		String answer = post("addAddress", "uid=" + uid + "&recv_contact=" + URLEncoder.encode(contact, "UTF-8")
				+ "&recv_cell=13500000000&recv_address=" + URLEncoder.encode("科技园1号", "UTF-8") + "&region_id=" + region);
		return new JSONObject(answer).getJSONObject("data").getInt("recv_address_id");
	}

	private static JSONObject good(int cate, int index) throws Exception
	{
		// index is the place in the category's goods list for CITY, so the same arguments return
		// the same good across calls.
		return data(post("goodsList", "city_id=" + CITY + "&cate_id=" + cate)).getJSONObject(index);
	}

	private static JSONObject order(int uid, int addr, int payType, JSONObject a, int na, JSONObject b, int nb) throws Exception
	{
		// Builds the goods_info array by hand; b and nb are left out when b is null, e.g. info_id
		// 5 count 2 gives [{"info_id":5,"count":2}].
		String goods = "[{\"info_id\":" + a.getInt("info_id") + ",\"count\":" + na + "}"
				+ (b == null ? "" : ",{\"info_id\":" + b.getInt("info_id") + ",\"count\":" + nb + "}") + "]";
		String answer = post("doOrder", "uid=" + uid + "&recv_address_id=" + addr + "&pay_type=" + payType
				+ "&type=immediately_buy&goods_info=" + URLEncoder.encode(goods, "UTF-8"));
		return new JSONObject(answer).getJSONObject("data");
	}

	/** Buys one ticket of 10 water through an order and returns its id. */
	private static int ticket(int uid, int addr) throws Exception
	{
		order(uid, addr, 2, good(160, 0), 1, null, 0);
		JSONArray mine = data(post("userTicket", "uid=" + uid + "&type=0"));
		// The last entry of the type-0 ticket list is taken as the ticket just bought.
		return mine.getJSONObject(mine.length() - 1).getInt("ticket_id");
	}
}
