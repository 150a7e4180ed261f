package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class AlbumHitsRequest extends RequestBuilder {
	
	public AlbumHitsRequest(Class<? extends BaseEntity> entityClass,long scoreId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Count.aspx";
		this.params.put("Act", "AlbumHits");
		// The scoreId argument fills the AlbumId parameter; no other id is sent.
		this.params.put("AlbumId", ""+scoreId);
		this.params.put("versionCode", ""+versionCode);
	}
}
