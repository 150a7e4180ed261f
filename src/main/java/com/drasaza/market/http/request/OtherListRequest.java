/*
 * Builds a request for OtherList.aspx keyed by three numeric ids and the version code.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class OtherListRequest extends RequestBuilder {

	public OtherListRequest(Class<? extends BaseEntity> entityClass,
			long appId, long viewId, long typeId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "OtherList.aspx";
		// Each long is sent as decimal text. For example, appId 7, viewId 0 and typeId 3 give "7",
		// "0" and "3".
		params.put("AppId", "" + appId);
		params.put("ViewId", "" + viewId);
		params.put("TypeId", "" + typeId);
		params.put("versionCode", "" + versionCode);
	}
}
