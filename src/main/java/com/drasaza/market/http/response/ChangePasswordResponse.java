/*
 * Empty HttpResponse subtype for the change-password request, nothing added.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class ChangePasswordResponse extends HttpResponse {
	public ChangePasswordResponse() {
	}
}
