/*
 * Builds comment list queries in two forms: the first lists a user's own comments from
 * User/myComment.aspx, and the second lists comments on an app view from Comment.aspx with sort,
 * class and a Login flag.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;
import com.drasaza.market.util.text.StringUtils;

public class CommentListRequest extends RequestBuilder {
	
	public CommentListRequest(Class<? extends BaseEntity> entityClass,
			 String userId,int versionCode,int page) {
		this.entityClass = entityClass;
		this.path = "User/myComment.aspx";
		// userId goes in raw here, while the second constructor converts it by concatenation.
		this.params.put("UserId", userId);
		this.params.put("Page", ""+page);
		this.params.put("versionCode", ""+versionCode);
	}
	
	public CommentListRequest(Class<? extends BaseEntity> entityClass,
			long appId,long viewId, long classId, String userId,int page,String sort,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Comment.aspx";
		this.params.put("AppId", ""+appId);
		this.params.put("ClassId", ""+classId);
		this.params.put("ViewId", ""+viewId);
		
		// Login is 0 when StringUtils.isEmpty accepts userId and 1 otherwise.
		int login = StringUtils.isEmpty(userId)?0:1;
		this.params.put("Login", ""+login);
		this.params.put("Sort", ""+sort);
		this.params.put("UserId", ""+userId);
		this.params.put("Page", ""+page);
		this.params.put("versionCode", ""+versionCode);

	}
}
