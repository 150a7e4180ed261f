/*
 * Response carrying a gift id from its constructor and a detail flag that starts false and is
 * changed through setDetail; both fields are package-visible.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class GiftCodeMessageResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	int mGiftId;
	boolean isDetail = false;

	public GiftCodeMessageResponse(int giftId) {
		this.mGiftId = giftId;
	}

	public int getGiftId() {
		return mGiftId;
	}

	public void setDetail(boolean isDetail) {
		this.isDetail = isDetail;
	}

	public boolean getDetail() {
		return isDetail;

	}

}
