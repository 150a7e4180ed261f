/*
 * Keeps the user's home channel tabs in the ChannelDao table and falls back to a built-in default
 * set when the stored rows are too few. initDefaultChannels splits the defaults into four selected
 * channels and five unselected ones, held in static lists shared by every instance. getChannels
 * reads the selected rows and getEditableChannels reads the unselected rows. Both call
 * resetChannels to wipe the table and rewrite the defaults, and saveChannelOrder stores each list
 * position as the row's order.
 */
package com.drasaza.market.ui.home;

import android.app.Activity;

import com.drasaza.market.data.database.ChannelDao;
import com.drasaza.market.data.entity.AppTypeEntity;
import com.drasaza.market.ui.Grid.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelManager {
	/**
	 * Created once by getInstance; the activity passed on any later call is ignored.
	 */
	public static ChannelManager instance = null;
	private static List<ChannelItem> mainChannels = new ArrayList<ChannelItem>();
	private static List<ChannelItem> extraChannels = new ArrayList<ChannelItem>();
	private static List<ChannelItem> allChannels = new ArrayList<ChannelItem>();
	private List<AppTypeEntity> appTypes = new ArrayList<AppTypeEntity>();
	private Activity activity;
	/**
	 * Per instance, so getEditableChannels merges missing defaults into the table at most once for
	 * each ChannelManager.
	 */
	private boolean initialized = false;

	public ChannelManager(Activity activity) {
		this.activity = activity;
		initDefaultChannels();
	}

	public static ChannelManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new ChannelManager(activity);
		}
		return instance;
	}

	/**
	 * Stored selected channels are returned when they number at least four, counting the optional
	 * more item. For example, three rows plus the more item pass, but three rows without it
	 * trigger a reset to the defaults.
	 */
	public List<ChannelItem> getChannels(boolean _MoreItem) {
		List<ChannelItem> result = ChannelDao.queryChannels(activity.getApplicationContext(), "selected=?", new String[] { "1" });
		if (result != null && result.size() > 0) {
			if (_MoreItem) {
				// 需要时在末尾追加"更多"栏目
				ChannelItem _more = new ChannelItem();
				_more.setSelected(Integer.valueOf(0));
				_more.setName("更多");
				_more.setId(999L);
				_more.setOrderId(999L);
				result.add(_more);
			}
			if (result.size() >= 4) {
				return result;
			}
		}
		// resetChannels rebuilds mainChannels from scratch, so the more item appended below
		// appears only once per call.
		resetChannels();

		if (_MoreItem) {
			// 需要时在末尾追加"更多"栏目
			ChannelItem _more = new ChannelItem();
			_more.setSelected(Integer.valueOf(0));
			_more.setName("更多");
			_more.setId(999L);
			_more.setOrderId(999L);
			mainChannels.add(_more);
		}
		return mainChannels;
	}

	public List<ChannelItem> getEditableChannels() {
		// 已选满9个栏目时不再提供其他栏目
		List<ChannelItem> otherChannels = ChannelDao.queryChannels(activity.getApplicationContext(), "selected= ?", new String[] { "0" });
		List<ChannelItem> result = ChannelDao.queryChannels(activity.getApplicationContext(), "selected=?", new String[] { "1" });

		if (result != null && result.size() == 9) {
			otherChannels = new ArrayList<ChannelItem>();
			return otherChannels;
		}
		// When the table holds no unselected rows at all, the defaults are rewritten and the five
		// default extra channels are returned instead.
		if (otherChannels != null && otherChannels.size() > 0) {
			if (!initialized) {
				// 增加默认应用的其他频道栏目
				int defaultChannelsCount = allChannels.size();
				List<ChannelItem> tempChannels = new ArrayList<ChannelItem>();
				for (int i = 0; i < defaultChannelsCount; i++) {
					ChannelItem defaultChannel = allChannels.get(i);
					// A default is added only if its id has no row yet; the additions are then
					// stored unselected after the loop.
					if (!ChannelDao.hasChannel(activity, defaultChannel.id)) {
						defaultChannel.setSelected(Integer.valueOf(0));
						otherChannels.add(defaultChannel);
						tempChannels.add(defaultChannel);
					}
				}
				// 将新增的默认频道写入数据库
				if (tempChannels.size() > 0) {
					saveChannelOrder(tempChannels, 0);
				}
				initialized = true;
			}
		} else {
			resetChannels();
			otherChannels = extraChannels;
		}
		return otherChannels;
	}

	/**
	 * save elements to table
	 * 
	 * @param channels
	 *            elements to save, in display order
	 * @param selected
	 *            selected flag written for each element
	 */
	public void saveChannelOrder(List<ChannelItem> channels, int selected) {
		// Null or empty lists write nothing. Each item's list index becomes its order id, so [A,
		// B] saved with selected 1 stores A at 0 and B at 1, and rows that already exist are
		// updated in place instead of inserted.
		if (channels != null && channels.size() > 0) {
			int cacheSize = channels.size();
			for (int i = 0; i < cacheSize; i++) {
				ChannelItem channelItem = channels.get(i);
				long channelId = channelItem.getId();
				// 除去“更多”栏目的排序
				if (channelId != 999) {
					if (ChannelDao.hasChannel(activity.getApplicationContext(), channelId)) {
						ChannelDao.updateChannel(activity.getApplicationContext(), channelId, selected, i);
					} else {
						channelItem.setOrderId(i);
						channelItem.setSelected(Integer.valueOf(selected));
						ChannelDao.insertChannel(activity.getApplicationContext(), channelItem);
					}
				}
			}
		}
	}

	public void clearChannelDb() {
		ChannelDao.deleteAllChannels(activity);
	}

	public void resetChannels() {
		// The table is emptied before the defaults are rebuilt and written. The main channels end
		// up selected with orders 0 to 3, and the extras unselected with orders 0 to 4.
		clearChannelDb();
		initDefaultChannels();
		saveChannelOrder(mainChannels, 1);
		saveChannelOrder(extraChannels, 0);
	}

	public void initDefaultChannels() {
		// Both lists are cleared so each call leaves exactly four main and five extra channels.
		mainChannels.clear();
		extraChannels.clear();
				
		ChannelItem _破解修改= new ChannelItem(2,"破解修改",2, 1);
		allChannels.add(_破解修改);
		mainChannels.add(_破解修改);
		
		ChannelItem _最新游戏= new ChannelItem(11,"最新游戏",3, 1);
		allChannels.add(_最新游戏);
		mainChannels.add(_最新游戏);
		
		ChannelItem _手游开服= new ChannelItem(4,"手游开服",4, 1);
		allChannels.add(_手游开服);
		mainChannels.add(_手游开服);
		
		ChannelItem _热门网游= new ChannelItem(6,"热门网游",6, 1);
		allChannels.add(_热门网游);
		mainChannels.add(_热门网游);
		
		ChannelItem _汉化游戏= new ChannelItem(8,"汉化游戏",8, 1);
		allChannels.add(_汉化游戏);
		extraChannels.add(_汉化游戏);
	
		ChannelItem _游戏礼包= new ChannelItem(9,"游戏礼包",9, 1);
		allChannels.add(_游戏礼包);
		extraChannels.add(_游戏礼包);
		
		ChannelItem _大型游戏= new ChannelItem(10,"大型游戏",10, 1);
		allChannels.add(_大型游戏);
		extraChannels.add(_大型游戏);
		
		ChannelItem _中文游戏= new ChannelItem(3,"中文游戏",11, 1);
		allChannels.add(_中文游戏);
		extraChannels.add(_中文游戏);
		
		ChannelItem _热门单机= new ChannelItem(13,"热门单机",13, 1);
		allChannels.add(_热门单机);
		extraChannels.add(_热门单机);
		

	}
}
