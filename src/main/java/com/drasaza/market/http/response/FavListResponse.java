/*
 * Response with a needServerData flag, true from the constructor and changeable by setter; the
 * field has no initializer, so nothing resets that true.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class FavListResponse extends HttpResponse {
	public FavListResponse() {
		this.needServerData = true;
	}

	private boolean needServerData;

	public boolean getNeedServerData() {
		return this.needServerData;
	}

	public void setNeedServerData(boolean needServerData) {
		this.needServerData = needServerData;
	}
}
