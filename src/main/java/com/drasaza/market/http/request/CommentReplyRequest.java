/*
 * Fetches one page of replies to a comment from Get.aspx under Act CommentReply.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class CommentReplyRequest extends RequestBuilder {
	
	public CommentReplyRequest(Class<? extends BaseEntity> entityClass,
			long commentId,long appId,int page
			) {
		this.entityClass = entityClass;
		this.path = "Get.aspx";
		this.params.put("Act", "CommentReply");
		this.params.put("CommentId", ""+commentId);
		// AppId is sent only when positive, so for 0 or -1 the parameter is left out entirely.
		if(appId>0)this.params.put("AppId", ""+appId);
		this.params.put("Page",""+page);
	}
	
}
