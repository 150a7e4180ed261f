/*
 * Builds a paged request for User/myReplay.aspx listing replies for a user, with the page number
 * and version code.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class MyReplyRequest extends RequestBuilder {

	public MyReplyRequest(Class<? extends BaseEntity> entityClass,
			String userId, int versionCode,int page) {
		this.entityClass = entityClass;
		this.path = "User/myReplay.aspx";
		// userId is put as given, while page and versionCode become decimal text.
		params.put("UserId", userId);
		params.put("Page", "" + page);
		params.put("versionCode", "" + versionCode);
	}

}
