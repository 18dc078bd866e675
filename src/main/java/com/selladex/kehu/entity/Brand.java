package com.selladex.kehu.entity;

//品牌
public class Brand {
	private String brandId;// 品牌id
	private String name;// 品牌名

	/**
	 * Fields are private and assigned nowhere in this class, so both stay null.
	 */
	public Brand() {
	}

}
