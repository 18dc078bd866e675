/*
 * Maps a fixed set of brand display names to numeric brand ids, returned as strings.
 */
package com.selladex.kehu.utils;

public class BrandUtil {

	/**
	 * A name outside the six listed returns "0". A null brand throws NullPointerException, because
	 * equals is called on it.
	 */
	public static String getBrandId(String brand){
		int brandid=0;
		if(brand.equals("益力")){
			brandid=767476;
		}else if(brand.equals("景田")){
			brandid=767477;
		}else if(brand.equals("娃哈哈")){
			brandid=767478;
		}else if(brand.equals("怡宝")){
			brandid=767479;
		}else if(brand.equals("屈臣氏")){
			brandid=767480;
		}else if(brand.equals("农夫山泉")){
			brandid=767481;
		}
		return String.valueOf(brandid);
	}
	
}
