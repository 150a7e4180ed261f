/*
 * Builds a getGiftCodeMessage request for Get.aspx from a user id, gift id and client version
 * code.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class GiftCodeMessageRequest extends RequestBuilder {

	public GiftCodeMessageRequest(Class<? extends BaseEntity> entityClass,
			String userId ,int giftId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Get.aspx";
		params.put("Act", "getGiftCodeMessage");
		// A null userId is sent as the text "null". The int giftId is sent as decimal text.
		params.put("UserId", "" + userId );
		params.put("GiftId", "" + giftId);
		params.put("versionCode", "" + versionCode);
	} 
	
}
