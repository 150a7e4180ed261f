/*
 * Builds a GoldOlGame request for Get.aspx that carries only the Act value and the client version
 * code.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class GoldOlGameRequest extends RequestBuilder {

	public GoldOlGameRequest(Class<? extends BaseEntity> entityClass,
			int versionCode) {
		this.entityClass = entityClass;
		this.path = "Get.aspx";
		params.put("Act", "GoldOlGame");
		params.put("versionCode", "" + versionCode);
	}
}
