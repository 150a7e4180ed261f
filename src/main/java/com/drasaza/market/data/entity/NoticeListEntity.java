/*
 * Holds a list of notices parsed from a JSON array, plus a flag for whether every notice has been
 * fetched. parseEntity turns each array element into a NoticeEntity. Parsing never sets the flag;
 * the caller sets it through setmHasGetAll.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NoticeListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	private boolean mHasGetAll;//是否获取到全部
	private List<NoticeEntity> mNotice = new ArrayList<NoticeEntity>();
    
	public List<NoticeEntity> getNotices()
	{
		return mNotice;
	}

	public void setNotice(List<NoticeEntity> mNotice)
	{
		this.mNotice = mNotice;
	}

	public boolean isHasGetAll()
	{
		return mHasGetAll;
	}

	@Override
	public void parseEntity(String str) throws JSONException
	{
		// Parsed entries are appended to the existing list, which is not cleared first, so a
		// second call adds the same notices again.
		JSONArray array = new JSONArray(str);
		for (int i = 0; i < array .length(); i++)
		{	
			NoticeEntity entity = new NoticeEntity();
			entity.parseEntity(array.getString(i));
			mNotice.add(entity);
		}
	}

	public boolean ismHasGetAll() {
		return mHasGetAll;
	}

	public void setmHasGetAll(boolean mHasGetAll) {
		this.mHasGetAll = mHasGetAll;
	}
}
