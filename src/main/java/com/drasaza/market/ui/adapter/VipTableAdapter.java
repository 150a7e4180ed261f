/*
 * Fills a two-column table of VIP levels and prices from the Suggestion list given to the
 * constructor. Text is black, and rows alternate between gray and white backgrounds.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.ui.Suggestion;

import java.util.List;

public class VipTableAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Suggestion> vipItems;
	private Context context;
	/**
	 * Opaque black; both cells in every row use it.
	 */
	private int textColor = 0xff000000;

	public VipTableAdapter(Context context, List<Suggestion> vipItems) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.vipItems = vipItems;
		this.textColor=0xff000000;
	}

	@Override
	public int getCount() {
		// The list from the constructor must not be null, since the count is read from it
		// directly.
		return vipItems.size();
	}

	@Override
	public Object getItem(int position) {
		return vipItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a row with no recycled view is inflated; the lookups below run on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_table_list, null);
		}
		TableRow trVipRow = (TableRow) convertView
				.findViewById(R.id.tr_vipRow);
		ViewGroup.MarginLayoutParams tr = (ViewGroup.MarginLayoutParams) trVipRow.getLayoutParams();
		// Sets a 1 dp margin on every side, converted to pixels for the current screen, and
		// applies it again on each bind.
		tr.leftMargin = DownloadFormatter.dpToPx(context, 1.0f);
		tr.rightMargin = DownloadFormatter.dpToPx(context, 1.0f);
		tr.topMargin = DownloadFormatter.dpToPx(context, 1.0f);
		tr.bottomMargin = DownloadFormatter.dpToPx(context, 1.0f);
		trVipRow.setLayoutParams(tr);
		TextView tvVipLevel = (TextView) convertView
				.findViewById(R.id.tv_vipLevel);
		tvVipLevel.setText(vipItems.get(position).getLevel());
		tvVipLevel.setTextColor(this.textColor);
		TextView tvVipPrice = (TextView) convertView
				.findViewById(R.id.tv_vipPrice);
		tvVipPrice.setText(vipItems.get(position).getPrice());
		tvVipPrice.setTextColor(this.textColor);
		// Even positions (0, 2, 4, …) are gray and odd ones white; both branches set a color, so a
		// recycled row never keeps its old background.
		if (position % 2 == 0) {
			tvVipLevel.setBackgroundColor(context.getResources().getColor(
					R.color.grayNormal));
			tvVipPrice.setBackgroundColor(context.getResources().getColor(
					R.color.grayNormal));
		}else{
			tvVipLevel.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			tvVipPrice.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}
		return convertView;
	}

}
