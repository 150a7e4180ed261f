/*
 * Builds an editAlbumApp request for Post.aspx that replaces an album's app list. It sends the
 * album id, user id, list string and version code, with method 2.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class EditAlbumAppsRequest extends RequestBuilder {

	public EditAlbumAppsRequest(Class<? extends BaseEntity> entityClass,
			long AlbumId, String UserId, String AppIdList,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		params.put("Act", "editAlbumApp");
		params.put("AlbumId", "" + AlbumId);
		params.put("UserId", UserId);
		// AppIdList is passed through as one string, so whatever separator the caller used reaches
		// the server unchanged.
		params.put("AppIdList", AppIdList);
		params.put("versionCode", "" + versionCode);
		method=2;
		
	}
}
