/*
 * Builds a postAlbum request that names one album by id, with the client version code. method
 * keeps its inherited value.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class PostAlbumRequest extends RequestBuilder {

	public PostAlbumRequest(Class<? extends BaseEntity> entityClass,
			long albumId,int versionCode) {
		this.entityClass = entityClass;
		// The page name is lower-case "post.aspx" here, while most requests in this package use
		// "Post.aspx".
		this.path = "post.aspx";
		params.put("Act", "postAlbum");
		params.put("AlbumId", "" + albumId);
		params.put("versionCode", "" + versionCode);
	}
}
