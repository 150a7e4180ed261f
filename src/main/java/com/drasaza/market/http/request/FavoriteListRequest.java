/*
 * Builds a request for Favorite.aspx listing a user's favorites by user id and IMEI. It sets
 * method to 2 and adds the version code.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class FavoriteListRequest extends RequestBuilder {

	public FavoriteListRequest(Class<? extends BaseEntity> entityClass,
			String userId, String imei,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Favorite.aspx";
		// The "" prefix sends a null userId or imei as the text "null". No Act parameter is added.
		params.put("UserId", "" + userId);
		params.put("IMEI", "" + imei);
		method=2;
		params.put("versionCode", "" + versionCode);
	}
}
