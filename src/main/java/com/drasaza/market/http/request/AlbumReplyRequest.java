/*
 * Fetches one page of replies for an album from Get.aspx under Act AlbumReply, with the client
 * versionCode attached.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class AlbumReplyRequest extends RequestBuilder {
	public AlbumReplyRequest(Class<? extends BaseEntity> entityClass,int page,long albumId,int versionCode
			) {
		this.entityClass = entityClass;
		this.path = "Get.aspx";
		this.params.put("Act", "AlbumReply");
		this.params.put("Page", "" + page);
		this.params.put("AlbumId", "" + albumId);
		this.params.put("versionCode", "" + versionCode);
	}
}
