/*
 * Re-encodes a string by turning it into bytes in one charset and then decoding those bytes with
 * another.
 */
package com.selladex.kehu.utils;

import java.io.UnsupportedEncodingException;

public class CharsetChange {
	/*
	 * 传入一个编码字符串进行编码转换
	 * */
	public static  String changeCharset(String str,String newCharset)
			throws UnsupportedEncodingException {
		// The platform default charset produces the bytes. A null string returns null before the
		// charset name is used, so an unknown name throws only for non-null input.
		if (str != null) {
			// 用默认字符编码解码字符串。
			byte[] bs = str.getBytes();
			// 用新的字符编码生成字符串
			return new String(bs, newCharset);
		}
		return null;
	}
	/*
	 * 传入一个编码字符串进行编码转换
	 * */
	public static String changeCharset(String str, String oldCharset, String newCharset)
			throws UnsupportedEncodingException {
		if (str != null) {
			// 用旧的字符编码解码字符串。解码可能会出现异常。
			byte[] bs = str.getBytes(oldCharset);
			// 用新的字符编码生成字符串
			return new String(bs, newCharset);
		}
		return null;
	}
}
