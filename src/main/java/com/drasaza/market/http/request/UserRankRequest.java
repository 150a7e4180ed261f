package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

/**
 * Requests User/UserRank.aspx, with the Act chosen by the type argument.
 */
public class UserRankRequest extends RequestBuilder {
	
	public UserRankRequest(Class<? extends BaseEntity> entityClass,int type) {
		this.entityClass = entityClass;
		this.path = "User/UserRank.aspx";
		// Type 0 selects Gold and type 1 selects Exp; any other value sends no Act parameter.
		if(type==0) this.params.put("Act", "Gold");
		if(type==1) this.params.put("Act", "Exp");
	}

}
