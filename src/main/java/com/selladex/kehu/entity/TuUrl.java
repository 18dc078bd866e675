/*
 * One carousel entry: an image path, plus the link and title passed to TuUrlDetailAct when it is
 * tapped.
 */
package com.selladex.kehu.entity;

public class TuUrl {

	/**
	 * Relative path that is appended to XNGlobal.picUrl to load the image.
	 */
	private String img;
	private String jump_url;
	private String title;

	public TuUrl(String img, String jump_url, String title) {
		super();
		this.img = img;
		this.jump_url = jump_url;
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public String getJump_url() {
		return jump_url;
	}

	public String getTitle() {
		return title;
	}

}
