/*
 * Item in an order's goods list, sent as JSON with Gson.
 */
package com.selladex.kehu.entity;

public class BuyGoodInfo {

	/**
	 * Gson uses the field names as keys, so renaming info_id or count changes the keys in the
	 * request.
	 */
	private int info_id;
	private int count;

	public BuyGoodInfo(int info_id, int count) {
		super();
		this.info_id = info_id;
		this.count = count;
	}

}
