/*
 * Lists CategoryEntity rows, each with a name, an icon chosen from its name and a nested grid of
 * second-level types. The nested grid is fed by a fresh SecondTypeAdapter on every bind. Clicking
 * the row area opens AppTypeDetailActivity for the whole category with a second value of "0".
 * Clicking a grid cell, handled in SecondTypeAdapter, passes that cell's own number instead.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.data.entity.CategoryEntity;
import com.drasaza.market.ui.Grid.OtherGridView;
import com.drasaza.market.ui.activity.AppTypeDetailActivity;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
    private BaseActivity activity;
    private List<CategoryEntity> categories = new ArrayList<>();
    private LayoutInflater inflater;

    public CategoryListAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCategories(List<CategoryEntity> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of failing.
        return categories != null ? categories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        if (convertView == null) {
            holder = new CategoryViewHolder();
            convertView = inflater.inflate(R.layout.item_app_type2, null);
            holder.image = (DynamicImageView) convertView.findViewById(R.id.div_photo1);
            holder.gridView= (OtherGridView) convertView.findViewById(R.id.secondList);
            holder.nameText = (TextView) convertView.findViewById(R.id.category_name);
            holder.itemLayout= (RelativeLayout) convertView.findViewById(R.id.rl_categoryarea);
            convertView.setTag(holder);
        }
        holder = (CategoryViewHolder) convertView.getTag();
        CategoryEntity category=categories.get(position);
        if (category != null) {
            // A new adapter on each bind means the nested grid never keeps the data of the
            // category this row showed before.
            SecondTypeAdapter adapter = new SecondTypeAdapter(activity);
            holder.gridView.setAdapter(adapter);
            String name = category.getCategoryName();
            if (!StringUtils.isEmpty(name)) {
                // The name is split on '_': segment 0 is shown and segment 2 picks the icon, so
                // names need at least three segments. For "Action_x_2", the text is "Action" and
                // "2" maps to index 1, the act drawable.
                String[] temp = name.split("_");
                holder.nameText.setText(temp[0]);
                // 名称的第三段为分类序号，决定图标
                int img_id=-1;
                switch (temp[2]) {
                    case "1":
                        img_id=0;
                        break;
                    case "2":
                        img_id=1;
                        break;
                    case "3":
                        img_id=2;
                        break;
                    case "4":
                        img_id=3;
                        break;
                    case "5":
                        img_id=4;
                        break;
                    case "6":
                        img_id=5;
                        break;
                    case "7":
                        img_id=6;
                        break;
                    case "8":
                        img_id=7;
                        break;
                    case "9":
                        img_id=8;
                        break;
                    case "10":
                        img_id=9;
                        break;
                    case "11":
                        img_id=10;
                        break;
                    case "12":
                        img_id=11;
                        break;
                }
                // Indexes 0 to 11 map in order to twelve drawables. When img_id stays -1, because
                // segment 2 is outside "1" to "12", no background is set and the view keeps
                // whatever it had.
                switch (img_id){
                    case 0:
                        holder.image.setBackgroundResource(R.drawable.rpg);
                        break;
                    case 1:
                        holder.image.setBackgroundResource(R.drawable.act);
                        break;
                    case 2:
                        holder.image.setBackgroundResource(R.drawable.puz);
                        break;
                    case 3:
                        holder.image.setBackgroundResource(R.drawable.slg);
                        break;
                    case 4:
                        holder.image.setBackgroundResource(R.drawable.fps);
                        break;
                    case 5:
                        holder.image.setBackgroundResource(R.drawable.spg);
                        break;
                    case 6:
                        holder.image.setBackgroundResource(R.drawable.chg);
                        break;
                    case 7:
                        holder.image.setBackgroundResource(R.drawable.rac);
                        break;
                    case 8:
                        holder.image.setBackgroundResource(R.drawable.avg);
                        break;
                    case 9:
                        holder.image.setBackgroundResource(R.drawable.bt);
                        break;
                    case 10:
                        holder.image.setBackgroundResource(R.drawable.dec);
                        break;
                    case 11:
                        holder.image.setBackgroundResource(R.drawable.tool);
                        break;
                }
                // "0" differs from every value SecondTypeAdapter sends, which count from 1. The
                // full unsplit name is passed as the first type, as the grid cells also do.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent typeDetailIntent = new Intent(activity, AppTypeDetailActivity.class);
                        typeDetailIntent.putExtra("apptype_first", category.getCategoryName());
                        typeDetailIntent.putExtra("apptype_second", category.getSecondValue());
                        typeDetailIntent.putExtra("apptype_secondvalue", "0");
                        activity.startActivity(typeDetailIntent);
                    }
                });
            }
            // Runs even when the name is empty, so the nested grid is filled whether or not the
            // header and click handler were set.
            adapter.setData(category.getMaps(), category.getSecondValue(), category.getCategoryName());
        }
        return convertView;
    }

    public static class CategoryViewHolder {
        public DynamicImageView image;
        public OtherGridView gridView;
        public TextView nameText;
        public RelativeLayout itemLayout;
    }
}
