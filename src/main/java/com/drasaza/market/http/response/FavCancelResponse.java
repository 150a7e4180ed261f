/*
 * Empty HttpResponse subtype for cancelling a favourite, nothing added.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class FavCancelResponse extends HttpResponse {
	public FavCancelResponse() {
	}
}
