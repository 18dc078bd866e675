/*
 * Holds one water purchase order as a plain data object. Each constructor fills the subset of
 * fields one order view needs, and every field it skips keeps Java's default of 0, 0.0 or null.
 * Getters and setters read and change all thirteen fields. Goods come in one of two shapes,
 * depending on the constructor used: a list of ShuiGoods in listGoods, or a single goods_price
 * with goods_number. Readers must check which shape is filled before using it.
 */
package com.selladex.kehu.entity;

import java.util.List;

public class BuyWaterData {

	private int user_order_id; 
	private String trade_no;
	private int pay_type;
	private String create_time;
	/**
	 * An integer code read back by getOrder_state. Constructors that do not take it leave it at 0.
	 */
	private int order_state;
	private int send_goods;
	private String order_time_complete;
	/**
	 * The constructors and setListGoods store the caller's list reference, not a copy, so later
	 * changes to that list show through getListGoods.
	 */
	private List<ShuiGoods> listGoods;
	private double goods_price;
    private int goods_number;
	/**
	 * The order total is kept as a String, unlike goods_price, which is a double, so any
	 * arithmetic on it needs parsing first.
	 */
	private String order_money_count;
	private String address;
	private String mobile;
	
	public BuyWaterData() {
	}
	
	//待付款
	public BuyWaterData(int user_order_id, String trade_no, int pay_type,
			String order_money_count,String create_time) {
		// Pending-payment form: order_state, send_goods and all goods fields stay at their
		// defaults, so getOrder_state returns 0 and getListGoods returns null.
		super();
		this.user_order_id = user_order_id;
		this.trade_no = trade_no;
		this.pay_type = pay_type;
		this.order_money_count = order_money_count;
		this.create_time = create_time;
	}
	
	//待收货
	public BuyWaterData(int user_order_id, String trade_no, int pay_type,String order_money_count,
			 String create_time, int order_state) {
		// Adds order_state to the pending-payment fields; send_goods stays 0 and no goods are
		// attached.
		super();
		this.user_order_id = user_order_id;
		this.trade_no = trade_no;
		this.pay_type = pay_type;
		this.order_money_count = order_money_count;
		this.create_time = create_time;
		this.order_state = order_state;
	}
	
	//待收货全部
	public BuyWaterData(int user_order_id, String trade_no, int pay_type,
			String order_money_count, String create_time, int order_state,
			int send_goods, List<ShuiGoods> listGoods) {
		// Carries goods as a list, so goods_price and goods_number stay 0 and order_time_complete
		// stays null.
		super();
		this.user_order_id = user_order_id;
		this.trade_no = trade_no;
		this.pay_type = pay_type;
		this.order_money_count = order_money_count;
		this.create_time = create_time;
		this.order_state = order_state;
		this.send_goods = send_goods;
		this.listGoods = listGoods;
	}


	
	//待评价
	public BuyWaterData(int user_order_id, String trade_no, int pay_type,String order_money_count,
			String create_time, int order_state, int send_goods) {
		super();
		this.user_order_id = user_order_id;
		this.trade_no = trade_no;
		this.pay_type = pay_type;
		this.order_money_count = order_money_count;
		this.create_time = create_time;
		this.order_state = order_state;
		this.send_goods = send_goods;
	}
	
	
	//已取消
	public BuyWaterData(int user_order_id, String trade_no, int pay_type,String order_money_count,
			String create_time, int send_goods, double goods_price, int goods_number) {
		// Cancelled form: unlike its neighbours it takes no order_state, so getOrder_state returns
		// 0. It carries goods as one price and count rather than a list.
		super();
		this.user_order_id = user_order_id;
		this.trade_no = trade_no;
		this.pay_type = pay_type;
		this.order_money_count = order_money_count;
		this.create_time = create_time;
		this.send_goods = send_goods;
		this.goods_price = goods_price;
		this.goods_number = goods_number;		
	}
	
