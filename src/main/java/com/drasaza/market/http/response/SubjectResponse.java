/*
 * HTTP response that only remembers the integer type it was built with and returns it from
 * getType.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class SubjectResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	private int mType;

	public SubjectResponse(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}
}
