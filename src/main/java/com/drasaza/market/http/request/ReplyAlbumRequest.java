/*
 * Builds a replyAlbum request for post.aspx with method 2. It sends the album id, content, author
 * and target user ids, version code and device model.
 */
package com.drasaza.market.http.request;

import android.os.Build;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

/***
 * 回复评论
 * 
 */
public class ReplyAlbumRequest extends RequestBuilder {

	public ReplyAlbumRequest(Class<? extends BaseEntity> entityClass, long AlbumId,String Content,String UserId,String ToUserId,int versionCode) {
		this.entityClass = entityClass;

		this.path = "post.aspx";
		params.put("Act", "replyAlbum"); 
		params.put("AlbumId", "" + AlbumId);
		// The "" prefix sends null content or ids as the text "null".
		params.put("Content", ""+Content);
		params.put("UserId", ""+UserId);
		params.put("toUserId", ""+ToUserId);
		params.put("versionCode", "" + versionCode);
		method=2;
		// Phone is taken from Build.MODEL, the device model string, and is put after method is
		// set.
		params.put("Phone",Build.MODEL);
	}

}
