/*
 * Binds apps that have pending updates to rows showing the icon, title, an old-to-new version
 * string and size, plus an action label driven by the app's download record. On each bind, getView
 * looks up the DownloadEntity through DownloadManager by app id and picks the label from its
 * status. Clicks on the label or its layout are handed to AppButtonText.handleClick. Expansion
 * state is stored on each AppEntity and toggled by the center area. The ignore button records the
 * app through TypeDao, removes it from the list and sends a broadcast.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.database.TypeDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class UpdateAdapter extends BaseAdapter {
    /**
     * Holds the activity itself, not the application context. Image views are registered with it,
     * strings are read from it, and intents are started from it.
     */
    private BaseActivity activity;

    private int textColor;

    private UpdateListener listener;

    /**
     * setApps stores the caller's list object, and the ignore handler removes entries from that
     * same list.
     */
    private List<AppEntity> apps = new ArrayList<>();

    private LayoutInflater inflater;

    public UpdateAdapter(BaseActivity activity) {
        this.activity = activity;
        this.textColor = AppSettings.getSkinColor(activity);
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setApps(List<AppEntity> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int idx, View view, ViewGroup viewGroup) {
        if (view == null) {
            UpdateViewHolder holder = new UpdateViewHolder();
            // The holder is built only for newly inflated rows; recycled rows get it back from the
            // tag.
            view = inflater.inflate(R.layout.item_am_update, null);
            holder.icon = (DynamicImageView) view.findViewById(R.id.div_photo);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.version = (TextView) view.findViewById(R.id.tv_version);
            holder.size = (TextView) view.findViewById(R.id.tv_size);
            holder.operationLayout = (LinearLayout) view.findViewById(R.id.ll_operation);
            holder.expandLayout = (LinearLayout) view.findViewById(R.id.ll_expand);
            holder.detailButton = (Button) view.findViewById(R.id.btn_detail);
            holder.launchButton = (Button) view.findViewById(R.id.btn_launch);
            holder.ignoreButton = (Button) view.findViewById(R.id.btn_ignore);
            holder.centerLayout = (RelativeLayout) view.findViewById(R.id.rl_center);
            holder.operationText = (TextView) view.findViewById(R.id.tv_operation);
            view.setTag(holder);
        }

        UpdateViewHolder holder = (UpdateViewHolder) view.getTag();
        final AppEntity entity = apps.get(idx);
        // The icon is registered with the activity on every bind, before the image load starts.
        activity.registerImageView(holder.icon);
        holder.icon.loadImage(entity.getIcon());
        holder.title.setText(entity.getTitle());
        // The text is a direct concatenation. For example, old version "1.0", the am_next string
        // and new version "1.2" are joined with no added spaces, so any separator must come from
        // am_next.
        holder.version.setText(entity.getOldVersion() + activity.getString(R.string.am_next) + entity.getVersion());
        holder.version.setTextColor(textColor);
        holder.size.setText(DownloadFormatter.formatSize(entity.getSize()));
        holder.expandLayout.setVisibility(entity.isExpand() ? View.VISIBLE
                : View.GONE);

        // The record is fetched fresh on each bind, so the label follows the current download
        // state whenever the list is redrawn.
        DownloadEntity download = DownloadManager.getDownloadByAppId(activity, entity.getAppId());
        // The order of checks matters. A null download is tested first, so the later getStatus
        // calls never see null. The install labels are reached only when the status is none of -1,
        // 0 or 1. Among those, installing needs non-empty file data, a zip status other than 1 and
        // no zip cancel; anything else shows install.
        if (download == null || download.getStatus() == -1) {
            holder.operationText.setText(R.string.am_do_update);
        } else if (download.getStatus() == 0) {
            AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
            holder.operationText.setText(R.string.am_do_updating);
        } else if (download.getStatus() == 1) {
            holder.operationText.setText("继续");
        } else if (!StringUtils.isEmpty(download.getFileData()) && download.getZipStatus() != 1 && !download.isCancelZip()) {
            holder.operationText.setText(R.string.installing);
        } else {
            holder.operationText.setText(R.string.install);
        }

        holder.operationLayout.setTag(entity);
        holder.operationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout and its label both pass this row's entity to the same handler.
                AppButtonText.handleClick(activity, entity);
            }
        });

        holder.operationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppButtonText.handleClick(activity, entity);
            }
        });


        holder.centerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the entity flag and redraws; getView then shows or hides the expand panel.
                entity.setExpand(!entity.isExpand());
                notifyDataSetChanged();
            }
        });

        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                // The entity travels as the "extra_app" extra. This compiles only because
                // AppEntity can be stored in an Intent, as a Serializable or Parcelable.
                intent.putExtra("extra_app", entity);
                activity.startActivity(intent);
            }
        });

        holder.ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app is recorded first, then removed with equals-based matching from the
                // shared list, and the list is redrawn. Finally the action built by
                // ActionReceiver.actionFor is broadcast.
                TypeDao.insertTypedItem(activity, entity.getAppId(), 3);
                apps.remove(entity);
                notifyDataSetChanged();
                Intent intent = new Intent(ActionReceiver.actionFor(activity, 8));
                activity.sendBroadcast(intent);
            }
        });

        holder.launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager packageManager = activity.getPackageManager();
                Intent intent = packageManager
                        .getLaunchIntentForPackage(entity.getPackageName());
                // A package without a launchable activity yields null, and the tap does nothing.
                if (intent != null) {
                    activity.startActivity(intent);
                }
            }
        });
        return view;
    }

    public static interface UpdateListener {

    }

    /**
     * Caches one row's child views and is stored as the row's tag.
     */
    public static class UpdateViewHolder {
        public DynamicImageView icon;

        public TextView title;

        public TextView version;

        public TextView size;

        public LinearLayout operationLayout;

        public LinearLayout expandLayout;

        public RelativeLayout centerLayout;

        public Button detailButton;

        public Button launchButton;

        public Button ignoreButton;

        public TextView operationText;
    }
}
