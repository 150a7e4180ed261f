/*
 * Builds an addDianBo request for User/DianBo.aspx from the title, url, user id, vContent and
 * version code. The inherited method value is left untouched.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class AddDianBoRequest extends RequestBuilder {

	public AddDianBoRequest(Class<? extends BaseEntity> entityClass,
			String Title,String url,String UserId, String vContent,int versionCode) {
		this.entityClass = entityClass;
		this.path = "User/DianBo.aspx";
		params.put("Act", "addDianBo");
		params.put("Title", Title);
		params.put("Url", url);
		params.put("UserId", UserId);
		params.put("vContent", vContent);
		// Concatenating onto an empty string puts the int in as text; versionCode 57 becomes "57".
		params.put("versionCode", "" + versionCode);

	}

}
