/*
 * Holds one shopping-cart line: cart id, title, image, current price and stock, all set together
 * by the five-argument constructor. A bought quantity in maishu is filled only by setMaishu, so it
 * reads 0 until then.
 */
package com.selladex.kehu.entity;

public class GouCheGood {

	private int cart_id; //购物车详情id(购物车商品id)
	private String info_title;//商品名称
	private String info_img;//商品图片路径
	private double now_price;//立即使用价
	private int goods_total; //库存
	private int maishu; //加入购物车时

	
	public GouCheGood(int cart_id, String info_title, double now_price,
			int goods_total, String info_img) {
		// The parameters run price, then stock, then image, which differs from the field order, so
		// positional calls must follow the parameter list.
		super();
		this.cart_id = cart_id;
		this.info_title = info_title;
		this.now_price = now_price;
		this.goods_total = goods_total;
		this.info_img = info_img;
	}

	public GouCheGood() {
	}

	public int getCart_id() {
		return cart_id;
	}

	public void setCart_id(int cart_id) {
		this.cart_id = cart_id;
	}

	public String getInfo_title() {
		return info_title;
	}

	public void setInfo_title(String info_title) {
		this.info_title = info_title;
	}

	public double getNow_price() {
		return now_price;
	}

	public void setNow_price(double now_price) {
		this.now_price = now_price;
	}

	public int getGoods_total() {
		return goods_total;
	}

	public void setGoods_total(int goods_total) {
		this.goods_total = goods_total;
	}

	public String getInfo_img() {
		return info_img;
	}

	public void setInfo_img(String info_img) {
		this.info_img = info_img;
	}

	public int getMaishu() {
		return maishu;
	}

	public void setMaishu(int maishu) {
		this.maishu = maishu;
	}

}
