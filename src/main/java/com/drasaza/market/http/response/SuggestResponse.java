/*
 * HTTP response tied to one app, whose id is fixed when the object is created.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class SuggestResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	private long mAppId;

	public SuggestResponse(long appId) {
		mAppId = appId;
	}
	
}
