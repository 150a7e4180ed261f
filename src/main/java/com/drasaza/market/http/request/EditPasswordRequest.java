/*
 * Sends editPassWord1 to Post.aspx with method 2, carrying the user id, the old password and the
 * new one as strings.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class EditPasswordRequest extends RequestBuilder {
	
	public EditPasswordRequest(Class<? extends BaseEntity> entityClass,String userId,String oldPassword,String password) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		this.params.put("Act", "editPassWord1");
		this.params.put("userId", ""+userId);
		// Null values are not left out: the concatenation sends them as the text "null".
		this.params.put("oldPassWord", ""+oldPassword);
		this.params.put("PassWord", ""+password);
		this.method = 2;

	}

}
