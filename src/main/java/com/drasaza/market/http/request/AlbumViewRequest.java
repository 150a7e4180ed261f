/*
 * Builds a request for User/myAlbumView.aspx that names one album and the client version code.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class AlbumViewRequest extends RequestBuilder {

	public AlbumViewRequest(Class<? extends BaseEntity> entityClass,
			long albumId, int versionCode) {
		this.entityClass = entityClass;
		this.path = "User/myAlbumView.aspx";
		// The long id is sent as decimal text, e.g. 1024 becomes "1024".
		params.put("AlbumId", "" + albumId);
		params.put("versionCode", "" + versionCode);
	}
}
