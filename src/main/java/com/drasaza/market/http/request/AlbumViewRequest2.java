/*
 * Requests one page of AlbumView.aspx for an album, sending the caller's flag as isLogin along
 * with the client versionCode.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class AlbumViewRequest2 extends RequestBuilder {
	
	public AlbumViewRequest2(Class<? extends BaseEntity> entityClass,
			long albumId,int page,int login,int versionCode) {
		this.entityClass = entityClass;
		this.path = "AlbumView.aspx";
		// login is forwarded as given, not derived from a user id.
		this.params.put("AlbumId", albumId+"");
		this.params.put("isLogin",login+"");
		this.params.put("Page", page+"");
		this.params.put("versionCode", ""+versionCode);
	}

}
