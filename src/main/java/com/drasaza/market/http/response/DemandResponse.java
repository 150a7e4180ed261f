/*
 * Response tagged with a demand type given at construction; the field's 0 default is always
 * replaced, since the only constructor sets it.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class DemandResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private int DemandType = 0;

	public DemandResponse(int DemandType) {
		this.DemandType = DemandType;
	}

	public int getDemandType() {
		return DemandType;
	}
}
