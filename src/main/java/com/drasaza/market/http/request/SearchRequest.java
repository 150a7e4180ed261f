/*
 * Builds a request for Search.aspx that sets only the entity class and path and adds no
 * parameters.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class SearchRequest extends RequestBuilder {

	public SearchRequest(Class<? extends BaseEntity> entityClass) {
		this.entityClass = entityClass;
		this.path = "Search.aspx";
	}
}
