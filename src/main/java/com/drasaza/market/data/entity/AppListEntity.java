package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An app list reply: "Data" is an array of app objects. Paging (PageIndex, RowCount) and the album
 * header fields come from the envelope read by BaseEntity.
 */
public class AppListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<AppEntity> mApps = new ArrayList<AppEntity>();

	public List<AppEntity> getApps() {
		return mApps;
	}

	/**
	 * Appends one AppEntity per array element, in order.
	 */
	@Override
	public void parseEntity(String json) throws JSONException {
		JSONArray jsonArr = new JSONArray(json);
		for (int i = 0; i < jsonArr.length(); i++) {
			AppEntity app = new AppEntity();
			app.parseEntity(jsonArr.getString(i));
			mApps.add(app);
		}
	}

}
