/*
 * Keeps the raw response text as CategoryValue when it is parsed with type -10.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;

public class CategoryStringEntity extends BaseEntity implements Serializable {

	private String CategoryValue;

	/**
	 * For type -10 the string is stored without parsing. For every type, the call then goes on to
	 * BaseEntity.
	 */
	@Override
	public void parseEntity(String json, int type) throws JSONException {
		if (type == -10) {
			CategoryValue = json;
		}
		super.parseEntity(json, type);
	}

	public String getCategoryValue() {
		return CategoryValue;
	}

}
