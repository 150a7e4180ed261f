/*
 * Sends an update id to AppUpdate.aspx with method 2, along with the client versionCode.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class AppUpdateRequest extends RequestBuilder {
	
	public AppUpdateRequest(Class<? extends BaseEntity> entityClass,String updateId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "AppUpdate.aspx";
		// A null updateId becomes the text "null" through the concatenation.
		this.params.put("UpdateId", ""+updateId);
		this.method = 2;
		this.params.put("versionCode", ""+versionCode);

	}

}
