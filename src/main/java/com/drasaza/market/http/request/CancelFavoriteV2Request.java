/*
 * Builds the same CancelFavorite request as CancelFavoriteRequest. Its path, Act value, parameter
 * names and method value are all identical.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class CancelFavoriteV2Request extends RequestBuilder {

	public CancelFavoriteV2Request(Class<? extends BaseEntity> entityClass,
			String userId, String imei, String appId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		params.put("Act", "CancelFavorite");
		// The "" prefix turns null arguments into the text "null". This matches
		// CancelFavoriteRequest.
		params.put("UserId", "" + userId);
		params.put("IMEI", "" + imei);
		params.put("AppId", "" + appId);
		method=2;
		params.put("versionCode", "" + versionCode);
	}
}
