package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds requests that update a user's profile. One constructor posts an arbitrary field to
 * Post.aspx, and the other targets the editUserAvatar URL with a cache file and key. Both set
 * method to 2.
 */
public class EditUserAvatarRequest extends RequestBuilder {

	/**
	 * act becomes the Act parameter and name/value become one extra parameter. For example, act
	 * "x", name "Nickname", value "abc" sends Act=x, Nickname=abc and UserId.
	 */
	public EditUserAvatarRequest(Class<? extends BaseEntity> entityClass,
			String act, String name, String value,String userId) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		params.put("Act", act);
		params.put(name, value);
		params.put("UserId", userId);
		method=2;
	}

	public EditUserAvatarRequest(Class<? extends BaseEntity> entityClass,
			File cacheFile, String cacheKey,String userId) {
		this.entityClass = entityClass;
		// Only the user id is encoded into the URL. The file and key go to the inherited setters
		// right after, and params stays empty.
		this.path = "http://m.appmarket.example/marketHandle.aspx?Act=editUserAvatar"+"&UserId="+encode(userId);
		method=2;
		setCacheFile(cacheFile);
		setCacheKey(cacheKey);
	}

	/**
	 * A null id becomes the text "null" before encoding. The catch returns the unencoded text.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}
