/*
 * Builds a getNewApp request for Get.aspx that asks for apps after a given LastDateTime string,
 * plus the version code.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class NewAppRequest extends RequestBuilder {

	public NewAppRequest(Class<? extends BaseEntity> entityClass,
			String LastDateTime,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Get.aspx";
		params.put("Act", "getNewApp");
		// LastDateTime is sent in whatever text form the caller provides, with null becoming
		// "null".
		params.put("LastDateTime", "" + LastDateTime);
		params.put("versionCode", "" + versionCode);
	}
}
