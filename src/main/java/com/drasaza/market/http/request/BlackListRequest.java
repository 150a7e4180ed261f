/*
 * Requests one page of User/BlackList.aspx, sending only the page number.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class BlackListRequest extends RequestBuilder {
	
	public BlackListRequest(Class<? extends BaseEntity> entityClass,int page) {
		this.entityClass = entityClass;
		this.path = "User/BlackList.aspx";
		this.params.put("Page", ""+page);
	}

	
}
