/*
 * Sends Act LoveAlbum for one album id to Post.aspx with the client versionCode, leaving method
 * unchanged.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class LoveAlbumRequest extends RequestBuilder {
	
	public LoveAlbumRequest(Class<? extends BaseEntity> entityClass,long albumId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		this.params.put("Act", "LoveAlbum");
		this.params.put("AlbumId", ""+albumId);
		this.params.put("versionCode", ""+versionCode);
	}

}
