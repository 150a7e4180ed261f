/*
 * Binds AppEntity items into item_app rows for a RecyclerView through the LoadMoreAdapter hooks.
 * createItemViewHolder inflates a row and caches its views in an AppRecyclerHolder, and
 * bindItemViewHolder fills them from getItem(position). Each bind sets the header prompt on type
 * changes, the tag icon, the round icon image, the download button and the colored style chips,
 * resetting whatever a recycled holder still shows. Row taps reuse one launch Intent held for the
 * adapter's lifetime and, by default, finish the current activity before starting the detail
 * screen.
 */
package com.drasaza.market.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.Random;

public class AppRecyclerAdapter extends LoadMoreAdapter<AppEntity, AppRecyclerAdapter.AppRecyclerHolder> {

    private BaseActivity activity;

    /**
     * Color strings from R.array.llstyleColor. Slots 0 to 7 are read, so the array needs at least
     * eight entries.
     */
    private String[] colors;
    /**
     * Chosen once per adapter, so all unrecognised style labels here share one color that does not
     * change between binds.
     */
    private String defaultColor;

    private Random random = new Random();
    /**
     * Built once and reused for every row tap. Each tap overwrites extra_app, so the Intent
     * carries the app tapped most recently.
     */
    private Intent launchIntent;

    /**
     * When true, header prompts mark each change of getType, and row taps also send a broadcast.
     */
    private boolean sectionHeaders;
    private boolean broadcastOnClick;
    /**
     * Defaults to true, so a row tap finishes the hosting activity unless setFinishOnClick(false)
     * is called.
     */
    private boolean finishOnClick = true;

    public AppRecyclerAdapter(BaseActivity activity) {
        this.activity = activity;
        this.colors = activity.getResources().getStringArray(R.array.llstyleColor);
        // nextInt(8) gives 0 to 7, the same range the fixed labels index.
        this.defaultColor = colors[random.nextInt(8)];
        launchIntent = new Intent(activity, AppDetailXuanTingActivity.class);
    }

    public void setSectionHeaders(boolean sectionHeaders) {
        this.sectionHeaders = sectionHeaders;
    }

    public void setFinishOnClick(boolean finishOnClick) {
        this.finishOnClick = finishOnClick;
    }

