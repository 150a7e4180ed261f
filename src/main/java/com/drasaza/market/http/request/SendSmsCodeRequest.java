/*
 * Requests an SMS code through Post.aspx, sending the CheckExists flag, image verify code, mobile
 * number and serial; only CheckExists is converted to a string, and the rest go in as given.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class SendSmsCodeRequest extends RequestBuilder {
	
	public SendSmsCodeRequest(Class<? extends BaseEntity> entityClass,
			int checkExists,
			String imageVerifyCode,String mobileNo,String serial) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		this.params.put("Act", "SendSmsCode");
		this.params.put("CheckExists", ""+checkExists);
		this.params.put("ImageVerifyCode", imageVerifyCode);
		this.params.put("MobileNo", mobileNo);
		this.params.put("Serial", serial);
	}

}
