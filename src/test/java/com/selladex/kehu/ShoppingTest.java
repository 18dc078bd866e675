/*
 * Robolectric tests that log in, walk the shop screens (brand water lists, tickets, devices, the
 * goods dialog, cart and checkout) and check what they show against what the server holds, read
 * back by posting to it directly. Helpers build single rows from a list's adapter, open screens
 * and wait for their first load, and put addresses and cart lines on the server before a screen
 * opens. The app and the tests share XNGlobal's static cart list, uid, city id and address id; the
 * cart list is cleared before each test, and uid and city id are swapped only around one refused
 * request and then put back.
 */
package com.selladex.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.selladex.kehu.entity.GoodData;
import com.selladex.kehu.ui.BuyDatailAct;
import com.selladex.kehu.ui.DiZhiAct;
import com.selladex.kehu.ui.DingDanAct;
import com.selladex.kehu.ui.GouWuCheAct;
import com.selladex.kehu.ui.SheBeiAct;
import com.selladex.kehu.ui.ShuiAct;
import com.selladex.kehu.ui.ShuiPiaoAct;
import com.selladex.kehu.ui.ViewPagerActivity;
import com.selladex.kehu.utils.XNGlobal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ShopServer;

public class ShoppingTest extends AppTestCase
{
	/** A new app process counts no cart lines; the JVM keeps XNGlobal's static list across tests. */
	@Before
	public void emptyCartCount()
	{
		// deviceAddsKeepTheirOwnGoodAndAmountInTheKeptCart takes the first kept line with a given
		// info_id, so a line left by an earlier test could be found before this test's own.
		XNGlobal.listGouwuche.clear();
	}

