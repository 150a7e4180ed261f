/*
 * Fetches AppUpdateFilter.aspx with only the client versionCode as a parameter.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class AppUpdateFilterRequest extends RequestBuilder {
	
	public AppUpdateFilterRequest(Class<? extends BaseEntity> entityClass,int versionCode) {
		this.entityClass = entityClass;
		this.path = "AppUpdateFilter.aspx";
		this.params.put("versionCode", ""+versionCode);

	}

}
