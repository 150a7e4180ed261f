/*
 * Requests AppView.aspx details for one app id, sending the id and the client versionCode as
 * strings.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class AppViewRequest extends RequestBuilder {
	
	public AppViewRequest(Class<? extends BaseEntity> entityClass,long appId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "AppView.aspx";
		this.params.put("AppId", ""+appId);

		this.params.put("versionCode", ""+versionCode);

	}

}
