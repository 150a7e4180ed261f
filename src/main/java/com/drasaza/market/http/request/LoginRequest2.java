/*
 * Sends a caller-chosen Act to Post.aspx with a mobile number, verify code and password, all
 * passed without string conversion; method stays as RequestBuilder sets it.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class LoginRequest2 extends RequestBuilder {
	
	public LoginRequest2(Class<? extends BaseEntity> entityClass,
	        String act,

			String verifyCode, String mobileNo,String password) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		this.params.put("Act", act);
		this.params.put("MobileNo", mobileNo);
		this.params.put("VerifyCode", verifyCode);
		this.params.put("PassWord", password);
	}

}
