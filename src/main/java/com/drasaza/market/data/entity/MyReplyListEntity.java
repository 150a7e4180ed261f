/*
 * Builds a list of MyReplyEntity items from a JSON array, one item per element. The separate
 * all-loaded flag is changed only by its setter.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyReplyListEntity extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;

	private List<MyReplyEntity> mMyReply;
	private boolean mHasGetAll;

	public MyReplyListEntity() {
		mMyReply = new ArrayList<MyReplyEntity>();
	}
	
	public List<MyReplyEntity> getmMyReplys(){
		return mMyReply;
	}

	public boolean isHasGetAll() {
		return mHasGetAll;
	}

	public void setmHasGetAll(boolean mHasGetAll) {
		this.mHasGetAll = mHasGetAll;
	}

	@Override
	public void parseEntity(String response) throws JSONException {
		// Each call appends to the same list, so parsing two pages in turn leaves both in it.
		// getmMyReplys returns that list itself, not a copy.
		JSONArray array = new JSONArray(response);
		for (int i = 0; i < array.length(); i++) {
			MyReplyEntity entity = new MyReplyEntity();
			entity.parseEntity(array.getString(i));
			mMyReply.add(entity);
		}
	}

}
