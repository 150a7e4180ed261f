/*
 * Fetches the category tree once, when the view is created, and shows it. The request goes out
 * through RequestManager, and the reply arrives as broadcast message 3 through the ActionReceiver
 * to onMessage. onResponse then turns the reply's JSON string into CategoryEntity rows for the
 * adapter. Nothing here asks again, so the list is filled only by that first reply.
 */
package com.drasaza.market.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drasaza.market.R;
import com.drasaza.market.data.entity.CategoryEntity;
import com.drasaza.market.data.entity.CategoryStringEntity;
import com.drasaza.market.http.request.CategoryRequest;
import com.drasaza.market.http.response.CategoryResponse;
import com.drasaza.market.ui.adapter.CategoryListAdapter;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.broadcast.MessageListener;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The categories page of NewHomeActivity: the Category.aspx keys as CategoryListAdapter rows, each
 * leading to AppTypeDetailActivity.
 */
public class DiscoverFragment extends Fragment implements MessageListener {
	private BaseActivity activity;
	private ActionReceiver receiver;
	private CategoryListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (BaseActivity) getActivity();
		// Created once per fragment instance and unregistered in onDestroy.
		if (receiver == null) {
			receiver = new ActionReceiver(activity, new int[]{3});
			receiver.setListener(this);
		}
		return inflater.inflate(R.layout.fragment_discover, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new CategoryListAdapter(activity);
		((ListView) view.findViewById(R.id.lv_category)).setAdapter(adapter);
		RequestManager.execute(activity, new CategoryRequest(CategoryStringEntity.class), new CategoryResponse());
	}

	/**
	 * Each top-level key ("Name_x_TypeId") is one category; its value holds the second-level types
	 * as "title":"value" pairs, which AppTypeDetailActivity turns into tabs in the same order. The
	 * map keys "1", "2", ... follow that order, so a grid cell opens the matching tab.
	 */
	private void onResponse(HttpResponse response) {
		if (response instanceof CategoryResponse && response.getTaskError() == AsyncTask.TaskError.NONE
				&& adapter != null) {
			CategoryStringEntity entity = (CategoryStringEntity) response.getBaseEntity();
			if (entity.getCode() == 0 && !StringUtils.isEmpty(entity.getCategoryValue())) {
				List<CategoryEntity> categories = new ArrayList<CategoryEntity>();
				try {
					JSONObject json = new JSONObject(entity.getCategoryValue());
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String name = keys.next();
						String second = json.getString(name);
						HashMap<String, String> maps = new HashMap<String, String>();
						// Brackets, braces and quotes are stripped and the rest is split on
						// commas, leaving one title:value piece per second-level type. Example:
						// [{"Action":"1"},{"RPG":"2"}] becomes Action:1 and RPG:2, giving the maps
						// 1=Action and 2=RPG.
						String[] pairs = second.replace("[", "").replace("]", "").replace("{", "").replace("}", "")
								.replace("\"", "").split(",");
						for (int i = 0; i < pairs.length; i++) {
							maps.put("" + (i + 1), pairs[i].split(":")[0]);
						}
						CategoryEntity category = new CategoryEntity();
						category.setCategoryName(name);
						// The raw second-level string is kept alongside the parsed titles.
						category.setSecondValue(second);
						category.setMaps(maps);
						categories.add(category);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.setCategories(categories);
			}
		}
	}

	@Override
	public void onMessage(Message msg) {
		if (msg.what == 3) {
			onResponse((HttpResponse) msg.obj);
		}
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			receiver.unregister();
		}
		super.onDestroy();
	}
}
