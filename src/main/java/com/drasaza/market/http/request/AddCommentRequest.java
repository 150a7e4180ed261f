/*
 * Builds an AddComment submission to Post.aspx from the app, view and class ids, the star rating,
 * text and app version, and tags it with the device model.
 */
package com.drasaza.market.http.request;

import android.os.Build;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;
import com.drasaza.market.util.text.StringUtils;

public class AddCommentRequest extends RequestBuilder {
	
	public AddCommentRequest(Class<? extends BaseEntity> entityClass,
			long appId, long classId, String userId, String content,
			int star,String version,long viewId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		this.params.put("Act", "AddComment");
		this.params.put("AppId", ""+appId);
		this.params.put("ClassId", ""+classId);
		// Login is 0 when StringUtils.isEmpty accepts userId and 1 otherwise, so this flag follows
		// the user id alone.
		int login = StringUtils.isEmpty(userId)?0:1;
		this.params.put("Login", ""+login);
		// A null userId is sent as the text "null" through the string concatenation.
		this.params.put("UserId", ""+userId);
		this.params.put("Star", ""+star);
		this.params.put("Content", ""+content);
		this.params.put("Version", ""+version);
		this.params.put("Phone", ""+Build.MODEL);
		this.params.put("ViewId", ""+viewId);
		this.method = 2;

		this.params.put("versionCode", ""+versionCode);
	}

}
