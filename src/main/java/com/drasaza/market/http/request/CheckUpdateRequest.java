/*
 * Sends the client versionCode to a path that is a full absolute URL, not a bare page name like
 * the other requests.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class CheckUpdateRequest extends RequestBuilder {
	
	public CheckUpdateRequest(Class<? extends BaseEntity> entityClass,int versionCode) {
		this.entityClass = entityClass;
		this.path = "http://m.appstore.example/CheckUpdate.aspx";
		this.params.put("versionCode", ""+versionCode);
	}

}
