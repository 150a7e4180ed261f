/*
 * Sends reportComment to Post.aspx with method 2, naming the comment, the reporting user and the
 * explanation text; the user id and explanation go in raw.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class ReportCommentRequest extends RequestBuilder {
	// 举报评论
	public ReportCommentRequest(Class<? extends BaseEntity> entityClass,
			long commentId,String userId,String explain
			) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		this.params.put("Act", "reportComment");
		this.params.put("CommentId", ""+commentId);
		this.params.put("UserId", userId);
		this.params.put("Explain", explain);
		this.method = 2;
	}
	
}
