/*
 * Loads a string-array resource by id using the given Context.
 */
package com.selladex.kehu.utils;

import android.content.Context;

/**
 * 
  * @ClassName: RW_Array_XML
  * @Description: 读取res/values中配置的array资源
  *
 */
public class RW_Array_XML {
	
	public static String[] ReadXmlToArray(Context ctx,int ArrayResId){
		String[] strArray=null;
		// getStringArray throws Resources.NotFoundException when the id is missing, so this method
		// never returns null.
		strArray=ctx.getResources().getStringArray(ArrayResId);
		
		return strArray;
	}

}
