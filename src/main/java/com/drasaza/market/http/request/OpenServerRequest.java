/*
 * Builds a request for OpenServer.aspx where the caller chooses both the Act and the page. Here
 * the page is a String, not an int.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class OpenServerRequest extends RequestBuilder {

	public OpenServerRequest(Class<? extends BaseEntity> entityClass,
			String page, String act,int versionCode) {
		this.entityClass = entityClass;
		this.path = "OpenServer.aspx";
		// page and act are put unchanged, so a null reaches params as null.
		params.put("Page", page);
		params.put("Act", act);
		params.put("versionCode", "" + versionCode);
	}
}
