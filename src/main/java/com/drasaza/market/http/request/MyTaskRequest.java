/*
 * Builds a request for User/myTask.aspx listing a user's tasks. No Act parameter is set.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class MyTaskRequest extends RequestBuilder {

	public MyTaskRequest(Class<? extends BaseEntity> entityClass,
			String userId, int versionCode) {
		this.entityClass = entityClass;
		this.path = "User/myTask.aspx";
		// The "" prefix turns a null userId into the text "null".
		params.put("UserId", "" + userId);
		params.put("versionCode", "" + versionCode);
	}

}
