/*
 * Describes one addAlbum call. The constructor sets the inherited entityClass, path and method
 * fields and passes the cache file and key to the inherited setters. Nothing goes into params.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AddAlbumRequest extends RequestBuilder {

	public AddAlbumRequest(Class<? extends BaseEntity> entityClass,
			String title, String content, String userId, File cacheFile,String cacheKey,
			String AppIdList,int versionCode) {
		this.entityClass = entityClass;
		// Every argument goes into the query string of a full URL instead of params. Each string
		// is percent-encoded as UTF-8, so a title "a b&c" is sent as "a+b%26c".
		path = "http://m.appmarket.example/marketHandle.aspx?Act=addAlbum&UserId="
				+ encode(userId)+"&Title="+encode(title)+"&Content="+encode(content)+"&AppIdList="+encode(AppIdList)+"&Mode=1"+"&versionCode="+versionCode;
		setCacheFile(cacheFile);
		setCacheKey(cacheKey);
		method=2;
	}

	/**
	 * String.valueOf turns a null argument into the text "null" before encoding. The catch returns
	 * the text unencoded, and UTF-8 is a charset every Java runtime must support.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}
