/*
 * Builds a Good request for Post.aspx that names one item by its numeric id. It leaves method at
 * its inherited value.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class LikeRequest extends RequestBuilder {

	public LikeRequest(Class<? extends BaseEntity> entityClass, long id,
			int versionCode) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		params.put("Act", "Good");
		// A long id such as 42 is sent as "42".
		params.put("Id", "" + id);
		params.put("versionCode", "" + versionCode);
	}
}
