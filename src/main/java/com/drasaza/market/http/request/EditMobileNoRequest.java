/*
 * Builds editMobileNo requests for Post.aspx with method 2. The two constructors differ only in
 * whether a PhoneNumber parameter is added next to MobileNo.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class EditMobileNoRequest extends RequestBuilder {

	/**
	 * Sends UserId, MobileNo and VerifyCode only. No version code is added.
	 */
	public EditMobileNoRequest(Class<? extends BaseEntity> entityClass,
			String userId,String mobileNo,String verifyCode
			) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		params.put("Act", "editMobileNo");
		params.put("UserId", userId);
		params.put("MobileNo", mobileNo);
		params.put("VerifyCode", verifyCode);
		method=2;
	} 
	
	/**
	 * Java chooses between the overloads by the number of String arguments, so callers must pass
	 * mobileNo before PhoneNumber. Swapping the two would compile and send them under the wrong
	 * names.
	 */
	public EditMobileNoRequest(Class<? extends BaseEntity> entityClass,
			String userId,String mobileNo,String PhoneNumber,String verifyCode
			) {
		this.entityClass = entityClass;
		this.path = "Post.aspx";
		params.put("Act", "editMobileNo");
		params.put("UserId", userId);
		params.put("MobileNo", mobileNo);
		params.put("PhoneNumber", PhoneNumber);
		params.put("VerifyCode", verifyCode);
		method=2;
	}
}
