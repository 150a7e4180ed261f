/*
 * Builds an editAlbumContent request for Post.aspx. It carries the album id, user id, new content
 * and version code, with method set to 2.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class EditAlbumContentRequest extends RequestBuilder {

	public EditAlbumContentRequest(Class<? extends BaseEntity> entityClass,
			long AlbumId, String UserId, String Content,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		params.put("Act", "editAlbumContent");
		params.put("AlbumId", "" + AlbumId);
		params.put("UserId", UserId);
		// UserId and Content are put without the "" prefix, so a null value is handed to params as
		// null.
		params.put("Content", Content);
		params.put("versionCode", "" + versionCode);
		method=2;
		
	}
}
