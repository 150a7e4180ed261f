/*
 * Starts HTTP request tasks and tracks the running ones in a process-wide singleton. execute
 * creates and starts an HttpRequestTask and adds it to tasks. An ActionReceiver registered for
 * message code 3 passes messages to onMessage, which removes the task whose response id matches
 * the finished response.
 */
package com.drasaza.market.util.network.http;

import android.content.Context;
import android.os.Message;

import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.broadcast.MessageListener;
import com.drasaza.market.util.thread.HttpRequestTask;

import java.util.ArrayList;
import java.util.List;

public class RequestManager implements MessageListener {

	private static RequestManager instance;

	private Context context;

	private ActionReceiver handler;

	private List<HttpRequestTask> tasks = new ArrayList<HttpRequestTask>();

	private RequestManager(Context context)
	{
		// Keeps the application context, so the singleton does not hold on to whichever component
		// first called getInstance.
		this.context = context.getApplicationContext();
		initHandler();
	}

	/**
	 * synchronized so that two concurrent first calls cannot create two instances.
	 */
	public static synchronized RequestManager getInstance(Context context)
	{
		if (instance == null) 
		{
			instance = new RequestManager(context);
		}
		return instance;
	}	

	private void initHandler()
	{
		if (handler == null) 
		{
			// The receiver is created for message code 3 only, the one case onMessage handles.
			handler = new ActionReceiver(context, new int[]{ 3 });
			handler.setListener(this);
		}
	}
	
	public static void execute(Context context, RequestBuilder requestBuilder, HttpResponse httpResponse)
	{
		execute(context, requestBuilder, httpResponse, false);
	}

	public static void execute(Context context, RequestBuilder requestBuilder, HttpResponse httpResponse, boolean allowCancel)
	{
		// If any argument is null, nothing runs and nothing is reported to the caller.
		if (context != null && requestBuilder != null && httpResponse != null) 
		{
			HttpRequestTask httpRequestTask = new HttpRequestTask(context, requestBuilder, httpResponse, allowCancel);
			// The task is started before it is added to tasks.
			httpRequestTask.start();

			RequestManager requestManager = RequestManager.getInstance(context);
			requestManager.tasks.add(httpRequestTask);
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) 
		{
		case 3:
			// A request finished: drop its task from the running list
			HttpResponse httpResponse = (HttpResponse)msg.obj;
			for (HttpRequestTask httpRequestTask : tasks) 
			{
				// Tasks are matched by the response's creation-time id, not by object identity.
				if (httpRequestTask.getResponse().getId() == httpResponse.getId()) 
				{
					tasks.remove(httpRequestTask);
					// Leaving the loop right after remove stops the for-each iterator from
					// advancing over the changed list, which would throw
					// ConcurrentModificationException.
					break;
				}
			}
			break;
		default:
			break;
		}
	}
	
}
