/*
 * Sends editUserName to Post.aspx with method 2 to set a new user name for the given user id, both
 * converted to strings.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class EditUserNameRequest extends RequestBuilder {
	
	public EditUserNameRequest(Class<? extends BaseEntity> entityClass,String userId,String userName) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		this.params.put("Act", "editUserName");
		this.params.put("userId", ""+userId);
		this.params.put("UserName", ""+userName);
		this.method = 2;

	}

}
