/*
 * Requests Category.aspx with no parameters, relying only on the entity class and path.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class CategoryRequest extends RequestBuilder {
	
	public CategoryRequest(Class<? extends BaseEntity> entityClass) {
		this.entityClass = entityClass;
		this.path = "Category.aspx";
	}

}
