/*
 * Builds the DownEnd count request for Count.aspx with the app id, class id, user id and client
 * version code.
 */
package com.drasaza.market.http.request;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;

public class ReportDownloadEndRequest extends RequestBuilder {

	public ReportDownloadEndRequest(Class<? extends BaseEntity> entityClass,
			long appId, long classId,String UserId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Count.aspx";
		params.put("Act", "DownEnd");
		params.put("AppId", "" + appId);
		// A null UserId is sent as the text "null". The long ids become decimal text.
		params.put("UserId", "" + UserId);
		params.put("ClassId", "" + classId);
		params.put("versionCode", "" + versionCode);
	}
}
