/*
 * Builds the request for Home.aspx, which sends only the client version code.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class HomeRequest extends RequestBuilder {

	public HomeRequest(Class<? extends BaseEntity> entityClass,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Home.aspx";
		params.put("versionCode", "" + versionCode);
	}
}
