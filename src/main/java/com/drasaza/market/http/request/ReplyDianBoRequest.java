/*
 * Builds a replyDianBo request for User/DianBo.aspx. It carries the DianBo id, user id, reply
 * content and version code, and leaves method unchanged.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class ReplyDianBoRequest extends RequestBuilder {

	
	public ReplyDianBoRequest(Class<? extends BaseEntity> entityClass,
			int DianBoId,String UserId,String Content,int versionCode) {
		this.entityClass = entityClass;
		this.path = "User/DianBo.aspx";
		params.put("Act", "replyDianBo");
		// The id here is an int, not a long as in the album requests.
		params.put("DianBoId", "" + DianBoId);
		params.put("UserId", UserId);
		params.put("Content", Content);
		params.put("versionCode", "" + versionCode);
		
	}
	
}
