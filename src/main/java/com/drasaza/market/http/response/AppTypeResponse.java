/*
 * Empty response type for app types, adding nothing to HttpResponse.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class AppTypeResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	public AppTypeResponse() {
	}
}
