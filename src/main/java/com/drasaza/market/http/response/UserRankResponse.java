/*
 * HTTP response whose public rankType starts at -1 until a caller assigns it.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class UserRankResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	public int rankType = -1;

}
