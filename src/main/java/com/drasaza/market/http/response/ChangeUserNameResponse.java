/*
 * Response that holds a user name set by the caller; it stays null until setUserName is called.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

public class ChangeUserNameResponse extends HttpResponse {

	private String userName;

	public ChangeUserNameResponse() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
