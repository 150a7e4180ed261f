/*
 * Reports a hit on one album to Count.aspx under Act AlbumHits, sending the album id and the
 * client versionCode as strings.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class AlbumHitsRequest extends RequestBuilder {
	
	public AlbumHitsRequest(Class<? extends BaseEntity> entityClass,long albumId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Count.aspx";
		this.params.put("Act", "AlbumHits");
		this.params.put("AlbumId", ""+albumId);
		this.params.put("versionCode", ""+versionCode);
	}
}
