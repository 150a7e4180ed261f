/*
 * Response holding an app id as a string; the constructor sets it to an empty string, not null.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class FavCancelForListResponse extends HttpResponse {
	private String AppId;

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public FavCancelForListResponse() {
		this.AppId = "";
	}
}
