/*
 * Builds an EditComment request for Post.aspx that changes a comment's content and star value. It
 * also sends the device model and sets method to 2.
 */
package com.drasaza.market.http.request;

import android.os.Build;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

/***
 *用户修改评论请求
 *
 */
public class EditCommentRequest extends RequestBuilder {

	/**
	 * Unlike most requests in this package, this one takes no versionCode and sends none.
	 */
	public EditCommentRequest(Class<? extends BaseEntity> entityClass,
			long CommentId, String UserId, String Content,int Star) {
		this.entityClass = entityClass;

		this.path = "Post.aspx";
		params.put("Act", "EditComment");
		params.put("CommentId", "" + CommentId);
		params.put("UserId", "" + UserId);
		params.put("Content", Content);
		params.put("Star", "" + Star);
		// Phone comes from Build.MODEL, the model string Android reports for the device, not from
		// an argument.
		params.put("Phone", Build.MODEL);
		method = 2;
	}

}