	public double getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(double goods_price) {
		this.goods_price = goods_price;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}

	//已完成
			public BuyWaterData(int user_order_id, String trade_no, int pay_type,
					String order_money_count, String create_time, int order_state,
					int send_goods, double goods_price, int goods_number,
					String order_time_complete) {
				// The only constructor that sets order_time_complete together with the single
				// goods_price and goods_number; listGoods stays null.
				super();
				this.user_order_id = user_order_id;
				this.trade_no = trade_no;
				this.pay_type = pay_type;
				this.order_money_count = order_money_count;
				this.create_time = create_time;
				this.order_state = order_state;
				this.send_goods = send_goods;
				this.goods_price = goods_price;
				this.goods_number = goods_number;
				this.order_time_complete = order_time_complete;
			}

			//全部订单
			public BuyWaterData(int user_order_id, String trade_no, int pay_type,
					String order_money_count, String create_time,
					int order_state, int send_goods, List<ShuiGoods> listGoods,
					String order_time_complete) {
				// Sets order_time_complete alongside the goods list; goods_price and goods_number
				// stay 0 and address and mobile stay null.
				super();
				this.user_order_id = user_order_id;
				this.trade_no = trade_no;
				this.pay_type = pay_type;
				this.order_money_count = order_money_count;
				this.create_time = create_time;
				this.order_state = order_state;
				this.send_goods = send_goods;
				this.listGoods = listGoods;
				this.order_time_complete = order_time_complete;
			}
			
			//订单信息接口二级 待付款
			public BuyWaterData(int user_order_id, String trade_no, int pay_type,
					String order_money_count, String create_time,
					int order_state, int send_goods, List<ShuiGoods> listGoods,
					String address, String mobile) {
				// Detail form that adds the delivery address and mobile to the list-based fields;
				// order_time_complete and order_money_count are not the same slot, and
				// order_time_complete stays null here.
				super();
				this.user_order_id = user_order_id;
				this.trade_no = trade_no;
				this.pay_type = pay_type;
				this.order_money_count = order_money_count;
				this.create_time = create_time;
				this.order_state = order_state;
				this.send_goods = send_goods;
				this.listGoods = listGoods;
				this.address = address;
				this.mobile = mobile;
			}

	public BuyWaterData(int user_order_id, String trade_no, int pay_type,String create_time,
			int order_state, int send_goods, List<ShuiGoods> listGoods) {
		// Arguments are positional, and the fourth parameter here is create_time, not
		// order_money_count as in the other constructors. So order_money_count stays null, and a
		// money string passed in that slot would land in create_time.
		super();
		this.user_order_id = user_order_id;
		this.trade_no = trade_no;
		this.pay_type = pay_type;
		this.create_time = create_time;
		this.order_state = order_state;
		this.send_goods = send_goods;
		this.listGoods = listGoods;
				}



			public int getUser_order_id() {
		return user_order_id;
	}

	public void setUser_order_id(int user_order_id) {
		this.user_order_id = user_order_id;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public int getPay_type() {
		return pay_type;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	
	
	public String getOrder_money_count() {
		return order_money_count;
	}

	public void setOrder_money_count(String order_money_count) {
		this.order_money_count = order_money_count;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getOrder_state() {
		return order_state;
	}

	public void setOrder_state(int order_state) {
		this.order_state = order_state;
	}

	public int getSend_goods() {
		return send_goods;
	}

	public void setSend_goods(int send_goods) {
		this.send_goods = send_goods;
	}

	public String getOrder_time_complete() {
		return order_time_complete;
	}

	public void setOrder_time_complete(String order_time_complete) {
		this.order_time_complete = order_time_complete;
	}
 
	public List<ShuiGoods> getListGoods() {
		return listGoods;
	}

	public void setListGoods(List<ShuiGoods> listGoods) {
		this.listGoods = listGoods;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
