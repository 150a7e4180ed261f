/*
 * Holds a list of subjects parsed from a JSON array of subject objects, plus a flag for whether
 * every subject has been fetched, which only the setter changes.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SubjectListEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean mHasGetAll;// 是否获取到全部
	private List<SubjectEntity> mSubjects = new ArrayList<SubjectEntity>();

	public List<SubjectEntity> getSubjects() {
		return mSubjects;
	}

	public boolean isHasGetAll() {
		return mHasGetAll;
	}

	public void setHasGetAll(boolean mHasGetAll) {
		this.mHasGetAll = mHasGetAll;
	}

	@Override
	public void parseEntity(String str) throws JSONException {
		// Each element is parsed as a SubjectEntity and appended. The list is not cleared first,
		// so a second call adds to the existing entries.
		JSONArray array = new JSONArray(str);
		for (int i = 0; i < array.length(); i++) {
			SubjectEntity entity = new SubjectEntity();
			entity.parseEntity(array.getString(i));
			mSubjects.add(entity);
		}
	}
}
