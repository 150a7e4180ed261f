/*
 * Queries User/myTask.aspx under Act DailyShare for one user with the client versionCode; a null
 * userId is sent as "null".
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class DailyShareTaskRequest extends RequestBuilder {
	
	public DailyShareTaskRequest(Class<? extends BaseEntity> entityClass,
			String userId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "User/myTask.aspx";
		this.params.put("UserId", ""+userId);
		this.params.put("Act", "DailyShare");
		this.params.put("versionCode", ""+versionCode);
	}

}
