// Replacement for xUtils' RequestParams (xUtils is not served): query-string and body parameters, in order.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> queryParams = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public List<String[]> getQueryStringParams() {
		return queryParams;
	}

	public List<String[]> getBodyParams() {
		return bodyParams;
	}
}
