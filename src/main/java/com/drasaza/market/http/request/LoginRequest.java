/*
 * Builds login requests with method 2. Two constructors go to Login.aspx: one with a user name and
 * password, one with third-party OpenId/WxOpenId profile data. Two go to a full marketHandle.aspx
 * URL with Act bindQQAccount: one with full account details and one with only an existing UserId.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class LoginRequest extends RequestBuilder {

	public LoginRequest(Class<? extends BaseEntity> entityClass,
			String userName, String passWord, int versionCode) {
		this.entityClass = entityClass;
		this.path = "Login.aspx";
		params.put("UserName", "" + userName);
		params.put("PassWord", "" + passWord);
		method = 2;
		params.put("versionCode", "" + versionCode);
	}

	/**
	 * This form sends no UserName or PassWord; the account is identified by openId and wxOpenId
	 * with profile fields. wxOpenId is put as given, without the "" prefix used for the others.
	 */
	public LoginRequest(Class<? extends BaseEntity> entityClass, String openId,
			String wxOpenId, String nickName, String city, String iconUrl,
			int versionCode) {
		this.entityClass = entityClass;
		this.path = "Login.aspx";
		params.put("OpenId", "" + openId);
		params.put("WxOpenId", wxOpenId);
		params.put("City", "" + city);
		params.put("Nickname", "" + nickName);
		params.put("Avatar", "" + iconUrl);
		method = 2;
		params.put("versionCode", "" + versionCode);
	}

	/**
	 * Combines password login fields with the OpenId/WxOpenId pair, plus VerifyCode and Serial.
	 * Every value goes through the "" prefix, so a null becomes "null".
	 */
	public LoginRequest(Class<? extends BaseEntity> entityClass,
			String userName, String passWord, String nickName, String city,
			String iconUrl, int versionCode, String openId, String wxOpenId,
			String verifyCode, String serial) {
		this.entityClass = entityClass;
		this.path = "http://m.appmarket.example/marketHandle.aspx";
		params.put("Act", "bindQQAccount");
		params.put("OpenId", "" + openId);
		params.put("WxOpenId", "" + wxOpenId);
		params.put("UserName", "" + userName);
		params.put("PassWord", "" + passWord);
		params.put("City", "" + city);
		params.put("Nickname", "" + nickName);
		params.put("Avatar", "" + iconUrl);
		method = 2;
		params.put("versionCode", "" + versionCode);
		params.put("VerifyCode", "" + verifyCode);
		params.put("Serial", "" + serial);
	}

	/**
	 * Binds using an existing UserId instead of a user name and password. userId is put as given,
	 * while the other strings get the "" prefix.
	 */
	public LoginRequest(Class<? extends BaseEntity> entityClass,
			String userId, int versionCode, String openId, String wxOpenId, String serial) {
		this.entityClass = entityClass;
		this.path = "http://m.appmarket.example/marketHandle.aspx";
		params.put("Act", "bindQQAccount");
		params.put("OpenId", "" + openId);
		params.put("WxOpenId", "" + wxOpenId);
		params.put("UserId", userId);
		method = 2;
		params.put("versionCode", "" + versionCode);
		params.put("Serial", "" + serial);
	}
}
