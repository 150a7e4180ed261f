/*
 * Response holding comment content text set by the caller; it stays null until setContent runs.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class DocommentResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private String Content;

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

}
