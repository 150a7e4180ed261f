/*
 * Fetches UserInfoCount from Get.aspx for one user id, along with the client versionCode.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class UserInfoCountRequest extends RequestBuilder {
	
	public UserInfoCountRequest(Class<? extends BaseEntity> entityClass,
			String userId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Get.aspx";
		this.params.put("Act", "UserInfoCount");
		this.params.put("UserId", ""+userId);
		this.params.put("versionCode", ""+versionCode);
	}

}
