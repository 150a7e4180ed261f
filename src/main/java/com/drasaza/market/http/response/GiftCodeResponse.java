/*
 * Response with a detail flag that starts false, is set false again in the constructor, and is
 * changed through setDetail.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class GiftCodeResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	private boolean isDetail = false;

	public GiftCodeResponse() {
		isDetail = false;
	}

	public boolean getDetail() {
		return isDetail;

	}

	public void setDetail(boolean isDetail) {
		this.isDetail = isDetail;

	}
}
