/*
 * Builds paged gift list requests for Gift.aspx. The static requestGiftList creates the request
 * with GiftsEntity as the entity class, tags a GiftResponse with the page number and passes both
 * to RequestManager.execute.
 */
package com.drasaza.market.http.request;

import android.content.Context;

import com.drasaza.market.data.entity.GiftsEntity;
import com.drasaza.market.http.response.GiftResponse;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;
import com.drasaza.market.util.network.http.RequestManager;

public class GiftListRequest extends RequestBuilder {
	
	public GiftListRequest(Class<? extends BaseEntity> entityClass, int page,
			long appId, String key,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Gift.aspx";

		params.put("Page", "" + page);
		params.put("AppId", "" + appId);
		// The "" prefix sends a null key as the text "null", so the Key parameter is always
		// present.
		params.put("Key", "" + key);
		params.put("versionCode", "" + versionCode);
	}

	public static void requestGiftList(Context context, int page,
			long appId, String key,int versionCode) {
		final GiftListRequest request = new GiftListRequest(
				GiftsEntity.class, page,  appId,key, versionCode);
		GiftResponse res = new GiftResponse();
		// setIndex receives the same page number that goes out as Page, so the response object
		// carries the page it was created for.
		res.setIndex(page);
		RequestManager.execute(context, request, res);

	}

}
