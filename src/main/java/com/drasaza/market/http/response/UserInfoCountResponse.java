/*
 * Subclass of HttpResponse that adds no fields or behaviour of its own.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class UserInfoCountResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
}
