/*
 * Describes an editAlbumCover call. The album id, user id and version code are baked into a full
 * URL, and the cache file and key are passed to the inherited setters.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EditAlbumCoverRequest extends RequestBuilder {

	public EditAlbumCoverRequest(Class<? extends BaseEntity> entityClass,
			long AlbumId, String UserId, File cacheFile, String cacheKey,int versionCode) {
		this.entityClass = entityClass;
		// The long album id and int version code are appended as plain digits. Only UserId goes
		// through encode, which escapes characters such as "&" that would otherwise split the
		// query.
		this.path = "http://m.appmarket.example/marketHandle.aspx?Act=editAlbumCover&AlbumId=" + AlbumId+"&UserId="+encode(UserId)+"&versionCode="+versionCode;
		setCacheFile(cacheFile);
		setCacheKey(cacheKey);
		method=2;
	}

	/**
	 * A null value is encoded as the text "null". The catch branch returns the raw text.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}