    @Override
    public AppRecyclerHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false applies the RecyclerView's layout
        // params and leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        return new AppRecyclerHolder(view);
    }

    @Override
    public void bindItemViewHolder(final AppRecyclerHolder holder, int position) {

        // getItem comes from LoadMoreAdapter. The header check below also reads position - 1, but
        // only after ruling out position 0.
        final AppEntity app = getItem(position);
        // Reset first because a recycled holder may have shown a header for its earlier item.
        holder.prompt.setVisibility(View.GONE);
        // Example: types [2, 1, 1] give a header only at position 0, using detail_suggest because
        // the type is not 1. Position 1 shows nothing because its type matches the item before it.
        if (sectionHeaders && (position == 0 || getItem(position - 1).getType() != app.getType())) {
            holder.prompt.setVisibility(View.VISIBLE);
            holder.prompt.setBackgroundColor(AppSettings.getSkinColor(activity));
            if (app.getType() == 1) {
                holder.prompt.setText(R.string.detail_version);
            } else {
                holder.prompt.setText(R.string.detail_suggest);
            }
        }

        // Zero means no tag icon for this style, so the image is cleared rather than left from the
        // holder's previous item.
        int tagIcon = DownloadFormatter.getTagIcon(activity, app.getStyle());
        if (tagIcon != 0) {
            holder.tagIcon.setImageResource(tagIcon);
        } else {
            holder.tagIcon.setImageBitmap(null);
        }

        // Called on every bind, so a recycled holder's image is registered again.
        activity.registerImageView(holder.image);
        holder.image.setmBorderWidth(0);
        holder.image.setNeedCircle(true);
        holder.image.setAgentValue(20.0f);
        holder.image.loadImage(app.getIcon());

        holder.title.setText(app.getTitle());

        // Replaced on each bind so the captured app matches the item now in this holder.
        holder.listItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sectionHeaders || broadcastOnClick) {
                    Intent i = new Intent(ActionReceiver.actionFor(activity, 10));
                    activity.sendBroadcast(i);
                }
                // finish is called before startActivity. The start still goes through, and the
                // tapped list screen is closed rather than kept behind the detail screen.
                if (finishOnClick) {
                    activity.finish();
                }
                launchIntent.putExtra("extra_app", app);
                // REORDER_TO_FRONT brings an already running detail activity to the front instead
                // of stacking a new one. setFlags replaces all earlier flags, so it is reapplied
                // on each tap.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(launchIntent);
            }
        });

        // File links that are not http URLs are handed over instead of being downloaded
        String downloadLink = "";

        // getFileData is checked only when getFileLink is empty. An http-looking link, in any
        // letter case, leaves downloadLink empty and gives the normal download button. Any other
        // non-empty value, such as "abc", gives the gray button that opens it.
        if (!StringUtils.isEmpty(app.getFileLink())) {
            if (!app.getFileLink().toLowerCase().contains("http")) {
                downloadLink = app.getFileLink();
            }
        } else if (!StringUtils.isEmpty(app.getFileData())) {
            if (!app.getFileData().toLowerCase().contains("http")) {
                downloadLink = app.getFileData();
            }
        }

        // Overwritten on each bind, so the tag follows the holder's current app.
        holder.downloadButton.setTag(app);

        if (StringUtils.isEmpty(downloadLink)) {

            holder.downloadButton.setCurrentText(AppButtonText.getButtonText(activity, app));
            // A recycled row may still be gray from an app with a plain-text link.
            holder.downloadButton.setButtonColor(AppSettings.getSkinColor(activity));
            // The saved download is fetched at click time. A null result starts a fresh download
            // through startDownload, and an existing record goes to handleDownload.
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final DownloadEntity dd = DownloadManager.getDownloadByAppId(activity, app.getAppId());
                    if (dd != null) {
                        // State 1 continues at once. Any other non-negative state asks for
                        // confirmation only for download status 1 or -1 while isWifiRemind is on.
                        // Negative states continue directly.
                        int networkState = NetworkUtils.getNetworkType(activity);
                        if (networkState == 1) {
                            AppButtonText.handleDownload(activity, dd);
                        } else if (networkState >= 0) {
                            if (dd.getStatus() == 1 || dd.getStatus() == -1) {
                                if (AppSettings.isWifiRemind(activity)) {
                                    // Only the first button's listener resumes the download. The
                                    // second button has a null listener and leaves the download
                                    // untouched.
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

            // Final copy so the listener opens the link that was current at bind time.
            final String fileLink = downloadLink;
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToastUtil.openLink(activity, fileLink);
                }
            });
            // Paired with the skin color set in the other branch, so a recycled holder never keeps
            // the wrong button color or text.
            holder.downloadButton.setCurrentText("下载");
            holder.downloadButton.setButtonColor(Color.GRAY);
        }

        // Chips are built as new views on every bind, so the old ones must be removed first.
        holder.styleContainer.removeAllViews();
        String category = "";

        if (!StringUtils.isEmpty(app.getStyle())) {

            // The first pipe-separated segment is the category and the rest become chips. Example:
            // "Tool|X" gives category "Tool" and one chip X, colored with defaultColor unless X is
            // a fixed label.
            String[] styles = app.getStyle().split("\\|");
            int styleCount = styles.length;
            int margin = activity.getResources().getDimensionPixelSize(R.dimen.size3);
            int adjustment = activity.getResources().getDimensionPixelSize(R.dimen.size1);
            for (int i = 0; i < styleCount; i++) {

                if (i == 0) {
                    category = styles[i];
                } else {

                    String llStyleColor = "";

                    // Fixed labels pick slots 0 to 7, with all the language labels sharing slot 2.
                    // Anything else uses defaultColor.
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

                    // A colored container around a white, 10sp, centered TextView. size3 sets the
                    // chip's right margin and the side padding, and size1 sets the top and bottom
                    // padding.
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
        // With an empty style the text is " | " plus the formatted size, because category stays
        // empty.
        holder.size.setText(category + " | " + DownloadFormatter.formatSizeLarge(app.getSize()));
    }

    /**
     * Looks up each child view once when the holder is created. bindItemViewHolder only changes
     * their content.
     */
    public class AppRecyclerHolder extends RecyclerView.ViewHolder {

        public DynamicImageView image;
        public TextView title;
        public LinearLayout styleContainer;
        public ProgressButton downloadButton;
        public TextView size;
        public TextView prompt;
        public ImageView tagIcon;
        public RelativeLayout listItem;

        public AppRecyclerHolder(View v) {
            super(v);
            image = (DynamicImageView) v.findViewById(R.id.div_photo);
            title = (TextView) v.findViewById(R.id.tv_title);
            styleContainer = (LinearLayout) v.findViewById(R.id.ll_style);
            downloadButton = (ProgressButton) v.findViewById(R.id.btn_download);
            size = (TextView) v.findViewById(R.id.tv_size);
            prompt = (TextView) v.findViewById(R.id.tv_prompt);
            tagIcon = (ImageView) v.findViewById(R.id.iv_tag);
            listItem = (RelativeLayout) v.findViewById(R.id.rl_list);
        }
    }
}
