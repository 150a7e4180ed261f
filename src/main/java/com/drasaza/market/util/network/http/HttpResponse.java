/*
 * Carries one request's outcome: an id stamped at creation, the task error state, the raw reply
 * text and the entity parsed from it. parse builds the requested BaseEntity subclass and fills it
 * with parseResult.
 */
package com.drasaza.market.util.network.http;

import android.content.Context;

import com.drasaza.market.util.thread.AsyncTask;

import java.io.Serializable;

import org.json.JSONException;

public class HttpResponse implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Creation time in milliseconds; RequestManager matches a finished response to its task by
	 * comparing this id.
	 */
	private long mId = System.currentTimeMillis();
	
	/**
	 * Starts as NONE with an empty message until setTaskError records a failure.
	 */
	private AsyncTask.TaskError mTaskError = AsyncTask.TaskError.NONE;
	
	private String mTaskErrorMessage = "";
	
	private BaseEntity mBaseEntity;
	
	private String mRequestUrl;
	
	private String mResponseString;
	
	public long getId() {
		return mId;
	}
	
	public AsyncTask.TaskError getTaskError() {
		return mTaskError;
	}

	public void setTaskError(AsyncTask.TaskError taskError) {
		this.mTaskError = taskError;
	}
	
	public String getTaskErrorMessage() {
		return mTaskErrorMessage;
	}

	public void setTaskErrorMessage(String taskErrorMessage) {
		this.mTaskErrorMessage = taskErrorMessage;
	}
	
	public BaseEntity getBaseEntity() {
		return mBaseEntity;
	}
	
	public void setRequestUrl(String requestUrl) {
		mRequestUrl = requestUrl;
	}
	
	public String getResponseString() {
		return mResponseString;
	}
	
	public void setResponseString(String responseString) {
		mResponseString = responseString;
	}
	
	/**
	 * Class.newInstance needs an accessible no-argument constructor. If construction succeeds but
	 * parseResult throws, mBaseEntity still refers to the partly filled entity.
	 */
	public void parse(Class<? extends BaseEntity> clazz, String result) throws IllegalAccessException, InstantiationException, JSONException {
		mBaseEntity = clazz.newInstance();
		mBaseEntity.parseResult(result);
	}
	
	public void bindContext(Context context) {
		
	}
}
