/*
 * Binds a list of installed AppEntity items to rows that show the icon, title, installed version
 * and formatted size, with a selection checkbox and a panel of actions that can be expanded. The
 * checked and expanded flags live on each AppEntity, not on the row. getView therefore rebuilds
 * every recycled row from its entity, and the click handlers flip those flags directly. Selection
 * toggles report to the optional AppInstalledListener, and expand toggles call
 * notifyDataSetChanged to redraw the list. The uninstall action chooses between an immediate
 * uninstall and confirmation dialogs, based on root state and two AppSettings flags. Callers
 * supply data through setApps, which keeps the passed list itself and refreshes the list.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.drasaza.market.ui.activity.SettingActivity;
import com.drasaza.market.ui.widget.CustomView.SmoothCheckBox;
import com.drasaza.market.util.PackageUtil;
import com.drasaza.market.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AppInstalledAdapter extends BaseAdapter {
    /**
     * This holds the application context, so it is not tied to the hosting screen. Starting an
     * activity from it needs FLAG_ACTIVITY_NEW_TASK, which the settings intent below adds.
     */
    private Context context;

    /**
     * The skin color is read once in the constructor, so a later skin change only shows in a newly
     * built adapter.
     */
    private int textColor;

    private AppInstalledListener listener;

    /**
     * The list starts empty, so getCount returns 0 before setApps is called. setApps then swaps in
     * the caller's own list object.
     */
    private List<AppEntity> apps = new ArrayList<>();

    private LayoutInflater inflater;

    public AppInstalledAdapter(Context context) {
        this.context = context.getApplicationContext();
        this.textColor = AppSettings.getSkinColor(this.context);
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setApps(List<AppEntity> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public void setListener(AppInstalledListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int idx) {
        return null;
    }

    @Override
    public long getItemId(int idx) {
        return 0;
    }

    @Override
    public View getView(int idx, View view, ViewGroup viewGroup) {
        // Each row view is inflated and searched with findViewById only once. The holder stored as
        // the view's tag lets recycled rows reuse those lookups.
        if (view == null) {
            AppInstalledViewHolder holder = new AppInstalledViewHolder();
            view = inflater.inflate(R.layout.item_am_installed, null);
            holder.checkBox = (SmoothCheckBox) view.findViewById(R.id.iv_delete);
            holder.icon = (ImageView) view.findViewById(R.id.iv_photo);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.version = (TextView) view.findViewById(R.id.tv_version);
            holder.size = (TextView) view.findViewById(R.id.tv_size);
            holder.operationLayout = (LinearLayout) view.findViewById(R.id.ll_operation);
            holder.expandLayout = (LinearLayout) view.findViewById(R.id.ll_expand);
            holder.detailButton = (Button) view.findViewById(R.id.btn_detail);
            holder.launchButton = (Button) view.findViewById(R.id.btn_launch);
            holder.centerLayout = (RelativeLayout) view.findViewById(R.id.rl_center);
            holder.container = (RelativeLayout) view.findViewById(R.id.rl_delete);
            holder.operationText = (TextView) view.findViewById(R.id.tv_operation);
            view.setTag(holder);
        }

        // Every bound value and listener is set again on each call, because a recycled row still
        // carries the previous entity's content and listeners.
        final AppInstalledViewHolder holder = (AppInstalledViewHolder) view.getTag();
        final AppEntity entity = apps.get(idx);
        holder.icon.setImageDrawable(entity.getIconDrawable());
        holder.title.setText(entity.getTitle());
        holder.version.setText(entity.getOldVersion());
        holder.version.setTextColor(textColor);
        holder.size.setText(DownloadFormatter.formatSize(entity.getSize()));
        // Expanded state is read from the entity, so a row that scrolls away and back keeps its
        // panel open or closed.
        holder.expandLayout.setVisibility(entity.isExpand() ? View.VISIBLE
                : View.GONE);

        // The checkbox only mirrors entity.isChecked; the entity stays the source of truth for
        // later getView calls.
        holder.checkBox.setChecked(entity.isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is flipped first and then copied into the checkbox, so both agree. The
                // listener call lets the host react to the new selection.
                entity.setChecked(!entity.isChecked());
                holder.checkBox.setChecked(entity.isChecked());

                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });

        // 点击整个区域切换checkbox的选中状态
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same toggle as the checkbox handler, reachable by tapping anywhere
                // in the container.
                entity.setChecked(!entity.isChecked());
                holder.checkBox.setChecked(entity.isChecked());
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });

        holder.operationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to the operation layout, so the label and the layout both run
                // the one uninstall handler below.
                holder.operationLayout.performClick();
            }
        });

        holder.operationLayout.setOnClickListener(new View.OnClickListener() {
            // 已root时先弹窗确认或提示开启静默安装,否则直接卸载
            @Override
            public void onClick(View v) {
                // On a rooted device there are three outcomes. With isJingmoInstall on, a
                // confirmation dialog is shown. With it off and the never-ask flag unset, the user
                // is offered the settings screen. With it off and the never-ask flag set, the
                // plain confirmation is shown.
                if (DownloadFormatter.isRooted()) {
                    if (AppSettings.isJingmoInstall(context)) {
                        ToastUtil.showDialog(
                                context,
                                "温馨提示",
                                "确定要删除吗", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The uninstall is given only the package name. The list
                                        // itself is not changed or refreshed here.
                                        PackageUtil.uninstall(context,
                                                entity.getPackageName());
                                    }
                                }, "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                    } else {
                        // The settings prompt appears only while the user has not opted out
                        // through the isNeverOpenJingMo flag; otherwise control falls to the plain
                        // confirmation.
                        if (!AppSettings.isJingmoInstall(context) && !AppSettings.isNeverOpenJingMo(context)) {
                            ToastUtil.showDialog(
                                    context,
                                    "温馨提示",
                                    "开启静默安装可以快速删除游戏(需要root)", "马上开启",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Intent intent = new Intent(
                                                    context,
                                                    SettingActivity.class);
                                            // This flag is required because context is the
                                            // application context, not an activity.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        }
                                    }, "以后提醒",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            //以后再也不提示开启静默安装
                                            AppSettings.setNeverOpenJingMo(context, true);
                                            // Declining stores the never-ask flag, so later taps
                                            // on any row go straight to the confirmation dialog.
                                            // It also uninstalls this app right away, without a
                                            // further confirmation.
                                            PackageUtil
                                                    .uninstall(context, entity.getPackageName());
                                        }
                                    });
                        } else {
                            ToastUtil.showDialog(
                                    context,
                                    "温馨提示",
                                    "确定要删除吗", "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            PackageUtil.uninstall(context,
                                                    entity.getPackageName());
                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                        }
                    }
                } else {
                    // Without root the uninstall starts at once, with no dialog from this adapter.
                    PackageUtil.uninstall(context, entity.getPackageName());
                }
            }
        });

        holder.centerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the entity flag and redraws the whole list; getView then shows or hides
                // the panel from the new flag.
                entity.setExpand(!entity.isExpand());
                notifyDataSetChanged();
            }
        });

        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Detail handling belongs to the host. Nothing happens while no listener is
                    // set.
                    listener.onDetailClick(entity);
                }
            }
        });

        holder.launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = new Intent();
                // getLaunchIntentForPackage returns null for a package without a launchable
                // activity; in that case the tap does nothing.
                intent = packageManager
                        .getLaunchIntentForPackage(entity.getPackageName());
                if (intent == null) {
                    return;
                }
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Caches one row's child views. It is filled once per inflated row in getView and read back
     * from the view's tag.
     */
    public static class AppInstalledViewHolder {
        public SmoothCheckBox checkBox;

        public ImageView icon;

        public TextView title;

        public TextView version;

        public TextView size;

        public LinearLayout operationLayout;

        public TextView operationText;

        public LinearLayout expandLayout;

        public RelativeLayout container;

        public RelativeLayout centerLayout;

        public Button detailButton;

        public Button launchButton;
    }

    /**
     * Callbacks to the host. Every call site checks for null first, so the listener is optional.
     */
    public interface AppInstalledListener {
        void onSelectionChanged();

        void onDetailClick(AppEntity entity);
    }
}
