/*
 * Holds one water ticket the user owns. It pairs the owned ticket's id with its ticket kind,
 * title, per-ticket water count, ticket count, unit price, display title and image. The two
 * constructors differ only in whether water_have and ticket_freezing are set. A boolean checked
 * flag, set by neither constructor, records selection through isChecked and setChecked.
 */
package com.selladex.kehu.entity;

/**
 * 用户饮用水充值卡的 Bean
 */
public class Piao {

	private int ticket_id; //用户所拥有的
	private int ticket_info_id; //水票的种类

	private String ticket_title; //水票种类名
	private int water_num; //每张水票所含水的数量
	private int ticket_num; //现在的水票总张数
	private double ticket_price;//水票的单价
	private String true_title; //水票真名
	private String ticket_img;
	/**
	 * Stored as given, not computed from water_num and ticket_num, so setTicket_num(3) leaves
	 * water_have unchanged; keep the fields in step when changing either one.
	 */
	private int water_have; //水票共含水数
	private int ticket_freezing;// 0 未冻结  1 冻结
	/**
	 * Starts false in every constructor. The isChecked/setChecked pair follows boolean bean
	 * naming, so bean tools see a property called checked.
	 */
	private boolean isChecked;

	public Piao() {
	}
	
	public Piao(int ticket_id, int ticket_info_id, String ticket_title,
			int water_num, int ticket_num, double ticket_price,
			String true_title, String ticket_img) {
		// Short form: water_have and ticket_freezing stay 0, and 0 in ticket_freezing reads as not
		// frozen.
		super();
		this.ticket_id = ticket_id;
		this.ticket_info_id = ticket_info_id;
		this.ticket_title = ticket_title;
		this.water_num = water_num;
		this.ticket_num = ticket_num;
		this.ticket_price = ticket_price;
		this.true_title = true_title;
		this.ticket_img = ticket_img;
	}
	
	public Piao(int ticket_id, int ticket_info_id, String ticket_title,
			int water_num, int ticket_num, double ticket_price,
			String true_title, String ticket_img, int water_have,
			int ticket_freezing) {
		super();
		this.ticket_id = ticket_id;
		this.ticket_info_id = ticket_info_id;
		this.ticket_title = ticket_title;
		this.water_num = water_num;
		this.ticket_num = ticket_num;
		this.ticket_price = ticket_price;
		this.true_title = true_title;
		this.ticket_img = ticket_img;
		this.water_have = water_have;
		this.ticket_freezing = ticket_freezing;
	}
	public int getTicket_id() {
		return ticket_id;
	}

	public void setTicket_id(int ticket_id) {
		this.ticket_id = ticket_id;
	}

	public int getTicket_info_id() {
		return ticket_info_id;
	}

	public void setTicket_info_id(int ticket_info_id) {
		this.ticket_info_id = ticket_info_id;
	}

	public String getTicket_title() {
		return ticket_title;
	}

	public void setTicket_title(String ticket_title) {
		this.ticket_title = ticket_title;
	}

	public int getWater_num() {
		return water_num;
	}

	public void setWater_num(int water_num) {
		this.water_num = water_num;
	}

	public int getTicket_num() {
		return ticket_num;
	}

	public void setTicket_num(int ticket_num) {
		this.ticket_num = ticket_num;
	}

	public double getTicket_price() {
		return ticket_price;
	}

	public void setTicket_price(double ticket_price) {
		this.ticket_price = ticket_price;
	}

	public String getTrue_title() {
		return true_title;
	}

	public void setTrue_title(String true_title) {
		this.true_title = true_title;
	}

	public String getTicket_img() {
		return ticket_img;
	}

	public void setTicket_img(String ticket_img) {
		this.ticket_img = ticket_img;
	}

	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getWater_have() {
		return water_have;
	}

	public void setWater_have(int water_have) {
		this.water_have = water_have;
	}

	public int getTicket_freezing() {
		return ticket_freezing;
	}

	public void setTicket_freezing(int ticket_freezing) {
		this.ticket_freezing = ticket_freezing;
	}

}
