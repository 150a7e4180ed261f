/*
 * Builds an editAlbumTitle request for Post.aspx with the album id, user id, new title and version
 * code, and sets method to 2.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class EditAlbumTitleRequest extends RequestBuilder {

	public EditAlbumTitleRequest(Class<? extends BaseEntity> entityClass,
			long AlbumId, String UserId, String Title,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		params.put("Act", "editAlbumTitle");
		params.put("AlbumId", "" + AlbumId);
		params.put("UserId", UserId);
		// Title is put as given. Escaping of spaces or "&" is left to whatever sends params.
		params.put("Title", Title);
		params.put("versionCode", "" + versionCode);
		method=2;
		
	}
}
