/*
 * Requests one page of AlbumList.aspx, filtered by sort order and search key, with the client
 * versionCode.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class AlbumListRequest extends RequestBuilder {
	
	public AlbumListRequest(Class<? extends BaseEntity> entityClass,String sort,String key,int page,int versionCode) {
		this.entityClass = entityClass;
		this.path = "AlbumList.aspx";
		this.params.put("Sort", ""+sort);
		this.params.put("Page", ""+page);
		// Key is stored as given, without the string concatenation used for Sort and Page.
		this.params.put("Key", key);
		this.params.put("versionCode", ""+versionCode);
	}

}
