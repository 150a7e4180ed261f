/*
 * Shows Suggestion names, one text row per entry, drawn from the list passed to the constructor.
 * The adapter keeps that list itself, so it reflects any later changes made to it.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.ui.Suggestion;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Suggestion> items;
	
	public SearchAdapter(Context context, List<Suggestion> models) {
		inflater = LayoutInflater.from(context);
		items = models;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * The position serves as both the item and its id.
	 */
	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * No holder is used: tvData is looked up on every bind and set to the name of the suggestion
	 * at that position.
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup group) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search, null);
		}
		
		TextView tvData = (TextView) convertView.findViewById(R.id.tvData);
		tvData.setText(items.get(pos).getName());
		
		return convertView;
	}
}
