/*
 * Builds a paged request for Notice.aspx for one user. It sends no version code and no Act.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class NoticeRequest extends RequestBuilder {

	public NoticeRequest(Class<? extends BaseEntity> entityClass, String userId,
			int page) { 
		this.entityClass = entityClass;
		this.path = "Notice.aspx";
		params.put("Page", "" + page); 
		// userId is put as given, without the "" prefix.
		params.put("UserId", userId); 
	}
}
