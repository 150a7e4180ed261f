/*
 * Lays a list of AppTypeEntity out three per row in item_search_split3 views. Each visible cell
 * shows a type name and carries its entity as the view tag, and cells past the end of the list are
 * made invisible.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.data.entity.AppTypeEntity;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AppTypeGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<AppTypeEntity> types = new ArrayList<>();

    public AppTypeGridAdapter(BaseActivity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setTypes(List<AppTypeEntity> types) {
        this.types = types;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // 每行三个，不足三个也占一行
        return types.size()/3 + (types.size()%3 == 0 ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppTypeViewHolder holder;
        if (convertView == null) {
            holder = new AppTypeViewHolder();
            convertView = inflater.inflate(R.layout.item_search_split3, null);
            holder.firstText = (TextView) convertView.findViewById(R.id.tvData1);
            holder.secondText = (TextView) convertView.findViewById(R.id.tvData2);
            holder.thirdText= (TextView)convertView.findViewById(R.id.tvData3);

            holder.firstText.setId(position * 3);
            holder.secondText.setId(position * 1);
            holder.thirdText.setId(position*2);
            convertView.setTag(holder);
        }
        holder = (AppTypeViewHolder) convertView.getTag();
        // Row p covers indices 3p, 3p+1 and 3p+2. Index 3p always exists, because getCount rounds
        // up only when a remainder is left.
        AppTypeEntity item = types.get(position * 3);
        holder.firstText.setText(item.getTypeName());
        holder.firstText.setGravity(Gravity.CENTER);
        holder.firstText.setTag(item);
        // With 7 types, row 2 has index 6 but not 7 or 8, so its second and third cells become
        // INVISIBLE. INVISIBLE keeps their space, so the first cell keeps its width. VISIBLE is
        // set again on the other path because a recycled row may have been hidden.
        if (types.size() <= position * 3 + 1) {
            holder.secondText.setVisibility(View.INVISIBLE);
        } else {
            holder.secondText.setVisibility(View.VISIBLE);
            item = types.get(position * 3 + 1);
            holder.secondText.setText(item.getTypeName());
            holder.secondText.setGravity(Gravity.CENTER);
            holder.secondText.setTag(item);
        }
        if (types.size() <= position * 3 + 2){
            holder.thirdText.setVisibility(View.INVISIBLE);
        }else{
            holder.thirdText.setVisibility(View.VISIBLE);
            item = types.get(position * 3 + 2);
            holder.thirdText.setText(item.getTypeName());
            holder.thirdText.setGravity(Gravity.CENTER);
            holder.thirdText.setTag(item);
        }
        return convertView;
    }

    public static class AppTypeViewHolder {
        public TextView firstText;
        public TextView secondText;
        public TextView thirdText;
    }
}
