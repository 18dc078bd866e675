/*
 * Describes one product as a serializable data object that serves both catalogue listings and cart
 * rows. Catalogue constructors fill info_id with prices, sales, unit and stock, while cart
 * constructors fill cart_id with title, current price, stock and image. Each constructor sets only
 * its own subset and leaves the rest at 0, 0.0 or null, and plain getters and setters expose every
 * field. Because both shapes share one class, a caller must know which constructor built an
 * instance before relying on info_id or cart_id.
 */
package com.selladex.kehu.entity;

import java.io.Serializable;

public class GoodData implements Serializable{

	private int info_id; //商品id
	private String info_title;//商品名称
	private String info_img;//商品图片路径
	private double market_price;//市场价
	private double now_price;//立即使用价
	private int sales;//销量(月售10)
	private String unit;//单位(瓶)
	private int goods_total; //库存
	/**
	 * Only the two cart constructors set this cart row id, so products built from catalogue data
	 * carry 0.
	 */
	private int cart_id;
	/**
	 * No constructor sets maishu, so it stays 0 until setMaishu is called.
	 */
	private int maishu; //加入购物车时
	private String packing;//包装(件)
	/**
	 * Constructors other than the package one leave flag_c at 0, which this field's coding reads
	 * as a gift. They also leave flag_h at 0, which is none of its listed codes.
	 */
	private int flag_c;//0:赠品 1:非赠品
	private int flag_h;//1:货到付款  2:在线支付  3：货到付款在线支付也支持
	
	public GoodData() {
	}
	

	
	public GoodData(int cart_id, String info_title, double now_price,
			int goods_total, String info_img) {
		// Cart form: sets cart_id but not info_id, so getInfo_id returns 0. Note that the
		// parameter order puts price and stock before the image.
		super();
		this.cart_id = cart_id;
		this.info_title = info_title;
		this.now_price = now_price;
		this.goods_total = goods_total;
		this.info_img = info_img;
	}



//	sqlite中菜视图的bean
	public GoodData(int cart_id, String info_title, double now_price,
			int goods_total, String info_img, int info_id) {
		// Same fields as the cart form plus info_id, so a cart row built this way also carries its
		// product id.
		super();
		this.cart_id = cart_id;
		this.info_title = info_title;
		this.now_price = now_price;
		this.goods_total = goods_total;
		this.info_img = info_img;
		this.info_id = info_id;
	}

	//默认界面必要数据
	public GoodData(int info_id,String info_title, String info_img,
			double market_price, double now_price, int sales,String unit,int goods_total ) {
		// Catalogue form: fills the product and price fields but leaves cart_id, maishu, packing
		// and both flags at their defaults.
		super();
		this.info_id = info_id;
		this.info_title = info_title;
		this.info_img = info_img;
		this.market_price = market_price;
		this.now_price = now_price;
		this.sales = sales;
		this.unit = unit;
		this.goods_total = goods_total;
		
	}
	
	//推荐商品json
	public GoodData(int info_id,String info_title, String info_img,
			double market_price, double now_price, int sales,String unit,int goods_total, String packing ) {
		// Catalogue form plus packing; the flags still stay 0.
		super();
		this.info_id = info_id;
		this.info_title = info_title;
		this.info_img = info_img;
		this.market_price = market_price;
		this.now_price = now_price;
		this.sales = sales;
		this.unit = unit;
		this.goods_total = goods_total;
		this.packing = packing;
		
	}
	
	//套餐
	public GoodData(int info_id,String info_title, String info_img,
			double market_price, double now_price, int sales,String unit,int goods_total, String packing,int flag_c,int flag_h ) {
		// Package form and the only constructor that sets flag_c and flag_h.
		super();
		this.info_id = info_id;
		this.info_title = info_title;
		this.info_img = info_img;
		this.market_price = market_price;
		this.now_price = now_price;
		this.sales = sales;
		this.unit = unit;
		this.goods_total = goods_total;
		this.packing = packing;
		this.flag_c = flag_c;
		this.flag_h = flag_h;
	}

	
	public int getInfo_id() {
		return info_id;
	}

	public void setInfo_id(int info_id) {
		this.info_id = info_id;
	}

	public String getInfo_title() {
		return info_title;
	}

	public void setInfo_title(String info_title) {
		this.info_title = info_title;
	}

	public String getInfo_img() {
		return info_img;
	}

	public void setInfo_img(String info_img) {
		this.info_img = info_img;
	}

	public double getMarket_price() {
		return market_price;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public double getNow_price() {
		return now_price;
	}

	public void setNow_price(double now_price) {
		this.now_price = now_price;
	}

	public int getSales() {
		return sales;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getGoods_total() {
		return goods_total;
	}

	public void setGoods_total(int goods_total) {
		this.goods_total = goods_total;
	}

	public int getCart_id() {
		return cart_id;
	}

	public void setCart_id(int cart_id) {
		this.cart_id = cart_id;
	}

	public int getMaishu() {
		return maishu;
	}

	public void setMaishu(int maishu) {
		this.maishu = maishu;
	}

	public String getPacking() {
		return packing;
	}

	public void setPacking(String packing) {
		this.packing = packing;
	}

	public int getFlag_c() {
		return flag_c;
	}

	public void setFlag_c(int flag_c) {
		this.flag_c = flag_c;
	}

	public int getFlag_h() {
		return flag_h;
	}

	public void setFlag_h(int flag_h) {
		this.flag_h = flag_h;
	}

}
