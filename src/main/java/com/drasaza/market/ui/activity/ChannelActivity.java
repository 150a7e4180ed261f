/*
 * Lets the user move channels between two grids: a DragGrid of their own channels and a second
 * grid of the other channels. loadChannels fills both lists from ChannelManager and binds an
 * adapter to each grid. A tap adds the item to the opposite adapter and snapshots the tapped cell
 * into an ImageView. After 50 ms it animates that image from the tapped cell to the target grid's
 * last visible cell, then removes the item from the source adapter when the animation ends. The
 * animating flag ignores taps while a move is running. On back, the channel table is cleared and
 * both lists are written again before the screen closes.
 */
package com.drasaza.market.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.ui.Grid.ChannelItem;
import com.drasaza.market.ui.Grid.DragGrid;
import com.drasaza.market.ui.Grid.OtherGridView;
import com.drasaza.market.ui.adapter.ChannelAdapter;
import com.drasaza.market.ui.adapter.ChannelAdapter2;
import com.drasaza.market.ui.home.ChannelManager;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.sql.SQLException;
import java.util.ArrayList;

public class ChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static String TAG = "ChannelActivity";
	private DragGrid userGridView;   //我的频道区域网格
	private OtherGridView otherGridView;  //其他频道区域网格
	private ChannelAdapter2 userAdapter;
	private ChannelAdapter otherAdapter;
	private RelativeLayout backLayout;

	/**
	 * 其它频道列表
	 */
	private ArrayList<ChannelItem> otherChannels = new ArrayList<ChannelItem>();
	/**
	 * 我的频道列表
	 */
	private ArrayList<ChannelItem> userChannels = new ArrayList<ChannelItem>();
	/**
	 * 是否在移动
	 */
	private boolean animating = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		setupColorArea();
		try {
			initViews();
			if (false) {
				throw (SQLException) null;
			}
			// This must follow initViews, because the adapters are attached to the grids
			// found there.
			loadChannels();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		userGridView = (DragGrid) findViewById(R.id.userGridView);
		otherGridView = (OtherGridView) findViewById(R.id.otherGridView);
		backLayout = (RelativeLayout) findViewById(R.id.iv_back);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * saveChannels later writes whatever these two fields hold, so they are the lists that get
	 * persisted on back.
	 */
	private void loadChannels() {
		// 获取数据
		userChannels = (ArrayList<ChannelItem>) ChannelManager
				.getInstance(activity).getChannels(false);
		otherChannels = (ArrayList<ChannelItem>) ChannelManager
				.getInstance(activity).getEditableChannels();
		userAdapter = new ChannelAdapter2(activity, userChannels);
		userGridView.setAdapter(userAdapter);
		otherAdapter = new ChannelAdapter(activity, otherChannels);
		otherGridView.setAdapter(otherAdapter);
		// 设置GRIDVIEW的ITEM的点击监听
		otherGridView.setOnItemClickListener(this);
		// Both grids share this activity as listener; onItemClick tells them apart by the parent
		// view's id.
		userGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position,
			long id) {
		// 如果点击的时候，之前动画还没结束，那么就让点击事件无效
		if (animating) {
			return;
		}

		// The two cases mirror each other: add to the target adapter, wait, animate, then mark the
		// source position for removal when the animation ends.
		switch (parent.getId()) {
		case R.id.userGridView:
			// The user grid must hold more than 4 items before one can leave. With 5, a tap moves
			// one and leaves 4; with 4, only the toast is shown and nothing moves.
			if (userAdapter.getCount() > 4) {
				final ImageView moveImageView = createDragView(view);
				if(moveImageView != null){
					TextView newTextView = (TextView) view.findViewById(R.id.text_item);
					final int[] startLocation = new int[2];
					// The start point is the tapped cell's text position in window coordinates,
					// taken before either adapter changes.
					newTextView.getLocationInWindow(startLocation);
					final ChannelItem channel = ((ChannelAdapter2) parent.getAdapter()).getChannel(position);//获取点击的频道内容
					// The other grid's last title stays hidden while the item is in flight and is
					// shown again in onAnimationEnd.
					otherAdapter.setShowLastTitle(false);
					otherAdapter.addItem(channel);
					// The end point is read after the delay, once the target grid has had a chance
					// to lay out the added item as its last visible child.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								int[] endLocation = new int[2];
								// 获取终点的坐标
								otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
								animateItemMove(moveImageView, startLocation, endLocation, channel, userGridView);
								// Marks the tapped position so removeSelectedChannel in
								// onAnimationEnd removes the right item.
								userAdapter.setSelectedPosition(position);
							} catch (Exception e) {
							}
						}
					}, 50L);
				}
			} else {
				ToastUtil.showToast(activity, "分类数量不得少于4个");
			}
			break;
		case R.id.otherGridView:
			final ImageView moveImageView = createDragView(view);
			if(moveImageView == null)
				break;
			TextView newTextView = (TextView) view.findViewById(R.id.text_item);
			final int[] startLocation = new int[2];
			newTextView.getLocationInWindow(startLocation);
			final ChannelItem channel = ((ChannelAdapter) parent.getAdapter()).getChannel(position);
			// The user grid's "more" entry stays hidden during the move and is restored in
			// onAnimationEnd.
			userAdapter.setMoreVisible(false);
			userAdapter.addChannel(channel);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						int[] endLocation = new int[2];
						// 获取终点的坐标
						userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
						animateItemMove(moveImageView, startLocation, endLocation, channel, otherGridView);
						// Marks the tapped position so removeSelectedItem in onAnimationEnd
						// removes the right item.
						otherAdapter.setSelectedPosition(position);
					} catch (Exception e) {}
				}
			}, 50L);
		}

	}

	/**
	 * 创建移动的ITEM对应的截图ImageView
	 */
	private ImageView createDragView(View view) {

		// The old cache is dropped first so the snapshot reflects the cell as it is now. The
		// bitmap is copied before caching is turned off, because disabling the cache also destroys
		// the bitmap getDrawingCache returned.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(activity);
		iv.setImageBitmap(cache);
		return iv;
	}

	/**
	 * 点击ITEM移动动画
	 * @param moveView
	 * @param startLocation
	 * @param endLocation
	 * @param moveChannel
	 * @param clickGridView
	 */
	private void animateItemMove(View moveView, int[] startLocation, int[] endLocation,
			final ChannelItem moveChannel, final GridView clickGridView) {
		int[] initLocation = new int[2];
		moveView.getLocationInWindow(initLocation);
		// The snapshot is placed on a full-window layer added to the decor view, so it can travel
		// above both grids.
		final ViewGroup moveViewGroup = createMoveLayer();
		final View mMoveView = placeViewAt(moveViewGroup, moveView, initLocation);
		// Offsets run from startLocation to endLocation over 300 ms, on top of the margins
		// placeViewAt gave the view.
		final TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1],
				endLocation[1]);
		moveAnimation.setDuration(300L);
		AnimationSet moveAnimationSet = new AnimationSet(true);
		// The image does not stay at the end point; onAnimationEnd removes it from the layer in
		// any case.
		moveAnimationSet.setFillAfter(false);
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// Set on start and cleared on end, so onItemClick ignores taps for the whole 300
				// ms move.
				animating = true;
				return;
			}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				moveViewGroup.removeView(mMoveView);
				// clickGridView is the grid the item came from: a DragGrid means the move went
				// from the user grid to the other grid.
				if (clickGridView instanceof DragGrid) {
					otherAdapter.setShowLastTitle(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.removeSelectedChannel();
				} else {
					userAdapter.setMoreVisible(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.removeSelectedItem();
				}
				animating = false;
			}
		});
	}

	/**
	 * 创建用于放置移动view的layout，并加入根layout中
	 */
	private ViewGroup createMoveLayer() {
		//找到根layout
		ViewGroup contextView = (ViewGroup) getWindow().getDecorView();
		//产生一个新的layout并加入到根layout中
		LinearLayout localLinearLayout = new LinearLayout(activity);
		// The layer fills the window, so the child margins set in placeViewAt are measured from
		// the window's top-left corner.
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		localLinearLayout.setLayoutParams(localLayoutParams);
		contextView.addView(localLinearLayout);

		return localLinearLayout;
	}

	/**
	 * 将拖动的view放入layout中相应的位置
	 * @param parent	 父layout
	 * @param moveView	移动的view
	 * @param initLocation	移动的起始地址
	 */
	private View placeViewAt(ViewGroup parent, View moveView, int[] initLocation) {
		int x = initLocation[0];
		int y = initLocation[1];
		parent.addView(moveView);
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins place the snapshot at initLocation inside the layer; the translation then starts
		// from there.
		localLayoutParams.leftMargin = x;
		localLayoutParams.topMargin = y;
		moveView.setLayoutParams(localLayoutParams);
		return moveView;
	}

	@Override
	public void onBackPressed() {
			
		// The table is cleared before saving, so afterwards it holds only the current two lists.
		flushChannelCache();
		saveChannels();
		// When the user adapter reports a change, RESULT_OK is returned so the caller can reload;
		// otherwise the default back handling runs. The slide transition is applied on both paths.
		if (userAdapter.isChanged()) {
			//设置结果，表示栏目有变化
			setResult(RESULT_OK, new Intent(activity,
					NewHomeActivity.class));
			finish();
		}
		else
			super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	/**
	 * 删除数据库中的数据
	 */
	private void flushChannelCache() {
		ChannelManager manage = ChannelManager.getInstance(activity);
		manage.clearChannelDb();
	}
	
	private void saveChannels() {
		//保存我的栏目在数据库中
		ChannelManager manage = ChannelManager.getInstance(activity);
		// The user list is saved with flag 1 and the other list with flag 0, each in its current
		// adapter order.
		manage.saveChannelOrder(userChannels, 1);
		manage.saveChannelOrder(otherChannels, 0);
	}
}
