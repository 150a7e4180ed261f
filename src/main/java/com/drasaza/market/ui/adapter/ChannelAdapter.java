/*
 * Feeds a channel grid from a list of ChannelItem, where each cell shows the channel name and an
 * icon picked by channel id. selectedPosition and showLastTitle blank the title of particular
 * cells. setSelectedPosition, addItem and removeSelectedItem change the list or the selection and
 * then redraw. removeSelectedItem needs a prior setSelectedPosition with a valid index.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.ui.Grid.ChannelItem;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

    /**
     * When false, the last cell keeps its icon but shows no title.
     */
    boolean showLastTitle = true;
    /**
     * 选中项的位置，-1 表示无
     */
    public int selectedPosition = -1;

    private Context context;

    /**
     * Holds the title view of the cell most recently built by getView; each call overwrites it, as
     * it does iconView.
     */
    private TextView titleView;

    private ImageView iconView;

    /**
     * 频道列表
     */
    public List<ChannelItem> items;

    /**
     * 初始化频道列表
     *
     * @param context
     * @param items
     */
    public ChannelAdapter(Context context, List<ChannelItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    /**
     * 获取指定位置的频道
     *
     * @param position
     * @return
     */
    public ChannelItem getChannel(int position) {
        // Returns null for a null or empty list; otherwise the index must be in range or List.get
        // throws.
        return ((items == null) || (items.size() == 0)) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call; convertView is not reused.
        View convertView1 = LayoutInflater.from(context).inflate(R.layout.activity_channel_item, null);
        titleView = (TextView) convertView1.findViewById(R.id.text_item);
        iconView = (ImageView) convertView1.findViewById(R.id.image_item);

        ChannelItem channel = getChannel(position);
        titleView.setText(channel.getName());
        // Ids without a case, such as 7 or 9, get no setImageResource call, so the icon stays as
        // the layout defines it.
        switch ((int)channel.getId()) {
            case 1:
                iconView.setImageResource(R.drawable.channel_game);
                break;
            case 2:
                iconView.setImageResource(R.drawable.channel_key);
                break;
            case 3:
                iconView.setImageResource(R.drawable.channel_zhongwen);
                break;
            case 4:
                iconView.setImageResource(R.drawable.channel_open);
                break;
            case 5:
                iconView.setImageResource(R.drawable.channel_dianbo);
                break;
            case 6:
                iconView.setImageResource(R.drawable.channel_hot);
                break;
            case 8:
                iconView.setImageResource(R.drawable.channel_hanhua);
                break;
            case 10:
                iconView.setImageResource(R.drawable.channel_biggame);
                break;
            case 11:
                iconView.setImageResource(R.drawable.channel_newest);
                break;
            case 13:        //单机
                iconView.setImageResource(R.drawable.channel_single);
                break;
            case 999:      //查看更多
                iconView.setImageResource(R.drawable.channel_more);
                break;
        }
        if ((!showLastTitle) && (position == items.size() - 1))
            titleView.setText("");

        // The selected cell keeps its icon but loses its title.
        if (selectedPosition == position) {
            titleView.setText("");
        }
        return convertView1;
    }

    /**
     * 添加频道列表
     */
    public void addItem(ChannelItem channel) {
        items.add(channel);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * 移除选中的频道
     */
    public void removeSelectedItem() {
        // With selectedPosition at -1 this throws IndexOutOfBoundsException, and the reset to -1
        // afterwards means each further removal needs a new selection first.
        items.remove(selectedPosition);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * 设置管理频道是否可见
     *
     * @param visibale
     */
    public void setShowLastTitle(boolean visibale) {
        // Takes effect only on the next redraw, since no notifyDataSetChanged is sent here.
        showLastTitle = visibale;
    }
}
