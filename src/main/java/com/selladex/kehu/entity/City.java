/*
 * City record: a name and id, a brand list, a phone number and carousel images used by the home
 * screen.
 */
package com.selladex.kehu.entity;

import java.util.List;

public class City {

	private String name;
	private String id;
	/**
	 * brandTexts and brandIds are parallel arrays, read with the same grid position.
	 */
	private String[] brandTexts;
	private String[] brandIds;
	private String phone;
	private List<TuUrl> tuUrls;

	/**
	 * Leaves the brands, phone and tuUrls null; setCity in ViewPagerActivity loops over tuUrls and
	 * brandTexts, so it needs a City built with the six-argument constructor.
	 */
	public City(String name, String id) {
		super();
		this.name = name;
		this.id = id;
	}

	public City(String city_name, String city_id, String[] brandTexts,
			String[] brandIds, String phone, List<TuUrl> tuUrls) {
		super();
		this.name = city_name;
		this.id = city_id;
		this.brandTexts = brandTexts;
		this.brandIds = brandIds;
		this.phone = phone;
		this.tuUrls = tuUrls;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String[] getBrandTexts() {
		return brandTexts;
	}

	public String[] getBrandIds() {
		return brandIds;
	}

	public String getPhone() {
		return phone;
	}

	public List<TuUrl> getTuUrls() {
		return tuUrls;
	}

}
