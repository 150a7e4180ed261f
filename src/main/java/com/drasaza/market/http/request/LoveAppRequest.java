/*
 * Sends Act Love for one app id to Post.aspx with the client versionCode, leaving method
 * unchanged.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class LoveAppRequest extends RequestBuilder {
	
	public LoveAppRequest(Class<? extends BaseEntity> entityClass,long appId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		this.params.put("Act", "Love");
		this.params.put("AppId", ""+appId);
		this.params.put("versionCode", ""+versionCode);

	}

}
