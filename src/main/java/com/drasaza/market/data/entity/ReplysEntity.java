/*
 * Parses a page of replies and, through separate calls, the comment they belong to and an app. The
 * one-argument parseEntity fills the reply list from a JSON array, and the two-argument form
 * chooses what to parse by tipId. Parsing never sets hasGetAll; only its setter does.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReplysEntity extends BaseEntity implements Serializable
{

	private static final long serialVersionUID = 1L;

	private List<ReplyEntity> mReplys = new ArrayList<ReplyEntity>();
	/**
	 * The comment and app start as empty objects, so their getters return non-null values unless a
	 * setter is passed null.
	 */
	private CommentEntity mCommentEntity = new CommentEntity();
	private AppEntity mAppEntity = new AppEntity();
	private boolean hasGetAll;

	public List<ReplyEntity> getReplys()
	{
		return mReplys;
	}

	public void setReplys(List<ReplyEntity> mReplys)
	{
		this.mReplys = mReplys;
	}

	@Override
	public void parseEntity(String str) throws JSONException
	{
		JSONArray jsonArray = new JSONArray(str);
		for (int i = 0; i < jsonArray.length(); i++)
		{
			ReplyEntity replysEntity = new ReplyEntity();
			String string = jsonArray.getString(i);
			// An empty element is still added as a ReplyEntity with empty default fields, so list
			// indexes match array indexes.
			if (!StringUtils.isEmpty(string))
				replysEntity.parseEntity(string);
			mReplys.add(replysEntity);
		}
	}

	@Override
	public void parseEntity(String str,int tipId) throws JSONException
	{
		// A tipId of 7 parses str as a CommentEntity. A tipId of 8 parses it as an AppEntity
		// unless str is empty, in which case the previous app is kept. Any other value changes
		// nothing. The new object is assigned only after parsing succeeds, so a JSONException
		// leaves the old one in place.
		if(tipId == 7){
			CommentEntity mEntity = new CommentEntity();
			mEntity.parseEntity(str);
			mCommentEntity = mEntity; 
		}
		if(tipId == 8)
		{
			if(!StringUtils.isEmpty(str)){
				AppEntity mAppEntity = new AppEntity();
				mAppEntity.parseEntity(str);
				this.mAppEntity = mAppEntity;
			}
		}
	}

	public CommentEntity getmCommentEntity()
	{
		return mCommentEntity;
	}

	public void setmCommentEntity(CommentEntity mCommentEntity)
	{
		this.mCommentEntity = mCommentEntity;
	}

	public AppEntity getmAppEntity()
	{
		return mAppEntity;
	}

	public void setmAppEntity(AppEntity mAppEntity)
	{
		this.mAppEntity = mAppEntity;
	}

	public boolean isHasGetAll()
	{
		return hasGetAll;
	}

	public void setHasGetAll(boolean hasGetAll)
	{
		this.hasGetAll = hasGetAll;
	}
}
