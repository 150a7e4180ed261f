/*
 * Asks Get.aspx, under Act getFanLiInfo, for info on one app.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class FanLiInfoRequest extends RequestBuilder {
	
	public FanLiInfoRequest(Class<? extends BaseEntity> entityClass,Long appId) {
		this.entityClass = entityClass;
		this.path = "Get.aspx";
		this.params.put("Act", "getFanLiInfo");
		// appId is a boxed Long, so a null becomes the text "null".
		this.params.put("AppId",""+appId);

	}

}
