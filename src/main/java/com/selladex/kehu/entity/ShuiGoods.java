/*
 * One line of goods in an order detail, built from each entry of the server's order_goods array.
 */
package com.selladex.kehu.entity;

public class ShuiGoods {

	private int goods_id;
	private String goods_name;
	private String goods_img;
	private int goods_number;
	/**
	 * Price is kept as a double exactly as parsed from the response.
	 */
	private double goods_price;
	private int use_tickets;

	/**
	 * use_tickets is not set here and stays 0 until setUse_tickets is called.
	 */
	public ShuiGoods(int goods_id, String goods_name, String goods_img,
			int goods_number, double goods_price) {
		super();
		this.goods_id = goods_id;
		this.goods_name = goods_name;
		this.goods_img = goods_img;
		this.goods_number = goods_number;
		this.goods_price = goods_price;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public double getGoods_price() {
		return goods_price;
	}

	public int getUse_tickets() {
		return use_tickets;
	}

	public void setUse_tickets(int use_tickets) {
		this.use_tickets = use_tickets;
	}

}
