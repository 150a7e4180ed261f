/*
 * Shows a list of AppEntity items as image-and-title cells from item_home_twoitem, caching the
 * views of each inflated cell in a TwoItemHolder stored as the view tag. setApps swaps the list
 * and notifies. getView binds by position and makes the whole cell open AppDetailXuanTingActivity
 * for that app.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class TwoItemAdapter extends BaseAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private List<AppEntity> apps = new ArrayList<AppEntity>();

    public TwoItemAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the given list by reference, so later changes to it show only after another call or
     * notify.
     */
    public void setApps(List<AppEntity> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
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

        TwoItemHolder holder = null;

        // Only new cells inflate and look up views. Recycled cells reuse the tagged holder, so
        // every field is rebound below.
        if (convertView == null) {
            holder = new TwoItemHolder();
            convertView = inflater.inflate(R.layout.item_home_twoitem, null);
            holder.image = (DynamicImageView) convertView.findViewById(R.id.image);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        }

        holder = (TwoItemHolder) convertView.getTag();

        final AppEntity app = apps.get(position);

        // Called on every bind, including for recycled cells whose image was registered before.
        activity.registerImageView(holder.image);

        holder.image.loadImage(app.getIcon());
        holder.text.setText(app.getTitle());

        // The listener is replaced on each bind, so a recycled cell opens the app it now shows
        // rather than its earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, AppDetailXuanTingActivity.class);
                i.putExtra("extra_app", app);
                activity.startActivity(i);
            }
        });

        return convertView;
    }

    public static class TwoItemHolder {
        public DynamicImageView image;
        public TextView text;
    }
}
