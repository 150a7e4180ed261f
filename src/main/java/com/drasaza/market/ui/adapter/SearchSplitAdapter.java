/*
 * Lays out a list of search terms two to a row. getCount returns the number of rows, rounded up,
 * and getView cuts out the pair of terms for each row. Tapping a term writes it into the et_search
 * field of the hosting screen and clicks btn_search. That requires the context to be an Activity
 * whose layout contains both ids.
 */
package com.drasaza.market.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drasaza.market.R;

import java.util.ArrayList;
import java.util.List;

public class SearchSplitAdapter extends BaseAdapter {
	protected List<String> items;
	protected LayoutInflater inflater;
	protected Context context;

	public SearchSplitAdapter(Context context, List<String> items) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (items == null) {
			this.items = new ArrayList<String>();
		} else {
			this.items = items;
		}
	}

	@Override
	public int getCount() {
		// This is the row count, rounded up for an odd item count: 5 terms give 5 / 2 + 1 = 3
		// rows, and 4 terms give 2 rows.
		return items.size() % 2 > 0 ? items.size() / 2 + 1 : items.size() / 2;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is kept in the view's tag, so recycled rows skip inflation and lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_split, null);
			holder = new ViewHolder();
			holder.leftText = (TextView) convertView.findViewById(R.id.tvData1);
			holder.rightText = (TextView) convertView
					.findViewById(R.id.tvData2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 每行显示两个条目
		int realSize;
		// The last row of an odd list holds one term. For example, with 5 terms, row 2 gets 5 - 4
		// = 1, so subList(4, 5).
		if (items.size() - (position * 2) >= 2) {
			realSize = 2;
		} else {
			realSize = items.size() - (position * 2);
		}
		// The listeners below capture this slice and read from it when tapped.
		final List<String> pageItems = items.subList(position * 2, position * 2 + realSize);
		if (pageItems.size() > 0) {
			holder.leftText.setText(pageItems.get(0));
			
			holder.leftText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EditText editText = (EditText) ((Activity) context).findViewById(R.id.et_search);
					editText.setText(pageItems.get(0));
					
					Button searchButton = (Button) ((Activity) context).findViewById(R.id.btn_search);
					searchButton.performClick();
				}
			});
			
			if (pageItems.size() > 1) {
				holder.rightText.setVisibility(View.VISIBLE);
				holder.rightText.setText(pageItems.get(1));
				
				holder.rightText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EditText editText = (EditText) ((Activity) context).findViewById(R.id.et_search);
						editText.setText(pageItems.get(1));
						
						Button searchButton = (Button) ((Activity) context).findViewById(R.id.btn_search);
						searchButton.performClick();
					}
				});
			} else {
				// A recycled row may have shown a right term before, so it must be hidden here.
				// INVISIBLE keeps its space, so the left cell stays in place.
				holder.rightText.setVisibility(View.INVISIBLE);
			}
			
			
		}

		return convertView;
	}

	/**
	 * The views of one row, held in the row's tag between getView calls.
	 */
	public static class ViewHolder {
		TextView leftText;
		TextView rightText;
	}
}
