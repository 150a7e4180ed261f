/*
 * Requests User/UserInfo.aspx for one user, sending only UserId.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class UserInfoRequest extends RequestBuilder {
	
	public UserInfoRequest(Class<? extends BaseEntity> entityClass,String userId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "User/UserInfo.aspx";
		this.params.put("UserId", ""+userId);


	}

}
