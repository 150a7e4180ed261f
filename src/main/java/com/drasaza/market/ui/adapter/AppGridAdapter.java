/*
 * Binds a list of AppEntity objects to grid rows inflated from item_open_content, showing each
 * app's icon, title, size, a server info line, a tag icon and a row of colored style tags. setApps
 * swaps in a new list and asks the attached view to redraw, and getCount and getView then read
 * that list. getView reuses recycled rows through ViewHolder and rebinds every field for the new
 * position. It also wires two click paths: the row opens the app detail screen and the download
 * button hands the app to AppButtonText.
 */
package com.drasaza.market.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.widget.CustomView.ColorCustomerRelativeLayout;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppGridAdapter extends BaseAdapter {

    private BaseActivity activity;

    private List<AppEntity> apps = new ArrayList<AppEntity>();

    private LayoutInflater inflater;

    /**
     * Colors for style tags, read from R.array.llstyleColor; getView looks up indices 0 to 7 by
     * tag name, so the array needs at least eight entries.
     */
    private String[] colorNames;

    private Random random = new Random();

    /**
     * Chosen once in the constructor, so every unrecognized tag in every row of this adapter gets
     * the same color.
     */
    private String randomColor;

    /**
     * When this or debugEnabled is true, a row click first sends a broadcast and then opens the
     * detail screen.
     */
    private boolean statsEnabled;

    private boolean debugEnabled;

    /**
     * Instantiates a new app grid adapter.
     *
     * @param activity the activity
     */
    public AppGridAdapter(BaseActivity activity) {
        this.activity = activity;
        this.colorNames = activity.getResources().getStringArray(R.array.llstyleColor);
        // nextInt(8) yields 0 to 7, so the pick is always one of the eight named tag colors,
        // provided the array has that many entries.
        randomColor = colorNames[random.nextInt(8)];
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 设置app
     *
     * @param apps apps
     */
    public void setApps(List<AppEntity> apps) {
        // The list is stored by reference, not copied, so changes the caller later makes to it
        // show up on the next redraw.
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

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row looks up its child views; the holder is kept as the view's
        // tag so recycled rows skip findViewById.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_open_content, null);
            holder.icon = (DynamicImageView) convertView.findViewById(R.id.div_photo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.styleLayout = (LinearLayout) convertView.findViewById(R.id.ll_style);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list);
            holder.infoText = (TextView) convertView.findViewById(R.id.tv_info);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        final AppEntity app = apps.get(position);

        // A resource id of 0 means the style has no tag icon; the image is then cleared so a
        // recycled row does not keep the previous app's icon.
        int iconResId = DownloadFormatter.getTagIcon(activity, app.getStyle());
        if (iconResId != 0) {
            holder.tagIcon.setImageResource(iconResId);
        } else {
            holder.tagIcon.setImageBitmap(null);
        }

        activity.registerImageView(holder.icon);
        holder.icon.setmBorderWidth(0);
        holder.icon.setNeedCircle(true);
        holder.icon.setAgentValue(20);
        holder.icon.loadImage(app.getIcon());

        holder.title.setText(app.getTitle());

        holder.sizeText.setText(DownloadFormatter.formatSizeLarge(app.getSize()));

        // Joins server date, server number suffixed with 区, and server name with two spaces
        // between them; number 3 and name S1 give "<date>  3区  S1".
        holder.infoText.setText(app.getmServerDate() + "  " + app.getmServerNo() + "区  " + app.getmServerName());
        holder.infoText.setTextColor(AppSettings.getSkinColor(activity));
        // Listeners are replaced on every bind and capture the final app, so a recycled row always
        // acts on the app now shown in it.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (statsEnabled || debugEnabled) {
                    Intent intentStats = new Intent(ActionReceiver.actionFor(activity, 10));
                    activity.sendBroadcast(intentStats);
                }
                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", app);
                activity.startActivity(intent);
            }
        });

        // The bound app is also kept as the button's tag; the label and the click both go through
        // AppButtonText for this app.
        holder.downloadButton.setTag(app);
        holder.downloadButton.setText(AppButtonText.getButtonText(activity, app));
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppButtonText.handleClick(activity, app);
            }
        });

        // Clears tags left from the row's previous binding before rebuilding them.
        holder.styleLayout.removeAllViews();
        if (!StringUtils.isEmpty(app.getStyle())) {
            // Style is a pipe-separated list, and split takes a regex, hence the escaped bar;
            // "原创|联机" yields two tags colored colorNames[0] and colorNames[6], and any name
            // outside the known set gets randomColor.
            String[] styleNames = app.getStyle().split("\\|");
            // The size3 dimension serves both as the tags' horizontal padding and as the gap after
            // each tag; size1 sets the vertical padding.
            final int padding5 = activity.getResources().getDimensionPixelSize(R.dimen.size3);
            final int padding2P5 = activity.getResources().getDimensionPixelSize(R.dimen.size1);
            for (int i = 0; i < styleNames.length; i++) {

                String color = "";
                if (styleNames[i].equals("原创"))
                    color = colorNames[0];
                else if (styleNames[i].equals("破解"))
                    color = colorNames[1];
                else if (styleNames[i].equals("汉化") || styleNames[i].equals("简体") || styleNames[i].equals("繁体") || styleNames[i].equals("英文")
                        || styleNames[i].equals("日文") || styleNames[i].equals("韩文"))
                    color = colorNames[2];
                else if (styleNames[i].equals("修改"))
                    color = colorNames[3];
                else if (styleNames[i].equals("去广告"))
                    color = colorNames[4];
                else if (styleNames[i].equals("精品"))
                    color = colorNames[5];
                else if (styleNames[i].equals("联机"))
                    color = colorNames[6];
                else if (styleNames[i].equals("加速"))
                    color = colorNames[7];
                else
                    color = randomColor;

                // Each tag is a colored ColorCustomerRelativeLayout wrapping a white, 10sp,
                // centered TextView, appended left to right in styleLayout.
                ColorCustomerRelativeLayout relativeLayout = new ColorCustomerRelativeLayout(activity, 2, color);
                LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                rlParams.rightMargin = padding5;
                TextView styleText = new TextView(activity);

                styleText.setTextColor(activity.getResources().getColor(R.color.white));
                styleText.setTextSize(10);
                styleText.setGravity(Gravity.CENTER);
                styleText.setText(styleNames[i]);
                styleText.setPadding(padding5, padding2P5, padding5, padding2P5);
                relativeLayout.addView(styleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder.styleLayout.addView(relativeLayout, rlParams);
            }
        }
        return convertView;
    }

    /**
     * The Class ViewHolder.
     */
    public static class ViewHolder {

        /**
         * The icon.
         */
        public DynamicImageView icon;

        /**
         * The title.
         */
        public TextView title;

        /**
         * The style layout.
         */
        public LinearLayout styleLayout;

        /**
         * The download button.
         */
        public Button downloadButton;

        /**
         * The size text.
         */
        public TextView sizeText;

        /**
         * The item layout.
         */
        public RelativeLayout itemLayout;

        /**
         * The info text.
         */
        public TextView infoText;

        /**
         * Shows the icon that DownloadFormatter picks for the app's style, or no image when none
         * applies.
         */
        public ImageView tagIcon;
    }

}
