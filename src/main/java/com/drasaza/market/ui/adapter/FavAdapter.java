/*
 * Binds a list of AppEntity records into favourite rows, each with a round icon, a title joined to
 * its version, a size line, style badges, a download button and a selection box. getView reuses
 * recycled rows through FavHolder and reapplies every field and listener for the current entity.
 * Toggling the box or the area around it flips the entity's own checked flag and notifies the
 * optional OnItemChangeListener, so selection state lives in the list the owner passed to setData.
 * Tapping the row opens the detail screen with the entity, and the download button's text and
 * action both come from AppButtonText.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.widget.CustomView.ColorCustomerRelativeLayout;
import com.drasaza.market.ui.widget.CustomView.SmoothCheckBox;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FavAdapter extends BaseAdapter {
    public interface OnItemChangeListener {
        public void onItemChanged();
    }

    private LayoutInflater inflater;
    private List<AppEntity> appList = new ArrayList<AppEntity>();
    private BaseActivity activity;
    private OnItemChangeListener listener;
    /**
     * Badge background colours from R.array.llstyleColor; indices 0 to 7 are matched to fixed
     * labels in getView, so the array needs at least eight entries.
     */
    private String[] colors;
    /**
     * Picked once per adapter from the first eight palette entries, so every label that matches
     * none of the fixed strings gets this same colour for the adapter's lifetime.
     */
    private String defaultColor;
    private Random random = new Random();

    public FavAdapter(BaseActivity activity) {
        this.activity = activity;
        colors = activity.getResources().getStringArray(R.array.llstyleColor);
        defaultColor = colors[random.nextInt(8)];
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so checked flags toggled here are set on
     * the caller's AppEntity objects.
     */
    public void setData(List<AppEntity> list) {
        appList = list;
        notifyDataSetChanged();
    }

    /**
     * Called after every toggle so the owner can recount checked entries; with no listener set, a
     * toggle only updates the entity and the box.
     */
    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    /**
     * getItem always returns null and getItemId always returns 0, so rows are reached only through
     * appList by position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Holder and child lookups happen only when a view is inflated; a recycled view reuses its
        // tag, so every step below must reset its field because the view may still show another
        // row's data.
        if (view == null) {
            final FavHolder holder = new FavHolder();
            view = inflater.inflate(R.layout.item_fav, null);
            holder.checkBox = (SmoothCheckBox) view
                    .findViewById(R.id.iv_delete);
            holder.deleteLayout = (RelativeLayout) view
                    .findViewById(R.id.rl_delete);
            holder.iconView = (DynamicImageView) view
                    .findViewById(R.id.div_photo);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.styleLayout = (LinearLayout) view
                    .findViewById(R.id.ll_style);
            holder.downloadButton = (Button) view
                    .findViewById(R.id.btn_download);
            holder.sizeView = (TextView) view.findViewById(R.id.tv_size);
            holder.tagView = (ImageView) view.findViewById(R.id.iv_tag);
            holder.favLayout = (LinearLayout) view.findViewById(R.id.ll_fav);
            view.setTag(holder);
        }
        final FavHolder holder = (FavHolder) view.getTag();
        final AppEntity appEntity = appList.get(i);
        holder.checkBox.setChecked(appEntity.isChecked());
        // Listeners are reassigned on every bind so they capture this row's entity rather than the
        // one the recycled view last showed.
        holder.checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                appEntity.setChecked(!appEntity.isChecked());
                holder.checkBox.setChecked(appEntity.isChecked());
                if (listener != null) {
                    listener.onItemChanged();
                }
            }
        });
        // Tapping the surrounding delete area toggles the same way as the box itself.
        holder.deleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                appEntity.setChecked(!appEntity.isChecked());
                holder.checkBox.setChecked(appEntity.isChecked());
                if (listener != null) {
                    listener.onItemChanged();
                }
            }
        });
        // A zero resource id means no tag icon for this style; the bitmap is cleared so a recycled
        // row does not keep the previous icon.
        int tag = DownloadFormatter.getTagIcon(activity, appEntity.getStyle());
        if (tag != 0) {
            holder.tagView.setImageResource(tag);
        } else {
            holder.tagView.setImageBitmap(null);
        }
        // The icon view is registered with the activity before loading, then drawn round with no
        // border.
        activity.registerImageView(holder.iconView);
        holder.iconView.setmBorderWidth(0);
        holder.iconView.setNeedCircle(true);
        holder.iconView.setAgentValue(20);
        holder.iconView.loadImage(appEntity.getIcon());
        // Title and version are joined with no separator, e.g. "Foo" and "1.2" give "Foo1.2".
        holder.titleView.setText(appEntity.getTitle() + appEntity.getVersion());
        holder.sizeView.setText(DownloadFormatter
                .formatSizeLarge(appEntity.getSize()));
        holder.favLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,
                        AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", appEntity);
                activity.startActivity(intent);
            }
        });
        // The entity is stored as the button's tag, and the label is computed from the same entity
        // that the click handler receives.
        holder.downloadButton.setTag(appEntity);
        holder.downloadButton
                .setText(AppButtonText.getButtonText(activity, appEntity));
        holder.downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppButtonText.handleClick(activity, appEntity);
            }
        });
        // Badges are rebuilt from scratch on each bind because a recycled row still holds the
        // previous row's badges.
        holder.styleLayout.removeAllViews();
        String tvText = "";
        if (!StringUtils.isEmpty(appEntity.getStyle())) {
            // Style is a pipe-separated list; the first segment becomes plain text for the size
            // line and at most the next two become coloured badges.
            String[] split = appEntity.getStyle().split("\\|");
            int size = activity.getResources().getDimensionPixelSize(
                    R.dimen.size3);
            int padding = activity.getResources().getDimensionPixelSize(
                    R.dimen.size1);
            // Example: "a|b|c|d" gives length 3, so "a" goes to tvText, "b" and "c" become badges
            // and "d" is dropped.
            int length = split.length > 3 ? 3 : split.length;
            for (int m = 0; m < length; m++) {
                if (m == 0) {
                    tvText = split[m];
                    continue;
                }
                String color;
                // Each fixed label maps to one palette index, with several labels sharing index 2;
                // anything else falls back to defaultColor.
                if (split[m].equals("原创")) {
                    color = colors[0];
                } else if (split[m].equals("破解")) {
                    color = colors[1];
                } else if (split[m].equals("汉化") || split[m].equals("简体")
                        || split[m].equals("繁体") || split[m].equals("英文")
                        || split[m].equals("日文") || split[m].equals("韩文")) {
                    color = colors[2];
                } else if (split[m].equals("修改")) {
                    color = colors[3];
                } else if (split[m].equals("去广告")) {
                    color = colors[4];
                } else if (split[m].equals("精品")) {
                    color = colors[5];
                } else if (split[m].equals("联机")) {
                    color = colors[6];
                } else if (split[m].equals("加速")) {
                    color = colors[7];
                } else {
                    color = defaultColor;
                }
                // Each badge is a coloured container built with 2 and the chosen colour, wrapping
                // a white 10sp centred text; size3 gives the right margin and horizontal padding,
                // size1 the vertical padding.
                ColorCustomerRelativeLayout colorCustomerRelativeLayout = new ColorCustomerRelativeLayout(
                        activity,
                        2,
                        color);
                LinearLayout.LayoutParams styleParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                styleParam.rightMargin = size;
                TextView tv = new TextView(activity);
                tv.setTextColor(activity.getResources().getColor(R.color.white));
                tv.setTextSize(10);
                tv.setGravity(Gravity.CENTER);
                tv.setText(split[m]);
                tv.setPadding(size, padding, size, padding);
                LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                colorCustomerRelativeLayout.addView(tv, tvParam);
                holder.styleLayout
                        .addView(colorCustomerRelativeLayout, styleParam);
            }
        }
        // Replaces the size-only text set earlier: with style "a|b" and a formatted size S it
        // reads "a | S", and with no style it starts with " | ".
        holder.sizeView.setText(tvText
                + " | "
                + DownloadFormatter.formatSizeLarge(appEntity
                .getSize()));
        return view;
    }

    /**
     * Caches a row's child views in that row's tag so getView skips findViewById on recycled rows.
     */
    public static class FavHolder {
        public SmoothCheckBox checkBox;
        public DynamicImageView iconView;
        public TextView titleView;
        public LinearLayout styleLayout;
        public TextView sizeView;
        public Button downloadButton;
        public RelativeLayout deleteLayout;
        public ImageView tagView;
        public LinearLayout favLayout;
    }
}
