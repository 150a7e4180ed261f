/*
 * Sends cancelBindWX to Post.aspx with method 2; like the QQ variant, the key is lower-case
 * userId.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class CancelBindWxRequest extends RequestBuilder {
	
	public CancelBindWxRequest(Class<? extends BaseEntity> entityClass,String userId) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		this.params.put("Act", "cancelBindWX");
		this.params.put("userId", ""+userId);
		this.method = 2;

	}

}
