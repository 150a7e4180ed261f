package com.drasaza.market.data.entity;

import java.io.Serializable;

/**
 * One row of the user centre menu: its id, icon resource, label and unread count.
 */
public class UserCenterEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mId;

	private int mPicId;

	private String mUcName;

	private int mUnRead;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getPicId() {
		return mPicId;
	}

	public void setPicId(int picId) {
		this.mPicId = picId;
	}

	public String getUcName() {
		return mUcName;
	}

	public void setUcName(String ucName) {
		this.mUcName = ucName;
	}

	public int getUnRead() {
		return mUnRead;
	}

	public void setUnRead(int unRead) {
		this.mUnRead = unRead;
	}
}
