/*
 * Lists local install packages, each described by a string-keyed map, and shows its icon, name,
 * version and info. setData swaps in the caller's list and decides whether the operation label and
 * close control show. When actions are shown, the close control asks for confirmation, then
 * deletes the file at the row's path, removes the row's map from the list and refreshes.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import com.drasaza.market.ui.widget.CustomView.SmoothCheckBox;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InstalledAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, rows that have a path hide the operation text and close control, and no delete
     * listener is attached.
     */
    private boolean hideActions = false;
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    public InstalledAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Defaults to showing the actions.
     */
    public void setData(List<Map<String, Object>> list) {
        setData(list, false);
    }

    /**
     * Keeps the caller's list itself, so a confirmed delete removes the map from that same list.
     */
    public void setData(List<Map<String, Object>> list, boolean hideActions) {
        dataList = list;
        this.hideActions = hideActions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * The position serves as both the item and its id.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        InstalledHolder holder;
        if (view == null) {
            holder = new InstalledHolder();
            view = inflater.inflate(R.layout.item_am_installed, null);
            holder.deleteLayout = (RelativeLayout) view
                    .findViewById(R.id.rl_delete);
            holder.checkBox = (SmoothCheckBox) view
                    .findViewById(R.id.iv_delete);
            holder.iconView = (ImageView) view.findViewById(R.id.iv_photo);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.versionView = (TextView) view.findViewById(R.id.tv_version);
            holder.sizeView = (TextView) view.findViewById(R.id.tv_size);
            holder.operationLayout = (LinearLayout) view
                    .findViewById(R.id.ll_operation);
            holder.expandLayout = (LinearLayout) view
                    .findViewById(R.id.ll_expand);
            holder.detailButton = (Button) view.findViewById(R.id.btn_detail);
            holder.launchButton = (Button) view.findViewById(R.id.btn_launch);
            holder.centerLayout = (RelativeLayout) view
                    .findViewById(R.id.rl_center);
            holder.operationText = (TextView) view
                    .findViewById(R.id.tv_operation);
            holder.closeLayout = (LinearLayout) view.findViewById(R.id.ll_close);
            view.setTag(holder);
        } else {
            holder = (InstalledHolder) view.getTag();
        }

        final Map<String, Object> item = dataList.get(i);
        // Each row map supplies FileName, FileVersion, FileInfo and FilePath as strings, plus an
        // optional Drawable under "icon" that falls back to ic_android when absent.
        final String fileName = (String) item.get("FileName");
        String fileVersion = (String) item.get("FileVersion");
        final String fileInfo = (String) item.get("FileInfo");
        final String filePath = (String) item.get("FilePath");
        // The selection controls in the shared layout are always hidden in this list.
        holder.deleteLayout.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        Object object = item.get("icon");
        if (object != null) {
            holder.iconView.setImageDrawable((Drawable) object);
        } else {
            Drawable drawable = context.getResources().getDrawable(
                    R.drawable.ic_android);
            holder.iconView.setImageDrawable(drawable);
        }
        holder.titleView.setText(fileName);
        holder.versionView.setText(fileVersion);
        holder.sizeView.setText(fileInfo);
        // The operation label is display only, with click handling switched off.
        holder.operationText.setText("安装");
        holder.operationText.setClickable(false);
        holder.closeLayout.setVisibility(View.VISIBLE);
        // The actions follow hideActions only when a path is present; with an empty path the close
        // control stays visible as set just above.
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file != null) {
                if (hideActions) {
                    holder.operationText.setVisibility(View.GONE);
                    holder.closeLayout.setVisibility(View.GONE);
                } else {
                    holder.operationText.setVisibility(View.VISIBLE);
                    holder.closeLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        if (!hideActions) {
            // Deleting needs confirmation; the dialog shows the full path, and the cancel button
            // has no listener.
            holder.closeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.showDialog(context, "确定删除?", "该安装包一旦删除将无法恢复，确定删除该安装包吗?\n" + filePath,
                            "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!StringUtils.isEmpty(filePath)) {
                                        File file = new File(filePath);
                                        if (file != null) {
                                            // Removal is by the captured map object rather than by
                                            // position, so the right row goes even if earlier rows
                                            // were removed since this bind.
                                            file.delete();
                                            dataList.remove(item);
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            }, "取消", null);
                }
            });
        }
        return view;
    }

    /**
     * Caches a package row's child views in that row's tag for recycled rows.
     */
    public static class InstalledHolder {
        public SmoothCheckBox checkBox;
        public ImageView iconView;
        public TextView titleView;
        public TextView sizeView;
        public RelativeLayout deleteLayout;
        public LinearLayout operationLayout;
        public LinearLayout expandLayout;
        public RelativeLayout centerLayout;
        public TextView operationText;
        public TextView versionView;
        public Button detailButton;
        public Button launchButton;
        public LinearLayout closeLayout;
    }
}
