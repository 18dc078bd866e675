/*
 * One message item shown by XiaoXiAdapter.
 */
package com.selladex.kehu.entity;

public class XiaoXi {

	/**
	 * Sent as the "xiaoxi_id" extra when the row is tapped.
	 */
	private int info_id;
	private String info_title;
	/**
	 * Image path that XiaoXiAdapter rewrites into a "thumb_" thumbnail URL.
	 */
	private String info_img;
	private String info_jump_url;

	public XiaoXi(int info_id, String info_title, String info_img,
			String info_jump_url) {
		super();
		this.info_id = info_id;
		this.info_title = info_title;
		this.info_img = info_img;
		this.info_jump_url = info_jump_url;
	}

	public int getInfo_id() {
		return info_id;
	}

	public String getInfo_title() {
		return info_title;
	}

	public String getInfo_img() {
		return info_img;
	}

	public String getInfo_jump_url() {
		return info_jump_url;
	}

}
