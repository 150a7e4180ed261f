/*
 * Builds requests for User/myTask.aspx. With a positive task number the request asks for that
 * task's award; otherwise it is a plain task query.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class ReceiveTaskAwardRequest extends RequestBuilder {

	public ReceiveTaskAwardRequest(Class<? extends BaseEntity> entityClass,
			String userId, int versionCode, int TaskNo) {
		this.entityClass = entityClass;
		this.path = "User/myTask.aspx";
		params.put("UserId", "" + userId);
		params.put("versionCode", "" + versionCode);
		// For a TaskNo of 0 or below, neither TaskNo nor Act is added. The request then carries
		// only UserId and versionCode, like MyTaskRequest.
		if(TaskNo>0){
			params.put("TaskNo", "" + TaskNo);
			params.put("Act", "ReceiveAward");
		}
	}
}
