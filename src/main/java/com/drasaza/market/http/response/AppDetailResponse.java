/*
 * Response that carries an app id given at construction and read through getAppId; the no-argument
 * constructor leaves it 0.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class AppDetailResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	private long appId;

	public AppDetailResponse() {
	}

	public AppDetailResponse(long appId) {
		this.appId = appId;
	}

	public long getAppId() {
		return appId;
	}
}
