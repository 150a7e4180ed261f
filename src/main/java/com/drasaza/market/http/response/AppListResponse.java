/*
 * Keeps the list type, two optional class filters and a search string for a list request, and
 * caches the first page of the type-0 list. The one-argument constructor sets both classes to
 * null, and the search string starts empty rather than null.
 */
package com.drasaza.market.http.response;

import android.content.Context;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.thread.AsyncTask;

public class AppListResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private int mType = 0;
	private String firstClass;
	private String secondClass;
	private String mSearchString = "";
	private int mIndex = 1;

	public AppListResponse(int type, String firstClass, String secondClass) {
		this.mType = type;
		this.firstClass = firstClass;
		this.secondClass = secondClass;
	}

	public AppListResponse(int type) {
		this(type, null, null);
	}

	public int getType() {
		return mType;
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}

	public String getSearchString() {
		return mSearchString;
	}

	public void setSearchString(String mSearchString) {
		this.mSearchString = mSearchString;
	}

	/**
	 * Saves the raw response text only when there is no task error, the server code is 0, the type
	 * is 0 and the page index is at most 1, so a page-2 load never replaces the stored first page.
	 */
	@Override
	public void bindContext(Context context) {
		if (getTaskError() == AsyncTask.TaskError.NONE) {
			if (getBaseEntity().getCode() == 0 && mType == 0 && getBaseEntity().getPageIndex() <= 1) {
				AppSettings.setHomeApp(context, getResponseString());
			}
		}
	}

	public String getFirstClass() {
		return firstClass;
	}

	public String getSecondClass() {
		return secondClass;
	}
}
