// Replacement for xUtils' HttpRequest (xUtils is not served): only its HttpMethod.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
