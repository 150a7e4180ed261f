/*
 * Builds a paged request for Gift_My.aspx listing the gifts belonging to a user, together with the
 * client version code.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class MyGiftsRequest extends RequestBuilder {

	public MyGiftsRequest(Class<? extends BaseEntity> entityClass, int page,
			String userId, int versionCode) {
		this.entityClass = entityClass;
		this.path = "Gift_My.aspx";
		params.put("Page", "" + page);
		// A null userId is sent as the text "null" because of the "" prefix.
		params.put("UserId", "" + userId);
		params.put("versionCode", "" + versionCode);
	}
}
