/*
 * Builds an AddFavorite request for Post.aspx from the user id, IMEI, app id, serial and client
 * version code.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class AddFavoriteRequest extends RequestBuilder {

	public AddFavoriteRequest(Class<? extends BaseEntity> entityClass,
			String userId, String imei, String appId,String serial,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		params.put("Act", "AddFavorite");
		// The "" prefix makes a null userId, imei or appId arrive as the text "null". serial is
		// put as given.
		params.put("UserId", "" + userId);
		params.put("IMEI", "" + imei);
		params.put("AppId", "" + appId);
		params.put("serial", serial);
		// method is set to 2 here, as in the other Post.aspx requests in this package.
		method=2;
		params.put("versionCode", "" + versionCode);
	}
}
