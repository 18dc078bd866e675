// Stand-in for xUtils 2's ResponseInfo (not served by any registry): the body of an answer.
package com.lidroid.xutils.http;

public class ResponseInfo<T>
{
	public final T result;

	public ResponseInfo(T result)
	{
		this.result = result;
	}
}
