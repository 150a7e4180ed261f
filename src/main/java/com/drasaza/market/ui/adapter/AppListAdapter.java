/*
 * Binds a list of AppEntity items into item_app rows for an AdapterView, reusing each inflated row
 * through an AppListHolder stored as the view tag. setApps swaps in the list and notifies, and
 * getView reads it by position. Each bind resets every widget a recycled row could carry over:
 * header prompt, tag icon, style chips, button text, button color and both click listeners. Row
 * taps open AppDetailXuanTingActivity. The download button either drives DownloadManager and
 * AppButtonText or hands a non-http link to ToastUtil.openLink. Style chips take their colors from
 * the llstyleColor array, which is read once for the adapter's lifetime.
 */
package com.drasaza.market.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.widget.CustomView.ColorCustomerRelativeLayout;
import com.drasaza.market.ui.widget.CustomView.ProgressButton;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppListAdapter extends BaseAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private List<AppEntity> apps = new ArrayList<AppEntity>();

    /**
     * Color strings from R.array.llstyleColor. Indexes 0 to 7 are read for the fixed style labels
     * and for defaultColor, so the array needs at least eight entries.
     */
    private String[] colors;
    /**
     * Picked once per adapter, so every unrecognised style label in this adapter's rows shares one
     * color, and that color stays the same when a row is rebound.
     */
    private String defaultColor;

    private Random random = new Random();

    /**
     * When true, a header prompt appears above the first row of each run of equal getType values,
     * and row taps also send a broadcast.
     */
    private boolean sectionHeaders;
    /**
     * Sends the same broadcast on row taps as sectionHeaders does, without showing headers.
     */
    private boolean broadcastOnClick;

    public AppListAdapter(BaseActivity activity) {
        this.activity = activity;
        this.colors = activity.getResources().getStringArray(R.array.llstyleColor);
        // nextInt(8) yields 0 to 7, one of the same eight slots that the fixed labels use.
        this.defaultColor = colors[random.nextInt(8)];
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list reference as is. getCount and getView read it live, so a changed
     * list needs another call here before the view reflects it.
     */
    public void setApps(List<AppEntity> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    /**
     * Read only during binding and sends no notify, so rows already on screen keep their old
     * header state until they are rebound.
     */
    public void setSectionHeaders(boolean sectionHeaders) {
        this.sectionHeaders = sectionHeaders;
    }

    public void setBroadcastOnClick(boolean broadcastOnClick) {
        this.broadcastOnClick = broadcastOnClick;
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

        AppListHolder holder = null;

        // Only a fresh row inflates and looks up its views. Recycled rows reuse the holder from
        // the tag, which is why every field below is reassigned on each bind.
        if (convertView == null) {
            holder = new AppListHolder();
            convertView = inflater.inflate(R.layout.item_app, null);
            holder.image = (DynamicImageView) convertView.findViewById(R.id.div_photo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.styleContainer = (LinearLayout) convertView.findViewById(R.id.ll_style);
            holder.downloadButton = (ProgressButton) convertView.findViewById(R.id.btn_download);
            holder.size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.prompt = (TextView) convertView.findViewById(R.id.tv_prompt);
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag);
            holder.listItem = (RelativeLayout) convertView.findViewById(R.id.rl_list);
            convertView.setTag(holder);
        }

        holder = (AppListHolder) convertView.getTag();
        final AppEntity app = apps.get(position);
        // Hidden first because a recycled row may have been a header for the app it showed before.
        holder.prompt.setVisibility(View.GONE);
        // Example: types [1, 1, 2] give headers at positions 0 and 2. Position 0 uses
        // detail_version because its type is 1, and position 2 uses detail_suggest. Testing
        // position == 0 first keeps get(position - 1) from reading index -1.
        if (sectionHeaders && (position == 0 || apps.get(position - 1).getType() != app.getType())) {
            holder.prompt.setVisibility(View.VISIBLE);
            holder.prompt.setBackgroundColor(AppSettings.getSkinColor(activity));
            if (app.getType() == 1) {
                holder.prompt.setText(R.string.detail_version);
            } else {
                holder.prompt.setText(R.string.detail_suggest);
            }
        }

        // A zero result means this style has no tag icon. The image is then cleared so a recycled
        // row does not keep its previous icon.
        int tagIcon = DownloadFormatter.getTagIcon(activity, app.getStyle());
        if (tagIcon != 0) {
            holder.tagIcon.setImageResource(tagIcon);
        } else {
            holder.tagIcon.setImageBitmap(null);
        }

        // Called on every bind, including for recycled rows whose image was registered on an
        // earlier bind.
        activity.registerImageView(holder.image);
        holder.image.setmBorderWidth(0);
        holder.image.setNeedCircle(true);
        holder.image.setAgentValue(20.0f);
        holder.image.loadImage(app.getIcon());

        holder.title.setText(app.getTitle());

        // A new listener is set on each bind and captures this row's app, so a recycled view never
        // opens the app it showed earlier.
        holder.listItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The broadcast goes out before the detail activity is started.
                if (sectionHeaders || broadcastOnClick) {
                    Intent i = new Intent(ActionReceiver.actionFor(activity, 10));
                    activity.sendBroadcast(i);
                }
                Intent i = new Intent(activity, AppDetailXuanTingActivity.class);
                i.putExtra("extra_app", app);
                activity.startActivity(i);
            }
        });

        // File links that are not http URLs are handed over instead of being downloaded
        String downloadLink = "";

        if (!StringUtils.isEmpty(app.getFileLink())) {
            if (!app.getFileLink().toLowerCase().contains("http")) {
                downloadLink = app.getFileLink();
            }
        } else if (!StringUtils.isEmpty(app.getFileData())) {
            if (!app.getFileData().toLowerCase().contains("http")) {
                downloadLink = app.getFileData();
            }
        }

        // Rebinding overwrites the tag, so it always holds the app the row currently shows.
        holder.downloadButton.setTag(app);

        if (StringUtils.isEmpty(downloadLink)) {

            holder.downloadButton.setCurrentText(AppButtonText.getButtonText(activity, app));
            // A recycled row may still be gray from an app with a plain-text link.
            holder.downloadButton.setButtonColor(AppSettings.getSkinColor(activity));
            // The download record is looked up when the button is clicked, not when the row is
            // bound, so the click acts on the latest record. With no record, a new download is
            // started for the app.
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final DownloadEntity dd = DownloadManager.getDownloadByAppId(activity, app.getAppId());
                    if (dd != null) {
                        // Network state 1 proceeds at once. Other non-negative states ask first
                        // only for download status 1 or -1, and only while isWifiRemind is on.
                        // Negative states proceed without asking.
                        int networkState = NetworkUtils.getNetworkType(activity);
                        if (networkState == 1) {
                            AppButtonText.handleDownload(activity, dd);
                        } else if (networkState >= 0) {
                            if (dd.getStatus() == 1 || dd.getStatus() == -1) {
                                if (AppSettings.isWifiRemind(activity)) {
                                    // handleDownload runs only from the first dialog button. The
                                    // second button is given a null listener, so choosing it
                                    // starts nothing.
                                    ToastUtil.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!", "继续",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AppButtonText.handleDownload(activity, dd);
                                                }
                                            }, "取消", null);
                                } else {
                                    AppButtonText.handleDownload(activity, dd);
                                }
                            } else {
                                AppButtonText.handleDownload(activity, dd);
                            }
                        } else {
                            AppButtonText.handleDownload(activity, dd);
                        }
                    } else {
                        AppButtonText.startDownload(activity, app);
                    }
                }
            });

        } else {

            final String fileLink = downloadLink;
            // Copied into a final local so the listener keeps this row's link.
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToastUtil.openLink(activity, fileLink);
                }
            });
            // This branch sets gray and the other branch sets the skin color, so a row that moves
            // between branches after recycling always shows the right look.
            holder.downloadButton.setCurrentText("下载");
            holder.downloadButton.setButtonColor(Color.GRAY);
        }

        // Chips are added as new views on every bind, so they are cleared first or they would pile
        // up on recycled rows.
        holder.styleContainer.removeAllViews();
        String category = "";

        if (!StringUtils.isEmpty(app.getStyle())) {

            // Split on a literal pipe. The first segment becomes the category text and each later
            // segment becomes a colored chip. Example: "Game|A|B" gives category "Game" and chips
            // A and B. Trailing empty segments are dropped by split, but an empty middle segment
            // still yields an empty chip in defaultColor.
            String[] styles = app.getStyle().split("\\|");
            int styleCount = styles.length;
            int margin = activity.getResources().getDimensionPixelSize(R.dimen.size3);
            int adjustment = activity.getResources().getDimensionPixelSize(R.dimen.size1);
            for (int i = 0; i < styleCount; i++) {

                if (i == 0) {
                    category = styles[i];
                } else {

                    String llStyleColor = "";

                    // The fixed labels map to slots 0 to 7, and several language labels share slot
                    // 2. Any other label falls back to defaultColor.
                    if (styles[i].equals("原创")) {
                        llStyleColor = colors[0];
                    } else if (styles[i].equals("破解")) {
                        llStyleColor = colors[1];
                    } else if (styles[i].equals("汉化") || styles[i].equals("简体") || styles[i].equals("繁体")
                            || styles[i].equals("英文") || styles[i].equals("日文") || styles[i].equals("韩文")) {
                        llStyleColor = colors[2];
                    } else if (styles[i].equals("修改")) {
                        llStyleColor = colors[3];
                    } else if (styles[i].equals("去广告")) {
                        llStyleColor = colors[4];
                    } else if (styles[i].equals("精品")) {
                        llStyleColor = colors[5];
                    } else if (styles[i].equals("联机")) {
                        llStyleColor = colors[6];
                    } else if (styles[i].equals("加速")) {
                        llStyleColor = colors[7];
                    } else {
                        llStyleColor = defaultColor;
                    }

                    // Each chip is a colored container wrapping a white, 10sp, centered TextView.
                    // The container's right margin and the text's side padding both use size3, and
                    // the top and bottom padding use size1.
                    ColorCustomerRelativeLayout llstyle1 = new ColorCustomerRelativeLayout(activity, 2, llStyleColor);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.rightMargin = margin;
                    TextView tv = new TextView(activity);
                    tv.setBackgroundResource(R.color.tran);
                    tv.setTextColor(activity.getResources().getColor(R.color.white));
                    tv.setTextSize(10);
                    tv.setGravity(Gravity.CENTER);
                    tv.setText(styles[i]);
                    tv.setPadding(margin, adjustment, margin, adjustment);
                    llstyle1.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    holder.styleContainer.addView(llstyle1, lp);
                }
            }
        }
        // When the style is empty, category stays empty, so the text begins with " | " followed by
        // the formatted size.
        holder.size.setText(category + " | " + DownloadFormatter.formatSizeLarge(app.getSize()));

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    public static class AppListHolder {
        public DynamicImageView image;
        public TextView title;
        public LinearLayout styleContainer;
        public ProgressButton downloadButton;
        public TextView size;
        public TextView prompt;
        public ImageView tagIcon;
        public RelativeLayout listItem;
    }
}
