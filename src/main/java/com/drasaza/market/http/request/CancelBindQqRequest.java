/*
 * Sends cancelBindQQ to Post.aspx with method 2; the key is lower-case userId, not the UserId used
 * by most requests here.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class CancelBindQqRequest extends RequestBuilder {
	
	public CancelBindQqRequest(Class<? extends BaseEntity> entityClass,String userId) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		this.params.put("Act", "cancelBindQQ");
		this.params.put("userId", ""+userId);
		this.method = 2;

	}

}
