/*
 * Response that keeps a page index, starting at 1 and replaced through setIndex.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class GiftMyResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private int mIndex;

	public GiftMyResponse() {
		this.mIndex = 1;
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}
}
