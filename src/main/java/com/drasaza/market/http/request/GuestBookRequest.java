/*
 * Builds feedback requests for GuestBook.aspx, with method set to 2. One constructor sends plain
 * content; the other files it as an AppComplain with an app id and complaint type.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class GuestBookRequest extends RequestBuilder {

	public GuestBookRequest(Class<? extends BaseEntity> entityClass,
			String Content,int versionCode) {
		this.entityClass = entityClass;
		// No Act is put here, so the plain form differs from the complaint form only by the
		// missing Act, AppId and ComplainType.
		this.path = "GuestBook.aspx";
		params.put("Content", "" + Content);
		method=2;
		params.put("versionCode", "" + versionCode);
	} 
	
	public GuestBookRequest(Class<? extends BaseEntity> entityClass,
			long AppId,String ComplainType,String Content,int versionCode) {
		this.entityClass = entityClass;
		this.path = "GuestBook.aspx";
		params.put("Act", "AppComplain");
		params.put("AppId", "" + AppId);
		// ComplainType is put as given, while Content gets the "" prefix and turns null into
		// "null".
		params.put("ComplainType", ComplainType);
		params.put("Content", "" + Content);
		method=2;
		params.put("versionCode", "" + versionCode);
	} 
}
