/*
 * Sends every backend request through one shared AsyncHttpClient and turns each reply into exactly
 * one call on the RequestFinishListener: onsuccess with the raw body text, or onFail with the
 * server's message. The four public methods differ only in HTTP verb and in which ReplyHandler
 * kind judges the reply. ReplyHandler parses the body once and checks the one field that decides
 * success for that backend.
 */
package com.bravanor.thumb.util;

import com.bravanor.thumb.listener.RequestFinishListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the app's backends. Callbacks come on the calling thread's looper.
 * Every reply that is not a JSON object (or no reply at all) gives onFail(null).
 */
public class HttpUtils {

	/**
	 * There is one client for the whole app, so any setting made on it applies to every request.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/** App API, GET: {"success":true,...} -> onsuccess(body); {"success":false,"msg":"..."} -> onFail(msg). */
	public static void AsyncHttpGet(RequestFinishListener listener, String url, RequestParams params) {
		client.get(url, params, new ReplyHandler(listener, ReplyHandler.APP));
	}

	/** App API, POST (form): same envelope as AsyncHttpGet. */
	public static void AsyncHttpPost(RequestFinishListener listener, String url, RequestParams params) {
		client.post(url, params, new ReplyHandler(listener, ReplyHandler.APP));
	}

	/** Weather service, GET: errNum 0 -> onsuccess(body); otherwise onFail(errMsg). */
	public static void AsyncHttpGet1(RequestFinishListener listener, String url, RequestParams params) {
		client.get(url, params, new ReplyHandler(listener, ReplyHandler.WEATHER));
	}

	/**
	 * Payment/lock gateway, POST (form): result "SUCCESS" -> onsuccess(body), the caller checks the
	 * sign; any other result -> onFail(msg).
	 */
	public static void AsyncHttpYdt(RequestFinishListener listener, String url, RequestParams params) {
		client.post(url, params, new ReplyHandler(listener, ReplyHandler.GATEWAY));
	}

	private static class ReplyHandler extends TextHttpResponseHandler {
		static final int APP = 0, WEATHER = 1, GATEWAY = 2;

		private final RequestFinishListener listener;
		private final int kind;

		ReplyHandler(RequestFinishListener listener, int kind) {
			this.listener = listener;
			this.kind = kind;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String body) {
			JSONObject obj = null;
			if (body != null) {
				try {
					obj = new JSONObject(body);
				} catch (JSONException e) {
					// not JSON: no usable reply
				}
			}
			if (obj == null) {
				listener.onFail(null);
			} else if (kind == APP) {
				// optBoolean gives false when success is missing, so {"msg":"x"} counts as a
				// failure and reports x.
				if (obj.optBoolean("success")) {
					listener.onsuccess(body);
				} else {
					// The null fallback means an absent msg reaches onFail as null, not as an
					// empty string.
					listener.onFail(obj.optString("msg", null));
				}
			} else if (kind == WEATHER) {
				// The -1 default makes a reply without errNum fail rather than pass; errNum 0 is
				// the only value that succeeds.
				if (obj.optInt("errNum", -1) == 0) {
					listener.onsuccess(body);
				} else {
					listener.onFail(obj.optString("errMsg", null));
				}
			} else {
				if ("SUCCESS".equals(obj.optString("result"))) {
					listener.onsuccess(body);
				} else {
					listener.onFail(obj.optString("msg", null));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
			// Non-2xx statuses come here too, so an error reply that carries a JSON message still
			// reports null.
			listener.onFail(null);
		}
	}
}
