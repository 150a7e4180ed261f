/*
 * Asks Get.aspx for getNewVersion with method 2, sending an update info string and the client
 * versionCode.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class NewVersionRequest extends RequestBuilder {
	
	public NewVersionRequest(Class<? extends BaseEntity> entityClass,
							 String updateInfo,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Get.aspx";
		this.params.put("Act", "getNewVersion");
		this.params.put("UpdateInfo", ""+updateInfo);
		this.method = 2;

		this.params.put("versionCode", ""+versionCode);
	}
}
