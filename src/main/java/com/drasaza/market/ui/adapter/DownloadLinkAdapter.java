/*
 * Lists an app's download links as buttons, one for each name in the app's file link name list.
 * Positions below getNetDiskSum are treated as net-disk links and open the download type screen
 * with that position's URL. Any later position starts a direct download through DownloadManager.
 * Either choice then finishes the hosting activity.
 */
package com.drasaza.market.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.drasaza.market.R;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.ui.activity.DownloadTypeActivity;

public class DownloadLinkAdapter extends BaseAdapter {

    private Activity activity;
    private AppEntity appEntity;
    private String linkNames[];
    private LayoutInflater inflater;


    public DownloadLinkAdapter(Activity activity, AppEntity app) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.appEntity = app;
        // Names are read once at construction; getCount and getView index only this array.
        linkNames = this.appEntity.getFileLinkNameList();
    }

    @Override
    public int getCount() {
        return linkNames.length;
    }

    /**
     * getItem and getItemId return placeholders; clicks read the link data from appEntity by
     * position.
     */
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
        ViewHolder holder;
        // A holder is made only for a newly inflated view; recycled views carry theirs in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_dt_check, null);
            holder.downloadButton = (Button) convertView.findViewById(R.id.wapdown);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        String name = linkNames[position];
        holder.downloadButton.setText(name);
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 2 net-disk links and 3 names, positions 0 and 1 open the net-disk screen
                // with URL 0 or 1, and position 2 adds a direct download.
                if (position >= appEntity.getNetDiskSum()) {
                    DownloadManager.addDownload(activity, appEntity);
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, DownloadTypeActivity.class);
                    intent.putExtra("extra_url", appEntity.getNetDiskUrl(position));
                    intent.putExtra("extra_app", appEntity);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public Button downloadButton;
    }
}
