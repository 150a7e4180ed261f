/*
 * Response with a public position field that defaults to -1.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class MissionRewardResponse extends HttpResponse {
	public int position = -1;
}
