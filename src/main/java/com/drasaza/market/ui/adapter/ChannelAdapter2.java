/*
 * Backs a grid of channel tiles with a mutable list of ChannelItem. Each tile's icon is picked
 * from its channel id, and a tile is blanked to mark a selected, just-moved or hidden slot.
 * addChannel, moveChannel and removeSelectedChannel change the list, set the changed flag and
 * trigger a redraw. getView then reads the selection and move fields to decide which tile to
 * blank.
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

public class ChannelAdapter2 extends BaseAdapter{

	/** 是否可见 */
	boolean moreVisible = true;
	private Context context;
	/** 频道列表 */
	public List<ChannelItem> channels;
	private TextView itemText;
	private ImageView itemImage;
	/** 要删除的position */
	public int selectedPosition = -1;
	/** 是否改变 */
	private boolean changed = false;
	/** 目标位置 */
	private int moveTarget;
	private boolean keepSelection = false;
	/**
	 * selectPending is set by moveChannel and cleared by the first getView call for moveTarget, so
	 * only one draw of the moved tile is blanked. keepSelection turns this off.
	 */
	private boolean selectPending = false;
	public ChannelAdapter2(Context context, List<ChannelItem> channels){
		this.context = context;
		this.channels = channels;
	}
	
	public int getCount() {
		return (channels == null) ? 0 : channels.size();
	}

	public Object getItem(int position) {
		return getChannel(position);
	}

	public ChannelItem getChannel(int position){
		return ((channels == null || channels.size() == 0) ? null : channels
				.get(position));
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so itemText and
		// itemImage only point at the most recently built tile.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_channel_item, null);
		itemText = (TextView) view.findViewById(R.id.text_item);
		itemImage = (ImageView) view.findViewById(R.id.image_item);
		ChannelItem channel = getChannel(position);
		itemText.setText(channel.getName());
		long id = channel.getId();
		// Ids with no case leave the layout's own image in place.
		switch ((int) id) {
		
		case 2:
			itemImage.setImageResource(R.drawable.channel_key);
			break;
		case 3:
			itemImage.setImageResource(R.drawable.channel_zhongwen);
			break;
		case 4:
			itemImage.setImageResource(R.drawable.channel_open);
			break;
		case 5:
			itemImage.setImageResource(R.drawable.channel_dianbo);
			break;
		case 6:
			itemImage.setImageResource(R.drawable.channel_hot);
			break;
		case 8:
			itemImage.setImageResource(R.drawable.channel_hanhua);
			break;
		case 10:
			itemImage.setImageResource(R.drawable.channel_biggame);
			break;
		case 11:
			itemImage.setImageResource(R.drawable.channel_newest);
			break;
		case 13:
			itemImage.setImageResource(R.drawable.channel_single);
			break;
		case 999:
			itemImage.setImageResource(R.drawable.channel_more);
			break;
		default:
			break;
		}
		//前两项不可编辑
		if(position == 0 || position == 1)
			itemText.setEnabled(false);
		if(selectPending && position == moveTarget && !keepSelection ){
			itemText.setText("");
			itemText.setSelected(true);
			itemText.setEnabled(true);
			selectPending = false;
		}
		//设置不可见的最后一个item
		if(moreVisible == false && position == channels.size() - 1){
			itemText.setText("");
			itemText.setSelected(true);
			itemText.setEnabled(true);
		}
		if(selectedPosition == position){
			itemText.setText("");
		}
		return view;
	}
	
	/** 添加频道 */
	public void addChannel(ChannelItem channelItem){
		channels.add(channelItem);
		changed = true;
		notifyDataSetChanged();
	}
	
	/** 移动选中频道 */
	public void moveChannel(int from, int to){
		// The item is inserted before the old copy is removed, and the removal index depends on
		// direction. From 1 to 3 on [A,B,C,D]: adding at 4 gives [A,B,C,D,B], and removing index 1
		// gives [A,C,D,B]. From 3 to 1: adding at 1 gives [A,D,B,C,D], and removing index 4 gives
		// [A,D,B,C]. Equal indices leave the list unchanged.
		moveTarget = to;
		ChannelItem channelItem = getChannel(from);
		if(from < to){
			channels.add(to + 1, channelItem);
			channels.remove(from);
		}else{
			channels.add(to, channelItem);
			channels.remove(from + 1);
		}
		selectPending = true;
		changed = true;
		notifyDataSetChanged();
	}
	/** 设置选中的item */
	public void setSelectedPosition(int position){
		selectedPosition = position;
		notifyDataSetChanged();
	}
	
	
	/** 删除选中的频道 */
	public void removeSelectedChannel(){
		// selectedPosition must hold a valid index, set through setSelectedPosition. It is reset
		// to -1 afterwards so that no tile stays blanked.
		channels.remove(selectedPosition);
		selectedPosition = -1;
		changed = true;
		notifyDataSetChanged();
	}
		
	/** 是否有改动过 */
	public boolean isChanged(){
		// Set by every mutating method and never cleared here, so it reports whether any edit
		// happened since construction.
		return changed;
	}
	
	public void setMoreVisible(boolean moreVisible){
		// Neither setter triggers a redraw; the new value takes effect on the next getView pass.
		this.moreVisible = moreVisible;
		
	}
	public void setKeepSelection(boolean keepSelection){
		this.keepSelection = keepSelection;
	}
}
