/*
 * Builds two requests against the DianBo pages: the first lists a user's entries from
 * User/DianBo.aspx with method 2 and an optional search key, and the second fetches one entry from
 * User/DianBoView.aspx by id.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;
import com.drasaza.market.util.text.StringUtils;

public class DianBoRequest extends RequestBuilder {
	
	public DianBoRequest(Class<? extends BaseEntity> entityClass,
			String userId,int page,String key,int versionCode) {
		this.entityClass = entityClass;
		this.path = "User/DianBo.aspx";
		this.params.put("UserId", ""+userId);
		this.params.put("Page", ""+page);
		// Key is added only when StringUtils.isEmpty rejects it, so an empty search sends no Key
		// at all.
		if (!StringUtils.isEmpty(key)) this.params.put("Key", key);
		this.method = 2;
		this.params.put("versionCode", ""+versionCode);
	}
	
	public DianBoRequest(Class<? extends BaseEntity> entityClass,long id) {
		this.entityClass = entityClass;
		this.path = "User/DianBoView.aspx";
		this.params.put("Id", ""+id);
	}
	

}
