/*
 * Lists blacklist entries. setEntities swaps in a list and refreshes the view. getView binds each
 * BlackInfoEntity into the shared item_app row layout, hiding its download button and style strip.
 * The size text shows the release date and the speed text shows the reason. Rows are recycled
 * through a BlackItemHolder kept in each view's tag.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.data.entity.BlackInfoEntity;
import com.drasaza.market.ui.widget.CustomView.ProgressButton;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BlackListAdapter extends BaseAdapter {
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * setEntities may replace this with null; getCount and getItem check for that, and with a
     * count of zero getView has no position to bind.
     */
    private List<BlackInfoEntity> entities =new ArrayList<BlackInfoEntity>();

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    public static class BlackItemHolder {
        public DynamicImageView icon;
        public TextView speedText;
        public TextView title;
        public LinearLayout styleLayout;
        public ProgressButton downloadButton;
        public TextView sizeText;
        public RelativeLayout listLayout;
    }

    public BlackListAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public void setEntities(List<BlackInfoEntity> entity) {
        this.entities = entity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities != null ? entities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // With no list this returns a boxed Integer 0 rather than an entity, so a caller that
        // casts to an entity has to check the type first.
        return entities != null ? (Serializable) entities.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlackItemHolder holder;
        // A null convertView means a fresh row; otherwise the holder saved in its tag is reused.
        if (null == convertView) {
            holder = new BlackItemHolder();
            convertView = inflater.inflate(R.layout.item_app, null);
            holder.icon = (DynamicImageView) (convertView.findViewById(R.id.div_photo));
            holder.speedText = (TextView) (convertView.findViewById(R.id.tv_speed));
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.styleLayout = (LinearLayout) convertView.findViewById(R.id.ll_style);
            holder.downloadButton = (ProgressButton) convertView.findViewById(R.id.btn_download);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
            holder.listLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list);
            convertView.setTag(holder);
        } else {
            holder = (BlackItemHolder) convertView.getTag();
        }

        BlackInfoEntity entity = entities.get(position);
        // Nothing in this adapter fills these parts of the shared item_app layout, so they are
        // hidden on every bind.
        holder.downloadButton.setVisibility(View.GONE);
        holder.styleLayout.setVisibility(View.GONE);
        holder.title.setText(entity.getmNickname());
        // The icon is registered with the activity before loadImage runs, and it is reloaded on
        // each bind so a recycled row shows the current entity's icon.
        activity.registerImageView(holder.icon);
        // Draws the icon as a circle with no border.
        holder.icon.setmBorderWidth(0);
        holder.icon.setNeedCircle(true);
        holder.icon.setAgentValue(20);
        holder.icon.loadImage(entity.getmIcon());
        // The size and speed slots carry the release date and the reason, each after a fixed
        // Chinese label.
        holder.sizeText.setText("解封时间:" + entity.getReleaseDate());
        holder.speedText.setText("理由:" + entity.getmExplain());
        // speedText is made visible and black on every bind instead of relying on the layout's
        // defaults.
        holder.speedText.setVisibility(View.VISIBLE);
        holder.speedText.setTextColor(Color.BLACK);

        return convertView;
    }
}
