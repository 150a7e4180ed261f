/*
 * Shows second-level type names in grid cells from a map keyed by the strings "1", "2" and so on.
 * The cell at position p reads key p+1, hides its separator after every third cell, and on click
 * opens AppTypeDetailActivity with the first type, the second type and p+1 as the second value.
 * setData must run before the cells have anything to show.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.ui.activity.AppTypeDetailActivity;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.util.HashMap;

public class SecondTypeAdapter extends BaseAdapter{
    private BaseActivity activity;
    private HashMap<String, String> typeMap = new HashMap<>();
    private String secondType;
    private LayoutInflater inflater;
    private String firstType;

    public SecondTypeAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The map is kept by reference. The count is the map size, and each cell looks up its key by
     * number, so a key missing from the run "1" to "n" leaves that cell's text null.
     */
    public void setData(HashMap<String, String> typeMap, String secondType, String firstType) {
        this.typeMap = typeMap;
        this.secondType = secondType;
        this.firstType = firstType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return typeMap.size();
    }

    @Override
    public Object getItem(int position) {
        return typeMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SecondTypeViewHolder holder;
        if (convertView == null) {
            holder = new SecondTypeViewHolder();
            convertView = inflater.inflate(R.layout.item_second_apptype, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.secondName);//二级分类
            holder.splitImage= (ImageView) convertView.findViewById(R.id.secondImgSplit);//分割线
            convertView.setTag(holder);
        }
        holder = (SecondTypeViewHolder) convertView.getTag();
        // Position 0 reads key "1", position 1 reads key "2", and so on.
        String type = typeMap.get("" + (position + 1));
        holder.nameText.setText(type);
        // Positions 2, 5, 8 and so on give (p+1) % 3 == 0 and hide the separator; all others show
        // it, which also undoes hiding on recycled cells.
        if ((position + 1)%3 == 0){
            holder.splitImage.setVisibility(View.GONE);
        } else {
            holder.splitImage.setVisibility(View.VISIBLE);
        }
        // The final position parameter is captured, so the extra sent is this cell's number:
        // position 4 sends "5".
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent typeDetailIntent = new Intent(activity, AppTypeDetailActivity.class);
                typeDetailIntent.putExtra("apptype_first", firstType);
                typeDetailIntent.putExtra("apptype_second", secondType );
                typeDetailIntent.putExtra("apptype_secondvalue", "" + (position + 1));
                activity.startActivity(typeDetailIntent);
            }
        });
        return convertView;
    }

    public static class SecondTypeViewHolder {
        public TextView nameText;
        public ImageView splitImage;
    }
}
