// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls. The answer of an HTTP request: status and body.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final int statusCode;
	public T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
