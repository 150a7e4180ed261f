package com.drasaza.market.data.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One first-level category: its raw key ("Name_x_TypeId"), the raw text of its second-level types
 * and those types keyed "1", "2", ... in display order.
 */
public class CategoryEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mCategoryName;

	private String mSecondValue;

	private HashMap<String, String> mMaps = new HashMap<String, String>();

	public String getCategoryName() {
		return mCategoryName;
	}

	public void setCategoryName(String categoryName) {
		this.mCategoryName = categoryName;
	}

	public String getSecondValue() {
		return mSecondValue;
	}

	public void setSecondValue(String secondValue) {
		this.mSecondValue = secondValue;
	}

	public HashMap<String, String> getMaps() {
		return mMaps;
	}

	public void setMaps(HashMap<String, String> maps) {
		this.mMaps = maps;
	}
}
