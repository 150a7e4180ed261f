/*
 * Asks Get.aspx, under Act getAppId, for the id of the app with the given package name, which is
 * sent unchanged.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class AppIdRequest extends RequestBuilder {
	
	public AppIdRequest(Class<? extends BaseEntity> entityClass,String packageName,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Get.aspx";
		this.params.put("Act", "getAppId");
		this.params.put("PackageName", packageName);
		this.params.put("versionCode", ""+versionCode);

	}

}
