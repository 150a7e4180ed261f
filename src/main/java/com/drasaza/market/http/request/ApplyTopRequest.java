/*
 * Submits an ApplyTop action to Post.aspx for one comment on behalf of a user; method stays as
 * RequestBuilder sets it.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class ApplyTopRequest extends RequestBuilder {
	
	public ApplyTopRequest(Class<? extends BaseEntity> entityClass,long commentId,String userId) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		this.params.put("Act", "ApplyTop");
		this.params.put("UserId", userId);
		this.params.put("CommentId", ""+commentId);
	}

}