	private static View row(Activity a, int listId, int position)
	{
		// getView with no view to recycle makes a new row that the ListView never lays out; tests
		// read texts and click inside it, so this works before layout and for rows off screen.
		ListView list = (ListView) a.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	private static int rows(Activity a, int listId)
	{
		// Gives 0 while the screen has set no adapter yet, so waitFor can poll it from the very
		// start of a screen's first load.
		ListView list = (ListView) a.findViewById(listId);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Shows the end of the list and pulls it up there. */
	private static void pullAtEnd(Activity a, int listId)
	{
		// Needs an adapter with at least one row: the first layout sizes the list, and the second
		// lets the selection of the last row take effect before the drag.
		ListView list = (ListView) a.findViewById(listId);
		layout(a);
		list.setSelection(list.getAdapter().getCount() - 1);
		layout(a);
		drag(list, 600, 300);
	}

	/** Pulls up at the end while the server knows no such city, so that page is refused. */
	private static void pullRefused(Activity a, int listId)
	{
		String city = XNGlobal.getXNGlobal().getCity_id();
		XNGlobal.getXNGlobal().setCity_id("1");
		pullAtEnd(a, listId);
		answered();
		// The city is put back only after answered(), so the refused request went out with city
		// "1".
		XNGlobal.getXNGlobal().setCity_id(city);
	}

	private static ShuiAct brand(ViewPagerActivity home, int position, int rows)
	{
		// Each list row holds two goods (title1 and title2), so the rows argument is the expected
		// row count of the brand's first load, not a goods count.
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		ShuiAct shui = next(home, ShuiAct.class);
		waitFor(() -> rows(shui, R.id.lv_shui) == rows);
		return shui;
	}

	/** Waits for the goods dialog to show goodsDetial's title. */
	private static Dialog goodsDialog(String title)
	{
		// The latest dialog is taken at once, so the click that opens it must come first; waiting
		// on the title lets its detail reply arrive after the dialog shows.
		Dialog d = ShadowDialog.getLatestDialog();
		waitFor(() -> title.equals(text(d.getWindow().getDecorView(), R.id.tv_info_title)));
		assertTrue(d.isShowing());
		return d;
	}

	private static JSONArray data(String method, String form) throws Exception
	{
		return new JSONObject(post(method, form)).getJSONArray("data");
	}

	private static int addAddress() throws Exception
	{
		// Starting from the city id that good() also uses, each pass takes the first id
		// getRegionId gives for the current one, so the address is filed under the id reached
		// after three such steps.
		int region = 112083;
		for (int i = 0; i < 3; i++)
		{
			region = data("getRegionId", "linkage_id=" + region).getJSONObject(0).getInt("linkage_id");
		}
		// Each call adds one more address and returns only its id; checkout expects exactly one
		// row in DiZhiAct, so it is called once per test.
		return new JSONObject(post("addAddress", "uid=" + XNGlobal.uid + "&recv_contact=张三&recv_cell=13911112222"
				+ "&recv_address=科技路1号&region_id=" + region)).getJSONObject("data").getInt("recv_address_id");
	}

	private static void putInCart(int infoId, int count)
	{
		// The count is sent as given, so a negative one takes pieces off:
		// cartRepliesReachTheirOwnLineAndARefusedOneFreesTheButtons sends -3 to empty a line of 3
		// from outside the app.
		post("doCart", "uid=" + XNGlobal.uid + "&goods_info={\"info_id\":" + infoId + ",\"count\":" + count + "}");
	}

	private static GouWuCheAct cart(ViewPagerActivity home, int lines)
	{
		home.findViewById(R.id.bushui).performClick();
		GouWuCheAct cart = next(home, GouWuCheAct.class);
		// The cart list has one row more than the cart has lines; with one line left, that last
		// row holds tv_jixugouwu.
		waitFor(() -> rows(cart, R.id.lv_gouwuche) == lines + 1);
		return cart;
	}

	/** The goods of a category in the current city, first page. */
	private static JSONObject good(int cate, int index) throws Exception
	{
		return data("goodsList", "city_id=112083&cate_id=" + cate + "&p=1").getJSONObject(index);
	}

	@Test
	public void brandListShowsGoodsMarksAndQuickAddRaisesCartCount() throws Exception
	{
		ViewPagerActivity home = login(newAccount(), "123456");
		ShuiAct shui = brand(home, 0, 1);
		assertEquals("娃哈哈饮用水", text(shui, R.id.tv_btop));
		View row = row(shui, R.id.lv_shui, 0);
		assertEquals("娃哈哈桶装纯净水 18.9L", text(row, R.id.tv_info_title1));
		assertEquals("¥14.0", text(row, R.id.tv_price1));
		assertEquals("18.9L/桶", text(row, R.id.tv_packing1));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tuijian1).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.hot1).getVisibility());
		assertEquals("娃哈哈桶装矿泉水 18.9L", text(row, R.id.tv_info_title2));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.hot2).getVisibility());
		// The picture arrives after the row is built, so the row's ImageView is polled until it
		// has a drawable.
		waitFor(() -> ((ImageView) row.findViewById(R.id.iv_info_img1)).getDrawable() != null);
		assertEquals("0", text(shui, R.id.tv_gcdshu));

		// The quick add on the row's second goods must raise the shown count to 1 and put one
		// piece of that goods in the server cart.
		row.findViewById(R.id.iv_addgouwuche2).performClick();
		waitForToast("添加成功");
		assertEquals("1", text(shui, R.id.tv_gcdshu));
		JSONObject line = data("getCart", "uid=" + XNGlobal.uid).getJSONObject(0);
		assertEquals("娃哈哈桶装矿泉水 18.9L", line.getString("info_title"));
		assertEquals(1, line.getInt("goods_total"));
	}

	@Test
	public void aRowDrawnAgainForOtherGoodsShowsNoAddedMark() throws Exception
	{
		ViewPagerActivity home = login(newAccount(), "123456");
		ShuiAct shui = brand(home, 5, 3);
		ListView list = (ListView) shui.findViewById(R.id.lv_shui);
		View row = row(shui, R.id.lv_shui, 0);
		row.findViewById(R.id.iv_addgouwuche1).performClick();
		waitForToast("添加成功");
		assertEquals(R.drawable.gou, shadowOf(row.findViewById(R.id.iv_addgouwuche1).getBackground()).getCreatedFromResId());
		// Handing the clicked row back as the view to recycle, now for position 1, must reset the
		// added mark set by the tap on position 0.
		View again = list.getAdapter().getView(1, row, list);
		assertEquals(android.R.drawable.ic_input_add,
				shadowOf(again.findViewById(R.id.iv_addgouwuche1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void goodsDialogShowsDetailSetsAmountAddsAndBuys() throws Exception
	{
		ViewPagerActivity home = login(newAccount(), "123456");
		ShuiAct shui = brand(home, 1, 1);
		// layout_item_zuo opens the dialog for the row's first goods, and layout_item_you for its
		// second.
		row(shui, R.id.lv_shui, 0).findViewById(R.id.layout_item_zuo).performClick();
		Dialog d = goodsDialog("景田桶装纯净水 18.9L");
		View v = d.getWindow().getDecorView();
		assertEquals("16.0", text(v, R.id.tv_now_price));
		waitFor(() -> ((ImageView) v.findViewById(R.id.de_shangpintul)).getDrawable() != null);
		String body = shadowOf((WebView) v.findViewById(R.id.wv_detail)).getLastLoadDataWithBaseURL().data;
		assertTrue(body, body.contains("<p>景田桶装纯净水 18.9L</p>"));

		// Minus at ×1 leaves ×1, then 1 + 3 - 1 gives ×3.
		v.findViewById(R.id.bt_jian).performClick();
		assertEquals("×1", text(v, R.id.tv_mais));
		v.findViewById(R.id.bt_jia).performClick();
		v.findViewById(R.id.bt_jia).performClick();
		v.findViewById(R.id.bt_jia).performClick();
		v.findViewById(R.id.bt_jian).performClick();
		assertEquals("×3", text(v, R.id.tv_mais));
		v.findViewById(R.id.negid).performClick();
		waitForToast("添加成功");
		// tv_dgshu counts cart lines, not pieces: one line of 3 shows 1.
		assertEquals("1", text(v, R.id.tv_dgshu));
		assertEquals(3, data("getCart", "uid=" + XNGlobal.uid).getJSONObject(0).getInt("goods_total"));

		v.findViewById(R.id.posid).performClick();
		assertFalse(d.isShowing());
		BuyDatailAct buy = next(shui, BuyDatailAct.class);
		assertEquals("immediately_buy", buy.getIntent().getStringExtra("type"));
		assertEquals("景田桶装纯净水 18.9L", buy.list.get(0).getInfo_title());
		assertEquals(3, buy.list.get(0).getGoods_total());
		// 3 × 16.0 = 48.00; with type immediately_buy the buy screen gets this one line from the
		// dialog, not from the cart.
		assertEquals("总价:¥48.00", buy.tv_zonge.getText().toString());

		row(shui, R.id.lv_shui, 0).findViewById(R.id.layout_item_you).performClick();
		Dialog d2 = goodsDialog("景田桶装矿泉水 18.9L");
		// The cart button opens GouWuCheAct; tv_cha is then tapped on that same dialog and must
		// close it.
		d2.findViewById(R.id.gouwuche).performClick();
		next(shui, GouWuCheAct.class);
		d2.findViewById(R.id.tv_cha).performClick();
		assertFalse(d2.isShowing());
	}

	@Test
	public void ticketAndDeviceListsOpenTheGoodsDialog() throws Exception
	{
		ViewPagerActivity home = login(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		home.findViewById(R.id.shuipiao).performClick();
		ShuiPiaoAct piao = next(home, ShuiPiaoAct.class);
		waitFor(() -> rows(piao, R.id.lv_shuipiao) == 3);
		View cell = row(piao, R.id.lv_shuipiao, 1).findViewById(R.id.iv_shangpintu2);
		waitFor(() -> cell.getBackground() != null);
		cell.performClick();
		// Two goods to a row, so row 1's second picture is goods 2 × 1 + 1 = 3 on the category's
		// first page.
		String ticket = good(160, 3).getString("info_title");
		View v = goodsDialog(ticket).getWindow().getDecorView();
		v.findViewById(R.id.bt_jia).performClick();
		v.findViewById(R.id.posid).performClick();
		BuyDatailAct buy = next(piao, BuyDatailAct.class);
		assertEquals(ticket, buy.list.get(0).getInfo_title());
		// The dialog starts at 1, so one plus gives 2.
		assertEquals(2, buy.list.get(0).getGoods_total());

		home.findViewById(R.id.shebei).performClick();
		SheBeiAct shebei = next(home, SheBeiAct.class);
		waitFor(() -> rows(shebei, R.id.lv_left) == 3);
		View devices = row(shebei, R.id.lv_left, 0);
		assertEquals("立式饮水机", text(devices, R.id.tv_shangpinming1));
		assertEquals("50.0", text(devices, R.id.shangpinjiage1));
		devices.findViewById(R.id.iv_shangpintu2).performClick();
		v = goodsDialog("台式饮水机").getWindow().getDecorView();
		assertEquals("95.0", text(v, R.id.tv_now_price));
	}

	@Test
	public void deviceAddsKeepTheirOwnGoodAndAmountInTheKeptCart() throws Exception
	{
		ViewPagerActivity home = login(newAccount(), "123456");
		home.findViewById(R.id.shebei).performClick();
		SheBeiAct shebei = next(home, SheBeiAct.class);
		waitFor(() -> rows(shebei, R.id.lv_left) == 3);
		View devices = row(shebei, R.id.lv_left, 0);
		// the second add is tapped before the first one is answered
		devices.findViewById(R.id.iv_addgouwuche1).performClick();
		devices.findViewById(R.id.iv_addgouwuche2).performClick();
		answered();
		// A count of 2 after both answers means each add was taken as its own goods.
		assertEquals("2", text(shebei, R.id.tv_gcdshu));

		devices.findViewById(R.id.iv_shangpintu1).performClick();
		View v = goodsDialog("立式饮水机").getWindow().getDecorView();
		v.findViewById(R.id.bt_jia).performClick();
		v.findViewById(R.id.bt_jia).performClick();
		v.findViewById(R.id.negid).performClick();
		answered();
		v.findViewById(R.id.posid).performClick();
		// Index 0 is row 0's left goods, the one both the first quick add and the dialog used.
		int first = good(121, 0).getInt("info_id");
		GoodData kept = XNGlobal.listGouwuche.stream().filter(g -> g.getInfo_id() == first).findFirst().get();
		// one and then three more, as the server counts them; buying it at once keeps that amount
		assertEquals(4, kept.getGoods_total());
	}

	@Test
	public void pullingUpAtTheEndAddsTheNextPage() throws Exception
	{
		ViewPagerActivity home = login(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		ShuiAct shui = brand(home, 5, 3);
		// A refused page comes first, so the pull after it shows that loading more pages goes on
		// after a refusal.
		pullRefused(shui, R.id.lv_shui);
		pullAtEnd(shui, R.id.lv_shui);
		// 3 rows become 4 only through the second pull; had the refused one added a row, this wait
		// would not end at 4.
		waitFor(() -> rows(shui, R.id.lv_shui) == 4);
		View last = row(shui, R.id.lv_shui, 3);
		assertEquals("益力桶装矿泉水 18.9L", text(last, R.id.tv_info_title2));

		home.findViewById(R.id.shuipiao).performClick();
		ShuiPiaoAct piao = next(home, ShuiPiaoAct.class);
		waitFor(() -> rows(piao, R.id.lv_shuipiao) == 3);
		pullRefused(piao, R.id.lv_shuipiao);
		pullAtEnd(piao, R.id.lv_shuipiao);
		waitFor(() -> rows(piao, R.id.lv_shuipiao) == 4);

		home.findViewById(R.id.shebei).performClick();
		SheBeiAct shebei = next(home, SheBeiAct.class);
		waitFor(() -> rows(shebei, R.id.lv_left) == 3);
		pullRefused(shebei, R.id.lv_left);
		pullAtEnd(shebei, R.id.lv_left);
		waitFor(() -> rows(shebei, R.id.lv_left) == 4);
		assertEquals("净水器", text(row(shebei, R.id.lv_left, 3), R.id.tv_shangpinming2));
	}

	@Test
	public void cartChangesAmountsDeletesLinesAndGoesOn() throws Exception
	{
		ViewPagerActivity home = login(newAccount(), "123456");
		putInCart(good(117, 0).getInt("info_id"), 2);
		putInCart(good(121, 1).getInt("info_id"), 1);
		GouWuCheAct cart = cart(home, 2);
		View water = row(cart, R.id.lv_gouwuche, 0);
		assertEquals("娃哈哈桶装纯净水 18.9L", text(water, R.id.tv_info_title));
		assertEquals("×2", text(water, R.id.tv_mais));
		assertEquals("¥28.00", text(water, R.id.tv_price));
		// 2 × 14 = 28 for the water, so the device line makes up 123 - 28 = 95.
		assertEquals("¥123.00", cart.zonge.getText().toString());
		assertEquals("2", text(cart, R.id.gcdshu));

		water.findViewById(R.id.bt_jia).performClick();
		waitFor(() -> "×3".equals(text(water, R.id.tv_mais)));
		assertEquals("¥42.00", text(water, R.id.tv_price));
		// 42 + 95 = 137.
		assertEquals("¥137.00", cart.zonge.getText().toString());
		water.findViewById(R.id.bt_jian).performClick();
		waitFor(() -> "×2".equals(text(water, R.id.tv_mais)));
		assertEquals("¥123.00", cart.zonge.getText().toString());
		assertEquals(2, data("getCart", "uid=" + XNGlobal.uid).getJSONObject(0).getInt("goods_total"));

		View device = row(cart, R.id.lv_gouwuche, 1);
		// The device is at ×1, so minus must change nothing in the app or on the server; settle()
		// is used because no text is meant to change that waitFor could wait on.
		device.findViewById(R.id.bt_jian).performClick();
		settle();
		assertEquals("×1", text(device, R.id.tv_mais));
		assertEquals(1, data("getCart", "uid=" + XNGlobal.uid).getJSONObject(1).getInt("goods_total"));

		device.findViewById(R.id.shanchu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.posid).performClick();
		waitForToast("删除成功");
		assertEquals("¥28.00", cart.zonge.getText().toString());
		assertEquals("1", text(cart, R.id.gcdshu));
		assertEquals(1, data("getCart", "uid=" + XNGlobal.uid).length());
		// One line plus the cart list's last row, the one whose tv_jixugouwu is tapped below.
		assertEquals(2, rows(cart, R.id.lv_gouwuche));

		cart.findViewById(R.id.xiadan).performClick();
		BuyDatailAct buy = next(cart, BuyDatailAct.class);
		assertEquals("cart", buy.getIntent().getStringExtra("type"));
		assertEquals(1, buy.list.size());
		assertEquals("总价:¥28.00", buy.tv_zonge.getText().toString());
		row(cart, R.id.lv_gouwuche, 1).findViewById(R.id.tv_jixugouwu).performClick();
		next(cart, ViewPagerActivity.class);
	}

	@Test
	public void cartRepliesReachTheirOwnLineAndARefusedOneFreesTheButtons() throws Exception
	{
		ViewPagerActivity home = login(newAccount(), "123456");
		int water = good(117, 0).getInt("info_id");
		putInCart(water, 2);
		putInCart(good(121, 1).getInt("info_id"), 2);
		GouWuCheAct cart = cart(home, 2);
		View first = row(cart, R.id.lv_gouwuche, 0), second = row(cart, R.id.lv_gouwuche, 1);
		// taps on the second line while the first one's change is on its way
		first.findViewById(R.id.bt_jia).performClick();
		second.findViewById(R.id.bt_jian).performClick();
		second.findViewById(R.id.shanchu).performClick();
		answered();
		assertEquals("×3", text(first, R.id.tv_mais));
		assertEquals("¥42.00", text(first, R.id.tv_price));
		assertEquals("×2", text(second, R.id.tv_mais));
		// The second line stays at ×2 and 232 = 42 + 2 × 95, so its minus, tapped while the first
		// change was pending, was not applied.
		assertEquals("¥232.00", cart.zonge.getText().toString());

		// the line is emptied elsewhere, so the server refuses to take one off; the buttons still work
		putInCart(water, -3);
		first.findViewById(R.id.bt_jian).performClick();
		answered();
		first.findViewById(R.id.bt_jia).performClick();
		answered();
		// ×4 means the refused minus left the shown 3 in place and the plus after it was sent and
		// applied: 3 + 1.
		assertEquals("×4", text(first, R.id.tv_mais));
	}

	@Test
	public void aRefusedCartAnswerKeepsTheCartShown() throws Exception
	{
		ViewPagerActivity home = login(newAccount(), "123456");
		putInCart(good(117, 0).getInt("info_id"), 2);
		home.findViewById(R.id.bushui).performClick();
		ActivityController<GouWuCheAct> cart = open(home, GouWuCheAct.class);
		waitFor(() -> rows(cart.get(), R.id.lv_gouwuche) == 2);
		int uid = XNGlobal.uid;
		// uid 0 gets the reload started by resume refused; it is restored only after answered(),
		// so that request went out with 0.
		XNGlobal.uid = 0;
		cart.pause().resume();
		answered();
		XNGlobal.uid = uid;
		layout(cart.get());
		// The refused answer must leave the earlier rows and total in place rather than clearing
		// them.
		assertEquals(2, rows(cart.get(), R.id.lv_gouwuche));
		assertEquals("¥28.00", cart.get().zonge.getText().toString());
	}

	@Test
	public void checkoutAsksForAnAddressThenOrdersTheCart() throws Exception
	{
		ViewPagerActivity home = login(newAccount(), "123456");
		addAddress();
		putInCart(good(117, 1).getInt("info_id"), 2);
		putInCart(good(121, 0).getInt("info_id"), 1);
		GouWuCheAct cart = cart(home, 2);
		cart.findViewById(R.id.xiadan).performClick();
		ActivityController<BuyDatailAct> controller = open(cart, BuyDatailAct.class);
		BuyDatailAct buy = controller.get();
		// Two at 16 give the row's 32.00, plus 50 for the device: 82.
		assertEquals("总价:¥82.00", buy.tv_zonge.getText().toString());
		assertEquals(2, rows(buy, R.id.lv_detail));
		assertEquals("32.00", text(row(buy, R.id.lv_detail, 0), R.id.shangpinxiaoji));
		assertEquals(View.VISIBLE, buy.findViewById(R.id.wudizhi).getVisibility());
		buy.findViewById(R.id.tv_queren).performClick();
		assertEquals("请选择收货地址", toast());

		buy.findViewById(R.id.xuanzedizhi).performClick();
		DiZhiAct dizhi = next(buy, DiZhiAct.class);
		waitFor(() -> rows(dizhi, R.id.lv_dizhi) == 1);
		row(dizhi, R.id.lv_dizhi, 0).findViewById(R.id.layout_it).performClick();
		// The buy screen is paused and resumed as when coming back from DiZhiAct, and then shows
		// the chosen address.
		controller.pause().resume();
		waitFor(() -> buy.findViewById(R.id.youdizhi).getVisibility() == View.VISIBLE);
		assertEquals("张三", text(buy, R.id.d_shoujianren));
		assertEquals("13911112222", text(buy, R.id.d_dianhua));
		assertTrue(text(buy, R.id.d_address).endsWith("科技路1号"));

		buy.findViewById(R.id.tv_queren).performClick();
		waitForToast("下单成功");
		next(buy, DingDanAct.class);
		assertTrue(buy.isFinishing());
		// An order placed from the cart must empty both the kept cart list and the server's cart.
		assertTrue(XNGlobal.listGouwuche.isEmpty());
		assertEquals(0, data("getCart", "uid=" + XNGlobal.uid).length());
		JSONObject order = data("ordersList", "uid=" + XNGlobal.uid + "&p=1").getJSONObject(0);
		assertEquals(82.0, order.getDouble("order_money_count"), 0.001);
		// pay_type 2 is what payWaysFollowTheGoodsFlagH gets when rb1 stays checked.
		assertEquals(2, order.getInt("pay_type"));
		assertEquals(2, order.getJSONArray("order_goods").length());
	}

	@Test
	public void tickedTicketsComeOffTheTotalAndTheOrder() throws Exception
	{
		ViewPagerActivity home = login(newAccount(), "123456");
		int address = addAddress();
		JSONObject ticketGood = good(160, 0);
		// The ticket is bought through doOrder with the address just added; its row then counts
		// 10, and after three waters are paid with it, 7 are left.
		post("doOrder", "uid=" + XNGlobal.uid + "&recv_address_id=" + address + "&pay_type=2&type=immediately_buy"
				+ "&goods_info=[{\"info_id\":" + ticketGood.getInt("info_id") + ",\"count\":1}]");
		int water = ticketGood.getInt("ticket_info_id");
		putInCart(water, 3);
		putInCart(good(117, 1).getInt("info_id"), 1);
		// Setting the address id here lets the buy screen show youdizhi without going through
		// DiZhiAct.
		XNGlobal.getXNGlobal().setRecv_address_id(String.valueOf(address));
		GouWuCheAct cart = cart(home, 2);
		cart.findViewById(R.id.xiadan).performClick();
		BuyDatailAct buy = next(cart, BuyDatailAct.class);
		waitFor(() -> rows(buy, R.id.lv_sp) == 1);
		layout(buy);
		// 16 for good(117, 1) leaves 42 for the three ticket waters, 14 each.
		assertEquals("总价:¥58.00", buy.tv_zonge.getText().toString());
		ListView tickets = (ListView) buy.findViewById(R.id.lv_sp);
		assertEquals("10", text(tickets.getChildAt(0), R.id.shangpinshu));
		CheckBox box = (CheckBox) tickets.getChildAt(0).findViewById(R.id.cb_piao);
		assertFalse(box.isChecked());
		box.performClick();
		// Ticking takes all 42 off: 58 - 42 = 16.
		assertEquals("总价:¥16.00", buy.tv_zonge.getText().toString());
		box.performClick();
		assertEquals("总价:¥58.00", buy.tv_zonge.getText().toString());
		box.performClick();
		((BaseAdapter) tickets.getAdapter()).notifyDataSetChanged();
		layout(buy);
		assertTrue(((CheckBox) tickets.getChildAt(0).findViewById(R.id.cb_piao)).isChecked());
		assertEquals("总价:¥16.00", buy.tv_zonge.getText().toString());

		waitFor(() -> buy.findViewById(R.id.youdizhi).getVisibility() == View.VISIBLE);
		buy.findViewById(R.id.tv_queren).performClick();
		waitForToast("下单成功");
		JSONObject order = data("ordersList", "uid=" + XNGlobal.uid + "&p=1").getJSONObject(0);
		assertEquals(16.0, order.getDouble("order_money_count"), 0.001);
		assertEquals(7, data("userTicket", "uid=" + XNGlobal.uid + "&type=0").getJSONObject(0).getInt("water_have"));
	}

	@Test
	public void payWaysFollowTheGoodsFlagH() throws Exception
	{
		ViewPagerActivity home = login(newAccount(), "123456");
		// The address id is set directly, so each buy screen in the loop can confirm without
		// picking one.
		XNGlobal.getXNGlobal().setRecv_address_id(String.valueOf(addAddress()));
		String[] brands = { "娃哈哈", "景田", "益力" };
		// Brand positions 0, 1 and 2 give goods with flag_h 1, 2 and 3 in that order.
		int[] flagH = { 1, 2, 3 };
		for (int i = 0; i < 3; i++)
		{
			ShuiAct shui = brand(home, i, 1);
			row(shui, R.id.lv_shui, 0).findViewById(R.id.layout_item_zuo).performClick();
			goodsDialog(brands[i] + "桶装纯净水 18.9L").findViewById(R.id.posid).performClick();
			BuyDatailAct buy = next(shui, BuyDatailAct.class);
			assertEquals(flagH[i], buy.list.get(0).getFlag_h());
			View cash = buy.findViewById(R.id.rb1), online = buy.findViewById(R.id.rb2);
			// flag_h 1 shows only rb1, 2 only rb2 and 3 both; rb1 is checked whenever it shows.
			assertEquals(flagH[i] != 2, cash.getVisibility() == View.VISIBLE);
			assertEquals(flagH[i] != 1, online.getVisibility() == View.VISIBLE);
			assertEquals(flagH[i] != 2, ((RadioButton) cash).isChecked());
			if (flagH[i] == 3)
			{
				online.performClick();
			}
			waitFor(() -> buy.findViewById(R.id.youdizhi).getVisibility() == View.VISIBLE);
			buy.findViewById(R.id.tv_queren).performClick();
			waitForToast("下单成功");
			JSONObject order = data("ordersList", "uid=" + XNGlobal.uid + "&p=1").getJSONObject(0);
			// Only flag_h 1 orders with rb1 and gets pay_type 2; flag_h 2 has only rb2, and flag_h
			// 3 had rb2 tapped, so both give 1.
			assertEquals(flagH[i] == 1 ? 2 : 1, order.getInt("pay_type"));
			assertEquals(0, order.getInt("order_state"));
		}
	}
}
