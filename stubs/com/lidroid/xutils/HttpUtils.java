// Replacement for xUtils' HttpUtils (xUtils is not served): hands each request on to loopj's AsyncHttpClient.
// A GET sends every parameter in the query string; a POST sends the body parameters as a form. The callback
// runs on the Looper of the thread that called send (the main thread for the app's callers).
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HttpUtils {

	private final AsyncHttpClient client = new AsyncHttpClient();

	public HttpUtils() {
	}

	public HttpUtils(int timeout) {
		client.setTimeout(timeout);
	}

	public void send(HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
		List<String[]> query = new ArrayList<String[]>();
		List<String[]> body = new ArrayList<String[]>();
		if (params != null) {
			query.addAll(params.getQueryStringParams());
			body.addAll(params.getBodyParams());
		}
		if (method == HttpMethod.GET) {
			query.addAll(body);
			body.clear();
		}
		String fullUrl = withQuery(url, query);
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				callBack.onSuccess(new ResponseInfo<String>(responseString));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				String msg = throwable != null && throwable.getMessage() != null ? throwable.getMessage()
						: "HTTP " + statusCode;
				callBack.onFailure(new HttpException(msg, throwable), msg);
			}
		};
		if (method == HttpMethod.GET) {
			client.get(fullUrl, handler);
		} else {
			com.loopj.android.http.RequestParams form = new com.loopj.android.http.RequestParams();
			for (String[] p : body) {
				form.put(p[0], p[1]);
			}
			client.post(fullUrl, form, handler);
		}
	}

	private static String withQuery(String url, List<String[]> query) {
		if (query.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		if (url.endsWith("?") || url.endsWith("&")) {
			// already open for parameters, e.g. "http://host/x.htm?"
		} else if (url.indexOf('?') >= 0) {
			sb.append('&');
		} else {
			sb.append('?');
		}
		for (int i = 0; i < query.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(encode(query.get(i)[0])).append('=').append(encode(query.get(i)[1]));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
