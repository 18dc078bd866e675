// Stand-in for xUtils 2's HttpUtils (not served by any registry): makes the request on a worker
// thread with HttpURLConnection and calls back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils
{
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack)
	{
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing and starts a new thread per request, unlike xUtils, whose send returns an
	 * HttpHandler that can cancel the request and runs it on a shared thread pool.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack)
	{
		new Thread("xutils-http")
		{
			@Override
			public void run()
			{
				try
				{
					final String body = request(method, url, params);
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (final Exception e)
				{
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							callBack.onFailure(new HttpException(e.getMessage(), e), String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}.start();
	}

	private static String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(method.name());
		if (method == HttpRequest.HttpMethod.POST)
		{
			byte[] form = (params == null ? "" : params.toFormBody()).getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(form);
			os.close();
		}
		if (conn.getResponseCode() >= 400)
		{
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		return new String(readAll(conn.getInputStream()), "UTF-8");
	}

	static byte[] readAll(InputStream is) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1)
		{
			out.write(buf, 0, n);
		}
		is.close();
		return out.toByteArray();
	}
}
