/*
 * Queries User/myTask.aspx under Act DailyLogin for one user with the client versionCode; a null
 * userId is sent as "null".
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class DailyLoginTaskRequest extends RequestBuilder {
	
	public DailyLoginTaskRequest(Class<? extends BaseEntity> entityClass,
			String userId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "User/myTask.aspx";
		this.params.put("UserId", ""+userId);
		this.params.put("Act", "DailyLogin");
		this.params.put("versionCode", ""+versionCode);
	}

}
