package com.drasaza.market.http.request;

import android.os.Build;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;
import com.drasaza.market.util.text.StringUtils;

/**
 * Two AddReply forms share Post.aspx: one keyed by Id (the comment id) with a Login flag, one
 * keyed by CommentId with a target user and the device model.
 */
public class AddReplyRequest extends RequestBuilder {

	public AddReplyRequest(Class<? extends BaseEntity> entityClass,
			long commentId,String userId,String content,
			int versionCode
			) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		this.params.put("Act", "AddReply");
		this.params.put("Id", ""+commentId);
		// Login is 0 when StringUtils treats userId as empty, else 1; a null userId still reaches
		// UserId as the text "null".
		int login = StringUtils.isEmpty(userId)?0:1;
		this.params.put("Login", ""+login);
		this.params.put("UserId", ""+userId);
		this.params.put("Content", ""+content);
		this.method = 2;
		this.params.put("versionCode", ""+versionCode);
	}
	
	public AddReplyRequest(Class<? extends BaseEntity> entityClass,
			long commentId,String userId,String touserId,String content
			) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		this.params.put("Act", "AddReply");
		this.params.put("CommentId", ""+commentId);
		this.params.put("UserId", userId);
		this.params.put("toUserId", ""+touserId);
		this.params.put("Content", ""+content);
		this.method = 2;
		this.params.put("Phone", Build.MODEL);
	}
}
