/*
 * Binds a list of AppEntity rows into item_app views, each showing a rounded icon, a tag icon, the
 * title, colored style chips and a size line. When showSectionTitle is set, a header label appears
 * wherever the app type changes from the row above. The download button runs one of two click
 * paths. If the app carries a link value without "http", the button is gray and opens that link.
 * Otherwise it starts or resumes a download through DownloadManager and AppButtonText, asking
 * first on non-wifi networks when the user setting asks for that.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppListAdapter3 extends BaseAdapter {
    private BaseActivity activity;
    private List<AppEntity> apps = new ArrayList<>();
    private LayoutInflater inflater;
    private Random random = new Random();
    /**
     * Picked once per adapter and used for every chip whose label matches none of the fixed
     * labels, so unknown labels share one color across all rows.
     */
    private String defaultColor;
    private String[] colorNames;
    private boolean showBroadcast;
    private boolean showSectionTitle;

    public AppListAdapter3(BaseActivity activity) {
        this.activity = activity;
        colorNames = activity.getResources().getStringArray(R.array.llstyleColor);
        // nextInt(8) yields 0 to 7, so the llstyleColor array needs at least eight entries; the
        // chip mapping below also reads indexes 0 to 7.
        defaultColor = colorNames[random.nextInt(8)];
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The list is kept by reference and must not be null, because getCount calls size() on it
     * directly.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        if (convertView == null) {
            holder = new AppViewHolder();
            convertView = inflater.inflate(R.layout.item_app, null);
            holder.image = (DynamicImageView) convertView.findViewById(R.id.div_photo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.stylesLayout = (LinearLayout) convertView.findViewById(R.id.ll_style);
            holder.downloadButton = (ProgressButton) convertView.findViewById(R.id.btn_download);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
            holder.promptText= (TextView) convertView.findViewById(R.id.tv_prompt);
            holder.tagImage = (ImageView) convertView.findViewById(R.id.iv_tag);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list);
            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.ll_right);
            convertView.setTag(holder);
        }
        // Read back from the tag on both paths, so a recycled row reuses the view lookups done at
        // inflation.
        holder = (AppViewHolder) convertView.getTag();
        final AppEntity app = apps.get(position);
        // Hidden first, because a recycled row may still be showing a header from its previous
        // position.
        holder.promptText.setVisibility(View.GONE);
        if(showSectionTitle) {
            // A header shows on the first row and wherever the type differs from the previous row.
            // For types 1,1,2 that is positions 0 and 2, so the list has to be grouped by type for
            // each group to get one header.
            if (position == 0 || apps.get(position - 1).getType() != app.getType()) {
                holder.promptText.setVisibility(View.VISIBLE);
                holder.promptText.setBackgroundColor(AppSettings.getSkinColor(activity));
                // Type 1 gets the detail_version label, and every other type gets detail_suggest.
                if (app.getType() == 1) {
                    holder.promptText.setText(R.string.detail_version);
                } else {
                    holder.promptText.setText(R.string.detail_suggest);
                }
            }
        }

        int tagResId = DownloadFormatter.getTagIcon(activity, app.getStyle());
        // A zero from getTagIcon means no tag; the bitmap is cleared so a recycled row does not
        // keep the previous app's tag.
        if (tagResId != 0) {
            holder.tagImage.setImageResource(tagResId);
        } else {
            holder.tagImage.setImageBitmap(null);
        }
        activity.registerImageView(holder.image);
        holder.image.setmBorderWidth(0);
        holder.image.setNeedCircle(true);
        holder.image.setAgentValue(20);
        holder.image.loadImage(app.getIcon());
        holder.title.setText(app.getTitle());
        // The listener is rebuilt on each bind so it captures this row's app rather than one the
        // view showed before.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When either flag is set, the broadcast goes out before the detail activity
                // starts.
                if(showSectionTitle || showBroadcast) {
                    Intent intent = new Intent(ActionReceiver.actionFor(activity, 10));
                    activity.sendBroadcast(intent);
                }
                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", app);
                activity.startActivity(intent);
            }
        });
        holder.downloadButton.setTag(app);
        String fileLink = "";
        if(!StringUtils.isEmpty(app.getFileLink())){
            if(!app.getFileLink().toLowerCase().contains("http")) {
                fileLink = app.getFileLink();
            }
        }else if(!StringUtils.isEmpty(app.getFileData())){
            if(!app.getFileData().toLowerCase().contains("http")) {
                fileLink = app.getFileData();
            }
        }
        if(StringUtils.isEmpty(fileLink)) {
            holder.downloadButton.setCurrentText(AppButtonText.getButtonText(activity, app));
            // A recycled row may still be gray from an app with a plain-text link.
            holder.downloadButton.setButtonColor(AppSettings.getSkinColor(activity));
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An existing download record is handed to handleDownload; with no record, a
                    // new download starts from the app entity.
                    DownloadEntity entity = DownloadManager.getDownloadByAppId(activity, app.getAppId());
                    if(entity != null) {
                        int networkType = NetworkUtils.getNetworkType(activity);
                        // The prompt is considered only on a non-wifi network with a type of zero
                        // or more; a negative type goes straight to handleDownload.
                        if(networkType != ConnectivityManager.TYPE_WIFI && networkType >= 0) {
                            // Only status 1 or -1 with the wifi-remind setting on opens the
                            // confirmation dialog. Its confirm button calls handleDownload and its
                            // cancel button has no listener. Every other combination calls
                            // handleDownload directly.
                            if(entity.getStatus() == 1 || entity.getStatus() == -1) {
                                if(AppSettings.isWifiRemind(activity)) {
                                    ToastUtil.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!", "继续", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AppButtonText.handleDownload(activity, entity);
                                        }
                                    }, "取消", null);
                                }else{
                                    AppButtonText.handleDownload(activity, entity);
                                }
                            }else{
                                AppButtonText.handleDownload(activity, entity);
                            }
                        }else{
                            AppButtonText.handleDownload(activity, entity);
                        }
                    }else{
                        AppButtonText.startDownload(activity, app);
                    }
                }
            });
        }else {
            // Copied into a final local so the anonymous listener can capture it.
            final String finalLink = fileLink;
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.openLink(activity, finalLink);
                }
            });
            holder.downloadButton.setCurrentText("下载");
            // The gray color and fixed label mark link rows; the skin-color reset in the other
            // branch undoes this when the row is reused.
            holder.downloadButton.setButtonColor(Color.GRAY);
        }
        // Returning false passes every touch on to the button's normal click handling.
        holder.downloadButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Chips from the row's previous app are cleared before rebuilding, since rows are
        // recycled.
        holder.stylesLayout.removeAllViews();
        String style = "";
        // The style string splits on '|'. The first segment becomes the prefix of the size line,
        // and each later segment becomes a chip. For "A|B", where B matches no fixed label, the
        // size line reads "A | <size>" and there is one chip B in defaultColor.
        if (!StringUtils.isEmpty(app.getStyle())) {
            String[] temp = app.getStyle().split("\\|");
            // size3 serves as both the chip's right margin and its horizontal text padding; size1
            // is the vertical padding.
            int pad = activity.getResources().getDimensionPixelSize(R.dimen.size3);
            int padV = activity.getResources().getDimensionPixelSize(R.dimen.size1);
            // TextView.setTextSize(float) reads this value as scaled pixels (sp).
            int textSize = 10;
            for (int i = 0; i < temp.length; i++) {
                if (i == 0) {
                    style = temp[i];
                } else {
                    String selectColor;
                    if (temp[i].equals("原创")) {
                        selectColor = colorNames[0];
                    } else if (temp[i].equals("破解")) {
                        selectColor = colorNames[1];
                    } else if (temp[i].equals("汉化") || temp[i].equals("简体")
                            || temp[i].equals("繁体") || temp[i].equals("英文")
                            || temp[i].equals("日文") || temp[i].equals("韩文")) {
                        selectColor = colorNames[2];
                    } else if (temp[i].equals("修改")) {
                        selectColor = colorNames[3];
                    } else if (temp[i].equals("去广告")) {
                        selectColor = colorNames[4];
                    } else if (temp[i].equals("精品")) {
                        selectColor = colorNames[5];
                    } else if (temp[i].equals("联机")) {
                        selectColor = colorNames[6];
                    } else if(temp[i].equals("加速")){
                        selectColor = colorNames[7];
                    }else{
                        selectColor = defaultColor;
                    }
                    ColorCustomerRelativeLayout view = new ColorCustomerRelativeLayout(activity, 2, selectColor);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.rightMargin = pad;
                    TextView targetTv = new TextView(activity);
                    targetTv.setBackgroundResource(R.color.tran);
                    targetTv.setTextColor(activity.getResources().getColor(R.color.white));
                    targetTv.setTextSize(textSize);
                    targetTv.setGravity(Gravity.CENTER);
                    targetTv.setText(temp[i]);
                    targetTv.setPadding(pad, padV, pad, padV);
                    view.addView(targetTv, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder.stylesLayout.addView(view, lp);
                }
            }
        }
        // With an empty or missing style, the text begins with " | ".
        holder.sizeText.setText(style + " | " + DownloadFormatter.formatSizeLarge(app.getSize()));
        return convertView;
    }

    /**
     * Caches the row's view lookups on the inflated view through setTag, so findViewById runs only
     * once per inflated row.
     */
    public static class AppViewHolder {
        public DynamicImageView image;
        public ImageView tagImage;
        public TextView title;
        public LinearLayout stylesLayout;
        public ProgressButton downloadButton;
        public TextView sizeText;
        public TextView promptText;
        public RelativeLayout itemLayout;
        public RelativeLayout rightLayout;
    }
}
