/*
 * Shows subjects as cover cards whose caption background takes its tint from the cover image. Each
 * bind resets the caption and the card's click, then starts the cover load. When the bitmap
 * arrives, the Palette support library computes its dominant color asynchronously. Only then is
 * the caption tinted and the card made clickable, and a click opens SubjectDetailActivity with the
 * subject and that color.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.data.entity.SubjectEntity;
import com.drasaza.market.ui.activity.SubjectDetailActivity;
import com.drasaza.market.ui.widget.CustomView.listener.ImageLoadListener;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题的Adapter
 */
public class SubjectAdapter extends BaseAdapter {
    private List<SubjectEntity> subjects = new ArrayList<>();
    private BaseActivity activity;
    private LayoutInflater inflater;

    public SubjectAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list itself and redraws all cards.
     */
    public void setSubjects(List<SubjectEntity> subjects) {
        this.subjects = subjects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subjects.size();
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
        // New rows are inflated and their child views cached once; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_subject, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll1);
            holder.cover = (DynamicImageView) convertView.findViewById(R.id.div_photo1);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_count1);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count11);
            convertView.setTag(holder);
        }
        // Final so the nested image and palette callbacks can update this row's views.
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        activity.getResources().getDimensionPixelSize(R.dimen.size10);

        ToastUtil.getScreenWidth(activity);
        final SubjectEntity subject = subjects.get(position);
        activity.registerImageView(holder.cover);
        // The thumbnail size requested for the cover comes from the cover's layout parameters.
        holder.cover.setThumbnailWidth(holder.cover.getLayoutParams().width);
        holder.cover.setThumbnailHeight(holder
                .cover.getLayoutParams().height);
        holder.cover.setReload(true);
        // Default background and no click for this row until the cover yields a color.
        holder.countView.setBackgroundColor(Color.parseColor("#" + "7F000000"));
        holder.container.setOnClickListener(null);
        // Set before loadImage below so this load's result reaches the listener. The countView
        // background and the container's click are replaced here after a non-null bitmap yields a
        // color.
        holder.cover.setOnImageRequestComplated(new ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap response) {
                // A null bitmap skips color extraction, so the caption keeps its default
                // background and the card stays unclickable.
                if (response != null) {
                    android.support.v7.graphics.Palette.from(response).generate(
                            new android.support.v7.graphics.Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(android.support.v7.graphics.Palette palette) {
                                    // An image without a dominant swatch also leaves the defaults
                                    // in place.
                                    if (palette != null && palette.getDominantSwatch() != null) {
                                        int color = (palette.getDominantSwatch().getRgb());
                                        // Splits the swatch color into 8-bit red, green and blue
                                        // and drops its alpha.
                                        int r = (color & 0xff0000) >> 16;
                                        int g = (color & 0x00ff00) >> 8;
                                        int b = color & 0x0000ff;
                                        // Perceived brightness with weights 0.299, 0.587 and
                                        // 0.114. For example, rgb(30, 60, 90) gives 8.97 + 35.22 +
                                        // 10.26 = 54.45, which is dark, so the caption gets that
                                        // color at alpha 200.
                                        double gray = r * 0.299 + g * 0.587 + b * 0.114;
                                        int alpha = 200;  //颜色透明度
                                        color = Color.argb(alpha, r, g, b);
                                        // Above 200 (rgb(240, 240, 240) gives 240), the caption
                                        // uses the half-transparent black default so the title
                                        // stays readable.
                                        if (gray > 200) {
                                            //如果灰度大于200 即主题色为亮色 则标题使用默认灰色背景
                                            color = Color.parseColor("#" + "7F000000");
                                            holder.countView.setBackgroundColor(color);
                                        } else {
                                            holder.countView.setBackgroundColor(color);
                                        }
                                        // The value chosen above, whether the tinted swatch or the
                                        // default, is copied to a final local so the click
                                        // listener can pass it on.
                                        final int finalColor = color;
                                        holder.container.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(
                                                        activity,
                                                        SubjectDetailActivity.class);
                                                intent.putExtra(
                                                        "extra_subject",
                                                        subject);
                                                // The detail screen receives the same color the
                                                // caption shows.
                                                intent.putExtra("extra_color", finalColor);
                                                activity.startActivity(intent);
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        });
        // The load starts only after the listener is set, so its result reaches the callback
        // above.
        holder.cover.loadImage(subject.getCover());

        holder.titleView.setText(subject.getTitle());
        return convertView;
    }

    public static class ViewHolder {
        public LinearLayout container;
        public DynamicImageView cover;
        public TextView titleView;
        public TextView countView;
    }
}
