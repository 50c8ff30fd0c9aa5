/*
 * A Volley GET request that writes the whole response body to downFile and delivers true to the
 * listener, with caching turned off. The write happens in parseNetworkResponse, which Volley runs
 * on its network thread. deliverResponse then runs on Volley's delivery thread, which is the main
 * thread by default.
 */
package com.selnevo.app88.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把响应内容写进downFile，不缓存
 */
public class DownLoadRequest extends Request<Boolean> {

	private final Response.Listener<Boolean> mListener;
	private final File downFile;

	public DownLoadRequest(String url, Response.ErrorListener errorListener, Response.Listener<Boolean> listener,
			File downFile) {
		super(Method.GET, url, errorListener);
		this.mListener = listener;
		this.downFile = downFile;
		setShouldCache(false);
	}

	public File getDownFile() {
		return downFile;
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		try {
			// Overwrites any existing file. The parent folder must already exist, or the
			// IOException is turned into an error response for the error listener.
			FileOutputStream out = new FileOutputStream(downFile);
			try {
				out.write(response.data);
			} finally {
				out.close();
			}
			// No cache entry is passed, in line with setShouldCache(false).
			return Response.success(true, null);
		} catch (IOException e) {
			return Response.error(new VolleyError(e));
		}
	}

	@Override
	protected void deliverResponse(Boolean response) {
		mListener.onResponse(response);
	}
}
